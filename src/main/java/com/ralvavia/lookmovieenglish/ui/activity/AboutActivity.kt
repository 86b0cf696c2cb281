/*
 * Fills the about screen's name and version views from the installed package's label and version
 * name.
 */
package com.ralvavia.lookmovieenglish.ui.activity

import android.widget.TextView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppActivity

/** The app's name and version. */
class AboutActivity : AppActivity() {

    private val nameView: TextView? by lazy { findViewById(R.id.tv_about_name) }
    private val versionView: TextView? by lazy { findViewById(R.id.tv_about_version) }

    override fun getLayoutId(): Int {
        return R.layout.about_activity
    }

    override fun initView() {
        nameView?.text = applicationInfo.loadLabel(packageManager)
    }

    override fun initData() {
        // The version name of this package; a null name is shown as an empty string inside the
        // formatted version text.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        versionView?.text = getString(R.string.base_about_version, version ?: "")
    }
}
