/*
 * Shows the learner's word lists as ViewPager pages under a RecyclerView tab strip, with each tab
 * showing a count. initData depends on the adapters created in initView and fills pages and tabs
 * in the same order. Tab taps move the pager, and page changes highlight the matching tab. Counts
 * come from the local myword table, and a third "not learned" page appears only when
 * MyGlobal.bookBean is set.
 */
package com.ralvavia.lookmovieenglish.ui.activity.word

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.hjq.base.FragmentPagerAdapter
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.AppFragment
import com.ralvavia.lookmovieenglish.bean.MyTab
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.adapter.MyTabAdapter
import com.ralvavia.lookmovieenglish.ui.fragment.MyWordFragment

class MyWordActivity : AppActivity(), MyTabAdapter.OnTabListener
,ViewPager.OnPageChangeListener{
    private val tabView: RecyclerView? by lazy {findViewById(R.id.rv_myword_tab)}
    private val viewPager: ViewPager? by lazy {findViewById(R.id.vp_myword_pager)}
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: MyTabAdapter? = null
    override fun getLayoutId(): Int {
         return R.layout.my_word_activity
    }
    override fun initView() {
        pagerAdapter = FragmentPagerAdapter(this)
        viewPager?.addOnPageChangeListener(this)
        tabAdapter = MyTabAdapter(this)
        tabView?.adapter = tabAdapter
    }
    // Pages and tabs are added in the same order, so a tab's position is its page index. The third
    // one is added to both only when bookBean is set.
    override fun initData() {
        pagerAdapter!!.addFragment(MyWordFragment.newInstance("r"),"已学习")
        pagerAdapter!!.addFragment(MyWordFragment.newInstance("w"),"错词本")
        if(MyGlobal.bookBean!=null){
            pagerAdapter!!.addFragment(MyWordFragment.newInstance("notlearned"), "未学习")
        }
        viewPager?.adapter = pagerAdapter
        tabAdapter?.addItem(MyTab(getMyWordCount("r"), "已学习"))
        tabAdapter?.addItem(MyTab(getMyWordCount("w"), "错词本"))
        if(MyGlobal.bookBean != null) {
            if (tabAdapter != null){
                val total:Long = MyGlobal.bookBean?.total!!
                val learned = MyGlobal.bookBean?.learned!!
                // The not-learned count is total minus learned; for example, total 500 and learned
                // 120 gives "380".
                val notLearned = (total - learned).toString()
                tabAdapter!!.addItem(MyTab(notLearned, "未学习"))
            }
        }
        tabAdapter?.setOnTabListener(this)
    }
    // Counts rows through a cursor. "r" counts every row of myword with no filter, and any other
    // flag counts rows whose flag column equals it. If db is null, count stays null and the
    // returned text is "null".
    public fun getMyWordCount(flag: String):String {
        var cursor: Cursor?
        if (flag.equals("r")) {
            cursor = MyGlobal.db?.query("myword",null, null,null,null,null,null,null)
        } else {
            cursor = MyGlobal.db?.query("myword",null, " flag = ?",arrayOf(flag),null,null,null,null)
        }
         val count = cursor?.count
        cursor?.close()
         return count.toString()
    }
    override fun onTabSelected(recyclerView: RecyclerView, position: Int): Boolean {
        // 切换 Fragment
        viewPager?.setCurrentItem(position);
        return true
    }
    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter and both listeners so the pager and tab adapter stop calling back
        // into this destroyed activity.
        viewPager?.setAdapter(null)
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
    override fun onPageSelected(position: Int) {
        // 点亮当前的 Tab Item
        tabAdapter?.setSelectedPosition(position)
    }
    override fun onPageScrollStateChanged(state: Int) {
    }
        companion object {
        private const val TAG = "MyWordActivity"

        @CheckNet
        @Log
        fun start(context: Context) {
            val intent = Intent(context, MyWordActivity::class.java)
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, since there is no
            // existing task to launch into.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)}
            context.startActivity(intent)
        }}
}
