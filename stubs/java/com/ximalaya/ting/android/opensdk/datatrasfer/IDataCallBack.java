// Stand-in for the Ximalaya open SDK (not served): only the members this app calls.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
