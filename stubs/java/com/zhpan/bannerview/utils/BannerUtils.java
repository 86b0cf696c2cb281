// Stand-in for com.zhpan.bannerview.utils.BannerUtils (not served): only the members this app calls.
package com.zhpan.bannerview.utils;

public final class BannerUtils {

    private BannerUtils() {
    }

    /** The data index shown at a pager position, for a list of pageSize items. */
    public static int getRealPosition(int position, int pageSize) {
        return pageSize <= 0 ? 0 : ((position % pageSize) + pageSize) % pageSize;
    }
}
