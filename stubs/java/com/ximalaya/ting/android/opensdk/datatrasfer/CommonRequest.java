// Stand-in for the Ximalaya open SDK (not served): only the members this app calls.
// For now there is no Ximalaya server to read from: every request answers through
// IDataCallBack.onError, posted on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.Map;

public final class CommonRequest {
    public static final int ERROR_NO_SERVER = 604;
    public static final String ERROR_NO_SERVER_MSG = "no Ximalaya server (SDK stand-in)";

    private CommonRequest() {
    }

    /** Albums of a category: category_id, tag_name, calc_dimension, page, count. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        answerError(callBack);
    }

    /** Tracks of an album: album_id, sort, page, count. */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        answerError(callBack);
    }

    /** Albums found by a search: q, page, count. */
    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        answerError(callBack);
    }

    private static void answerError(IDataCallBack<?> callBack) {
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(() -> callBack.onError(ERROR_NO_SERVER, ERROR_NO_SERVER_MSG));
        }
    }
}
