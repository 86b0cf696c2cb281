// Stand-in for the Umeng WeChat share/login module (not served): the base of the app's WeChat
// callback activity. There is no WeChat here, so it does nothing beyond being an Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
