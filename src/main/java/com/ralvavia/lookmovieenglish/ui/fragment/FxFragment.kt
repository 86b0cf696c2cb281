/*
 * Shows a swipeable pager of FxChildFragment pages, one per category label, plus a button that
 * opens TabDialog to jump to a category. initView creates the adapter and links the TabLayout to
 * the ViewPager. initData then fills the adapter, attaches it and builds tabList with the same
 * labels in the same order, so a position chosen in the dialog is also the pager index. onDestroy
 * detaches the adapter and the page listener again.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.AppFragment
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.ui.dialog.TabDialog

class FxFragment : TitleBarFragment<AppActivity>(), ViewPager.OnPageChangeListener{
    companion object {

        @Log fun newInstance(): FxFragment {
            return FxFragment()
        }
    }

    /**
     * Created in initView and dereferenced with !! in initData, so initView must run first.
     */
    private var pagerAdapter :FragmentPagerAdapter<AppFragment<*>>? = null

    private val tabFx: TabLayout? by lazy { findViewById(R.id.tab_fx) }

    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_fx_pager) }

    /**
     * Passed to TabDialog; entry i must name the same page as adapter position i, because the
     * dialog's position goes straight to setCurrentItem.
     */
    var tabList : MutableList<String> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fx_fragment
    }

    override fun initView(){
        pagerAdapter = FragmentPagerAdapter(this)
        viewPager?.addOnPageChangeListener(this)
        // The TabLayout follows the pager's adapter, so tabs appear once initData sets the
        // adapter.
        tabFx?.setupWithViewPager(viewPager)
        setOnClickListener(R.id.ibtn_more_tab)
    }

    override fun initData() {
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("推荐"), "推荐")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("英语"), "英语")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("教育"), "教育")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("儿童"), "儿童")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("职场"), "职场")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("科普"), "科普")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("科技"), "科技")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("影评"), "影评")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("美食"), "美食")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("励志"), "励志")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("商业"), "商业")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("社会"), "社会")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("旅游"), "旅游")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("动物"), "动物")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("卡通"), "卡通")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("计算机"), "计算机")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("心理"), "心理")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("手工"), "手工")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("趣闻"), "趣闻")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("极客"), "极客")
        pagerAdapter!!.addFragment(FxChildFragment.newInstance("时尚"), "时尚")

        // Attached only after all 21 pages are added, so the pager and tabs see the full set at
        // once.
        viewPager?.adapter = pagerAdapter

        initTabList()
    }


    /**
     * Returns the opposite of whatever the base class reports.
     */
    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }

    /**
     * The three page-change callbacks take no action.
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Appends rather than replaces, so a second call would leave 42 entries against 21 pages and
     * break the index match.
     */
    fun initTabList(){
        tabList.add("推荐")
        tabList.add("英语")
        tabList.add("教育")
        tabList.add("儿童")
        tabList.add("职场")
        tabList.add("科普")
        tabList.add("科技")
        tabList.add("影评")
        tabList.add("美食")
        tabList.add("励志")
        tabList.add("商业")
        tabList.add("社会")
        tabList.add("旅游")
        tabList.add("动物")
        tabList.add("卡通")
        tabList.add("计算机")
        tabList.add("心理")
        tabList.add("手工")
        tabList.add("趣闻")
        tabList.add("极客")
        tabList.add("时尚")
    }

    override fun onClick(view: View) {
        when (view.id) {
            // getAttachActivity()!! throws if the fragment is not attached when the button is
            // clicked.
            R.id.ibtn_more_tab -> TabDialog.Builder(getAttachActivity()!!, tabList)
                .setListener(object : TabDialog.OnListener {

                    override fun onSelected(dialog: BaseDialog?, tab: String, position: Int) {
                        // Smooth-scrolls to the chosen page, using the dialog position unchanged
                        // as the pager index.
                        viewPager?.setCurrentItem(position, true)
                    }

                    // Cancelling leaves the current page as it is.
                    override fun onCancel(dialog: BaseDialog?) {
                    }
                })
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter and removing the listener drop the pager's references to the child
        // pages and to this fragment.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
    }
}
