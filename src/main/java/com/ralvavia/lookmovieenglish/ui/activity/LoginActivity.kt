/*
 * Drives third-party sign-in and first-time profile setup. UmengClient reports the social login
 * back to onSucceed, and checkUserExists then looks up the remote "crazy_user" class by unionid.
 * If a record matches, MyGlobal.userBean is rebuilt from it, the local "user" table is rewritten
 * and the screen closes. If none matches, the login panel is swapped for a profile form, and
 * btnSave completes the shared MyGlobal.userBean and calls uploadAddUser, which creates the remote
 * record and caches it locally the same way. The form therefore relies on checkUserExists having
 * created the bean first.
 */
package com.ralvavia.lookmovieenglish.ui.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.umeng.Platform
import com.hjq.umeng.UmengClient
import com.hjq.umeng.UmengLogin
import com.hjq.widget.view.ClearEditText
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.aop.SingleClick
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.bean.UserBean
import com.ralvavia.lookmovieenglish.other.DateUtils
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.dialog.AddressDialog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Date

/**
 * Implements OnLoginListener so that UmengClient.login(this, type, this) reports its outcome to
 * onSucceed or onError below.
 */
class LoginActivity : AppActivity(), UmengLogin.OnLoginListener {

    companion object {

        @Log
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // Starting an activity from a non-Activity context such as an Application requires
            // FLAG_ACTIVITY_NEW_TASK on Android.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Views are resolved lazily on first access, after the layout from getLayoutId is set; a
     * missing id yields null and turns every ?. call on it into a no-op.
     */
    private val otherView: View? by lazy { findViewById(R.id.ll_login_other) }
    private val qqView: View? by lazy { findViewById(R.id.iv_login_qq) }
    private val weChatView: View? by lazy { findViewById(R.id.iv_login_wechat) }
    private val cbAgree: AppCompatCheckBox? by lazy { findViewById(R.id.cb_agree) }
    private val tvService: AppCompatTextView? by lazy { findViewById(R.id.tv_service) }
    private val tvHide: AppCompatTextView? by lazy { findViewById(R.id.tv_hide) }

    /**
     * The login panel and the profile form live in the same layout; checkUserExists switches
     * between them by visibility.
     */
    internal val llLoginView: LinearLayout? by lazy { findViewById(R.id.ll_login_view) }
    internal val llAvatarSet: LinearLayout? by lazy { findViewById(R.id.ll_avatar_set) }
    internal val sImageAvatar: SimpleDraweeView? by lazy { findViewById(R.id.s_image_avatar) }
    internal val tvNickName: AppCompatTextView? by lazy { findViewById(R.id.tv_nick_name) }

    private val tvJxSel: AppCompatTextView? by lazy { findViewById(R.id.tv_jx_sel) }
    private val cetJxh: ClearEditText? by lazy { findViewById(R.id.et_jxh) }
    internal val cetJx: ClearEditText? by lazy { findViewById(R.id.et_jx) }
    private val btnSave: AppCompatButton? by lazy { findViewById(R.id.btn_save) }

    /**
     * Copied into MyGlobal.userBean.home_town_point when the profile form is saved.
     */
    private var homeTownPoint = ""

    override fun getLayoutId(): Int {
        return R.layout.login_activity
    }

    override fun initView() {
        setOnClickListener(qqView, weChatView, tvService, tvHide, btnSave, tvJxSel)
    }

    override fun initData() {
        if (!UmengClient.isAppInstalled(this, Platform.QQ)) {
            qqView?.visibility = View.GONE
        }
        if (!UmengClient.isAppInstalled(this, Platform.WECHAT)) {
            weChatView?.visibility = View.GONE
        }
        // The container of third-party icons is hidden only when both icons are gone; with QQ
        // installed and WeChat not, it stays visible showing just the QQ icon.
        if (qqView?.visibility == View.GONE) {
            if (weChatView?.visibility == View.GONE) {
                otherView?.visibility = View.GONE
            }
        }
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view) {
            qqView, weChatView -> {
                // Compared with == false, so a null checkbox yields null, not false, and the login
                // goes ahead.
                if (cbAgree?.isChecked == false) {
                    toast("请先同意《服务条款》及《隐私政策》")
                    return
                }
                val type: Platform = when (view) {
                    qqView -> {
                        Platform.QQ
                    }
                    weChatView -> {
                        // Builds whose package name ends in ".debug" refuse WeChat login with a
                        // toast and return before any SDK call.
                        if (packageName.endsWith(".debug")) {
                            toast("当前 buildType 不支持进行微信登录")
                            return
                        }
                        Platform.WECHAT
                    }
                    else -> {
                        // Not reachable, because the outer branch only matches qqView or
                        // weChatView.
                        throw IllegalStateException("are you ok?")
                    }
                }
                UmengClient.login(this, type, this)
            }
            tvService -> {
                BrowserActivity.start(this, "https://www.app.example/service.htm")
            }
            tvHide -> {
                BrowserActivity.start(this, "https://www.app.example/hide.htm")
            }
            btnSave -> {
                // Both fields must be non-empty; whitespace alone passes, and a null view gives
                // null, which is not 0, so it passes too.
                if (cetJxh?.length() == 0) {
                    toast("请输入您的母语")
                    return
                }

                if (cetJx?.length() == 0) {
                    toast("请输入您的家乡")
                    return
                }

                // These writes land on the bean seeded in checkUserExists's no-match branch; if
                // the bean is null, each assignment is skipped.
                MyGlobal.userBean?.jxh = cetJxh?.text.toString()

                MyGlobal.userBean?.home_town = cetJx?.text.toString()

                MyGlobal.userBean?.home_town_point = homeTownPoint

                uploadAddUser()
            }
            tvJxSel -> {
                AddressDialog.Builder(this)
                        .setTitle("请选择家乡")
                        .setListener(object : AddressDialog.OnListener {
                            override fun onSelected(dialog: BaseDialog?, province: String, city: String, area: String) {
                                // Province, city and area are joined with no separator, e.g. "A",
                                // "B", "C" gives "ABC".
                                cetJx?.setText("$province$city$area")
                            }

                            override fun onCancel(dialog: BaseDialog?) { }
                        })
                        .show()
            }
        }
    }


