/*
 * Shows any fragment by its class name: initView makes a FrameLayout with id CONTAINER the content
 * view, and initData, which needs that container, builds the named fragment, gives it the "args"
 * bundle and commits it there.
 */
package com.ralvavia.lookmovieenglish

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ralvavia.lookmovieenglish.app.AppActivity

/** A plain activity of the runner that shows one fragment (extra "fragment") with string arguments (extra "args"). */
class FragmentHost : AppActivity() {
    override fun getLayoutId() = 0

    override fun initView() {
        setContentView(FrameLayout(this).apply { id = CONTAINER })
    }

    override fun initData() {
        // The class needs a public no-argument constructor; commitNow runs the transaction at
        // once, so the fragment's view exists when initData returns.
        val fragment = Class.forName(intent.getStringExtra("fragment")!!).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = intent.getBundleExtra("args")
        supportFragmentManager.beginTransaction().replace(CONTAINER, fragment).commitNow()
    }

    companion object {
        private const val CONTAINER = 0x7f0f0001

        @JvmStatic
        fun extras(intent: Intent, fragment: String, args: Map<String, String>): Intent = intent
            .putExtra("fragment", fragment)
            .putExtra("args", Bundle().apply { args.forEach { (k, v) -> putString(k, v) } })
    }
}
