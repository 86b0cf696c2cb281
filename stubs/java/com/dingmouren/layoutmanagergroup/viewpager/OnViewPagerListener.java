// Stand-in for LayoutManagerGroup's OnViewPagerListener (com.dingmouren.layoutmanagergroup, not served).
package com.dingmouren.layoutmanagergroup.viewpager;

public interface OnViewPagerListener {

    /** The first page has been laid out. */
    void onInitComplete();

    /** The page at position left the screen; isNext: the list moved on to a later page. */
    void onPageRelease(boolean isNext, int position);

    /** The list came to rest on the page at position; isBottom: it is the last page. */
    void onPageSelected(int position, boolean isBottom);
}
