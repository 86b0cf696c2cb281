// Stand-in for the Umeng WeChat share/login module (not served): the base of the app's WeChat
// callback activity. There is no WeChat here, so no answer ever comes to hand on to a login: the
// activity closes at once, as it does after handing one on.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
