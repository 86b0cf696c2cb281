/*
 * Settings tab of the home screen. It has a collapsing header whose scrim state sets the status
 * bar font colour, rows that open pages or clear caches, and a switch mirrored to a stored "push"
 * preference. initView wires the listeners and initData reads the cache size and preference, while
 * onClick and onCheckedChanged act on taps and write changes back.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.hjq.widget.layout.SettingBar
import com.hjq.widget.view.SwitchButton
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.SingleClick
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.http.glide.GlideApp
import com.ralvavia.lookmovieenglish.manager.CacheDataManager
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.AboutActivity
import com.ralvavia.lookmovieenglish.ui.activity.BrowserActivity
import com.ralvavia.lookmovieenglish.ui.activity.HomeActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordSavedActivity
import com.ralvavia.lookmovieenglish.widget.XCollapsingToolbarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MineFragment : TitleBarFragment<HomeActivity>(),SwitchButton.OnCheckedChangeListener,
    XCollapsingToolbarLayout.OnScrimsListener{

    private val collapsingToolbarLayout: XCollapsingToolbarLayout? by lazy {findViewById<XCollapsingToolbarLayout>(R.id.ctl_me_bar)}
    private val toolbar: Toolbar? by lazy {findViewById<Toolbar>(R.id.tb_me_title)}
    private val cleanCacheView: SettingBar? by lazy {findViewById<SettingBar>(R.id.sb_setting_cache)}
    private val autoSwitchView: SwitchButton? by lazy {findViewById<SwitchButton>(R.id.sb_setting_switch)}

    companion object{
        fun newInstance(): MineFragment{
            return MineFragment()
        }
    }

    override fun isStatusBarEnabled(): Boolean {
        // Inverts whatever the base class returns, so this fragment's status bar setting is the
        // opposite of the default.
        return !super.isStatusBarEnabled()
    }

    override fun isStatusBarDarkFont(): Boolean {
        // Dark font only while the header is collapsed with its scrim shown; a missing layout view
        // gives false.
        return collapsingToolbarLayout != null && collapsingToolbarLayout!!.isScrimsShown()
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment
    }

    override fun initView() {

        // Lets ImmersionBar offset the toolbar below the status bar.
        ImmersionBar.setTitleBar(attachActivity, toolbar)

        // A transparent expanded title means the title text only shows once the header collapses.
        collapsingToolbarLayout?.setExpandedTitleColor(ContextCompat.getColor(attachActivity!!, R.color.transparent))
        collapsingToolbarLayout?.setCollapsedTitleTextColor(ContextCompat.getColor(attachActivity!!, R.color.black80))
        collapsingToolbarLayout?.setOnScrimsListener(this)

        setOnClickListener(R.id.sb_setting_agreement, R.id.sb_setting_service, R.id.sb_setting_about, R.id.sb_setting_cache,
                R.id.sb_setting_auto, R.id.sb_setting_wordbook)

        autoSwitchView?.setOnCheckedChangeListener(this)
    }

    override fun initData() {
        cleanCacheView?.rightText = CacheDataManager.getTotalCacheSize(attachActivity!!)
        // A missing key defaults to 1, so the switch starts on; if the helper is null, auto is
        // null and the switch is set off.
        var auto = MyGlobal.sharedPreferencesHelper?.getSharedPreference("push", 1)
        if(auto == 1){
            autoSwitchView?.isChecked = true
        }else{
            autoSwitchView?.isChecked = false
        }

    }

    @SingleClick
    override fun onClick(view: View) {
        when(view.getId()){
            R.id.sb_setting_service ->BrowserActivity.start(attachActivity!!, "https://www.app-site.example/service.htm")
            R.id.sb_setting_wordbook -> WordSavedActivity.start(attachActivity!!)
            R.id.sb_setting_about -> startActivity(AboutActivity::class.java)
            R.id.sb_setting_agreement -> BrowserActivity.start(attachActivity!!,"https://www.app-site.example/hide.htm");
            // Tapping the row flips the switch, which calls onCheckedChanged and stores the new
            // value.
            R.id.sb_setting_auto ->autoSwitchView?.setChecked(!autoSwitchView!!.isChecked);
            R.id.sb_setting_cache -> {
                // Glide's memory cache must be cleared on the main thread and its disk cache off
                // it, hence the split around the IO coroutine.
                GlideApp.get(attachActivity!!).clearMemory()
                lifecycleScope.launch(Dispatchers.IO){
                    CacheDataManager.clearAllCache(attachActivity!!);
                    GlideApp.get(attachActivity!!).clearDiskCache()
                    // Refresh the displayed cache size on the main thread
                    withContext(Dispatchers.Main){
                        // Measured again after deletion, so the label shows whatever size remains.
                        cleanCacheView?.rightText = CacheDataManager.getTotalCacheSize(attachActivity!!)
                    }
                }
            }
        }
    }

    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        // Stores 1 for on and 0 for off, the same values initData reads back.
        if(checked){
           MyGlobal.sharedPreferencesHelper?.put("push", 1)
        }else{
            MyGlobal.sharedPreferencesHelper?.put("push", 0)
        }
    }


    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {
        // Keeps the status bar font in step with isStatusBarDarkFont as the header collapses or
        // expands.
        getStatusBarConfig().statusBarDarkFont(shown).init()
    }

    override fun onHiddenChanged(hidden:Boolean){
        // Only delegates; nothing is refreshed when the tab is shown again.
        super.onHiddenChanged(hidden)
    }

}
