package com.ralvavia.lookmovieenglish.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/** 微信回调Activity（继承WXCallbackActivity） */
class WXEntryActivity : WXCallbackActivity()