    /**
     * Builds a new "crazy_user" object from the bean plus a fresh timestamp as active_time, saves
     * it in the background and, on success, mirrors the bean into the local table with the new
     * objectId.
     */
    private fun uploadAddUser() {
        val crazyUser = LCObject("crazy_user")

        crazyUser.put("unionid", MyGlobal.userBean?.unoinid)
        crazyUser.put("name", MyGlobal.userBean?.name)
        crazyUser.put("iconurl", MyGlobal.userBean?.iconurl)
        crazyUser.put("gender", MyGlobal.userBean?.gender)
        crazyUser.put("jxh", MyGlobal.userBean?.jxh)
        crazyUser.put("home_town", MyGlobal.userBean?.home_town)
        crazyUser.put("home_town_point", MyGlobal.userBean?.home_town_point)
        crazyUser.put("platform", MyGlobal.userBean?.platform)
        crazyUser.put("active_time", DateUtils.Util.getDate(Date(), "yyyy-MM-dd HH:mm:ss"))
        crazyUser.saveInBackground().subscribe(object : Observer<LCObject> {
            override fun onSubscribe(d: Disposable) { }
            override fun onNext(savedUser: LCObject) {
                // Deleting all rows before the insert keeps the local "user" table at one row, the
                // current account; object_id is copied first so that row carries the remote id.
                MyGlobal.dbHelper?.writableDatabase?.delete("user", null, null)
                MyGlobal.userBean?.object_id = savedUser.objectId

                val value = ContentValues()
                value.put("unoinid", MyGlobal.userBean?.unoinid)
                value.put("name", MyGlobal.userBean?.name)
                value.put("iconurl", MyGlobal.userBean?.iconurl)
                value.put("gender", MyGlobal.userBean?.gender)
                value.put("platform", MyGlobal.userBean?.platform)
                value.put("jxh", MyGlobal.userBean?.jxh)
                value.put("home_town", MyGlobal.userBean?.home_town)
                value.put("home_town_point", MyGlobal.userBean?.home_town_point)
                value.put("active_time", MyGlobal.userBean?.active_time)
                value.put("level", MyGlobal.userBean?.level)
                value.put("records", MyGlobal.userBean?.records)
                value.put("hzs", MyGlobal.userBean?.hzs)
                value.put("points", MyGlobal.userBean?.points)
                value.put("object_id", MyGlobal.userBean?.object_id)
                MyGlobal.dbHelper?.writableDatabase?.insert("user", null, value)

                toast("成功登录平台！")
                finish()
            }

            // On failure the global bean is cleared and the screen closes, leaving the user signed
            // out.
            override fun onError(e: Throwable) {
                e.printStackTrace()
                toast(e.message)
                MyGlobal.userBean = null
                finish()
            }

            override fun onComplete() { }

        })
    }

