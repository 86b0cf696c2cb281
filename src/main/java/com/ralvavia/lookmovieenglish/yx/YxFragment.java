/*
 * Hosts a row of category tabs over a ViewPager whose pages are child fragments, and adds a top
 * dialog that lists every tab for direct jumps. initData builds one fragment per title in
 * tabTitles, in the same order, and initView wires the pager, the tab strip and the dialog button
 * to those fragments. MyPagerAdapter serves both pages and titles by position, so list index and
 * title index always match. The root view is kept after the first onCreateView so the pages and
 * wiring are built only once.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.material.appbar.AppBarLayout;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

public class YxFragment extends Fragment implements OnTabSelectListener {
    private Context mContext = getActivity();
    private View rootView;

    protected Toolbar toolbar;
    protected AppBarLayout appbar;

    //tab
    private MyPagerAdapter mAdapter;
    private SlidingTabLayout sTabLayout;
    private ViewPager viewPager;//视频内容
    private TabDlgAdapter tabDlgAdapter;
    private Dialog bottomDialog;

    /**
     * The order here sets page order, tab order and dialog order; index 1 is the page selected at
     * start.
     */
    private final String[] tabTitles = {"订阅", "推荐", "科普", "英语", "科技", "影评", "美食", "励志", "商业", "社会", "旅游", "动物", "儿童", "卡通", "计算机", "心理", "教育", "手工", "趣闻", "职场", "极客", "时尚"};
    /**
     * Filled by initData in tabTitles order and served as-is by MyPagerAdapter.
     */
    public List<Fragment> listFragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the root view keeps initData from adding a second set of fragments when the view
        // is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_yx, container, false);
            initData();
            initView();
        }
        return rootView;
    }

    private void initView() {
        viewPager = ViewFindUtils.find(rootView, R.id.d_content);
        // Uses the child fragment manager, so pages belong to this fragment.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        sTabLayout = ViewFindUtils.find(rootView, R.id.dTabLayout);
        // The tab strip reads its titles from the pager adapter's getPageTitle.
        sTabLayout.setViewPager(viewPager);

        //默认选中“推荐”
        viewPager.setCurrentItem(1);

        ViewFindUtils.find(rootView, R.id.ivTabDlg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTabDlg();
            }
        });
        // One dialog is created here and reused; showTabDlg replaces its content each time it
        // opens.
        bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
    }

    private void initData() {
        for (String title : tabTitles) {
            // The "订阅" title gets a DyChildFragment; every other title gets a YxChildFragment.
            if (title.equals("订阅")) {
                listFragments.add(DyChildFragment.getInstance(title));
            } else {
                listFragments.add(YxChildFragment.getInstance(title));
            }

        }

    }

    /**
     * 显示弹出窗口
     */
    private void showTabDlg() {
        // The dialog adapter gets the same title array, so a tapped dialog position is also the
        // pager index.
        tabDlgAdapter = new TabDlgAdapter(getActivity(), tabTitles);
        tabDlgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // Jumps the pager to that tab and closes the dialog.
                viewPager.setCurrentItem(position);
                bottomDialog.dismiss();
            }

            @Override
            public void onItemInnerClick(String viewName, int position) {

            }
        });

        // A new content view and adapter are built on every open, so no state carries over from
        // earlier openings.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        recyclerView.setAdapter(tabDlgAdapter);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the content to the full screen width before the dialog is shown at the top of
        // the window.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.TOP);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
    }


    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * Returns the fragments built in initData by position, without creating new ones.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles directly, which lines up with listFragments because both follow
            // the same order.
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }
    }


}