    /**
     * Forwards activity results so the login SDK can complete its authorization flow after the
     * external app returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 将其回调给友盟框架
        UmengClient.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onSucceed(platform: Platform?, data: UmengLogin.LoginData?) {
        // The SDK may call back after the activity is closing; the result is then dropped.
        if (isFinishing || isDestroyed) {
            // 如果界面不可用就不回调和处理了
            return
        }

        when (platform) {
            Platform.WECHAT -> { }
            Platform.QQ -> { }
            else -> { }
        }

        // platform?.name is the enum constant's name, e.g. "QQ" or "WECHAT", and becomes the
        // stored platform string.
        checkUserExists(data?.id, data?.name, data?.avatar, platform?.name, data?.sex)
    }

    private fun checkUserExists(unionid: String?, name: String?, iconurl: String?, platform: String?, gender: String?) {
        val query = LCQuery<LCObject>("crazy_user")
        query.whereEqualTo("unionid", unionid)
        query.findInBackground().subscribe(object : Observer<List<LCObject>> {
            override fun onSubscribe(d: Disposable) { }
            override fun onNext(users: List<LCObject>) {
                // The local table is cleared after every successful query, including the no-match
                // case, so a new user has no local row until uploadAddUser succeeds.
                MyGlobal.dbHelper?.writableDatabase?.delete("user", null, null)
                if (users.isNotEmpty()) {

                    // For an existing user, name, avatar, gender and platform come from the fresh
                    // login, while jxh, home_town, home_town_point, level, records, hzs, points
                    // and the object id come from the first matching record; active_time is reset
                    // to now. Further matches are ignored.
                    MyGlobal.userBean = UserBean(unionid, name, iconurl, gender, platform, users[0].getString("jxh"),
                            users[0].getString("home_town"), users[0].getString("home_town_point"),
                            DateUtils.Util.getDate(Date(), "yyyy-MM-dd HH:mm:ss"), users[0].getLong("level"),
                            users[0].getLong("records"), users[0].getLong("hzs"), users[0].getLong("points"), users[0].objectId)

                    val value = ContentValues()
                    value.put("unoinid", MyGlobal.userBean?.unoinid)
                    value.put("name", MyGlobal.userBean?.name)
                    value.put("iconurl", MyGlobal.userBean?.iconurl)
                    value.put("gender", MyGlobal.userBean?.gender)
                    value.put("platform", MyGlobal.userBean?.platform)
                    value.put("jxh", MyGlobal.userBean?.jxh)
                    value.put("home_town", MyGlobal.userBean?.home_town)
                    value.put("home_town_point", MyGlobal.userBean?.home_town_point)
                    value.put("active_time", MyGlobal.userBean?.active_time)
                    value.put("level", MyGlobal.userBean?.level)
                    value.put("records", MyGlobal.userBean?.records)
                    value.put("hzs", MyGlobal.userBean?.hzs)
                    value.put("points", MyGlobal.userBean?.points)
                    value.put("object_id", MyGlobal.userBean?.object_id)
                    MyGlobal.dbHelper?.writableDatabase?.insert("user", null, value)

                    toast("成功登录平台！")
                    finish()
                } else {
                    // No match: the form is shown with the login avatar and nickname, and the bean
                    // is seeded with empty profile strings, zero counters and an empty object id,
                    // to be completed by btnSave.
                    llLoginView?.visibility = View.GONE
                    llAvatarSet?.visibility = View.VISIBLE
                    sImageAvatar?.setImageURI(iconurl)
                    tvNickName?.text = name

                    MyGlobal.userBean = UserBean(unionid, name, iconurl, gender, platform, "", "",
                            "", DateUtils.Util.getDate(Date(), "yyyy-MM-dd HH:mm:ss"), 0, 0, 0, 0, "")
                }
            }

            // A query failure only shows a toast; the login panel stays in place so the user can
            // try again.
            override fun onError(e: Throwable) {
                toast("同步数据错误，请稍后重试！")
            }

            override fun onComplete() { }

        })
    }

    /**
     * The right-side action abandons the login: it clears the shared bean and closes the screen.
     */
    override fun onRightClick(view: View) {
        MyGlobal.userBean = null
        finish()
    }

    /**
     * SDK login errors are only shown as a toast; the screen stays open for another attempt.
     */
    override fun onError(platform: Platform?, t: Throwable) {
        toast("第三方登录出错：" + t.message)
    }

    /**
     * Keeps the base status bar setup and adds a white navigation bar.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.white)
    }

}
