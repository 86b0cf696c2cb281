/*
 * Builds a discovery screen with one ListFragment page per fixed tab title, shown in a ViewPager
 * linked to a sliding tab bar, plus a search entry that opens SearchAty. onCreateView inflates the
 * layout once and caches it. It fills listFragments before the adapter is created, so the pager
 * sees every page.
 */
package com.ralvavia.lookmovieenglish.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.search.SearchAty;
import com.ralvavia.lookmovieenglish.utils.ViewFindUtils;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */

public class DisFragment extends Fragment implements OnTabSelectListener {
    private View rootView;
    private Context mContext = getActivity();
    /**
     * Position i of this array titles the page at listFragments index i, because initData adds one
     * fragment per title in the same order.
     */
    private final String[] tabTitles = {"音乐", "影视", "教学", "知识", "生活", "娱乐", "搞笑", "社会", "科技", "时尚", "体育", "游戏"};
    private MyPagerAdapter mAdapter;
    public List<ListFragment> listFragments = new ArrayList<>();
    private XmPlayerManager xmPlayerManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached rootView is returned when the view is requested again, so initData runs once
        // per fragment instance and listFragments gets no duplicate pages.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dis, container, false);
            initData();
            initView();
        }
        return rootView;
    }

    private void initView() {
        final ViewPager viewpager = ViewFindUtils.find( rootView,R.id.d_content);
        // The page fragments live in this fragment's own (child) fragment manager.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(mAdapter);
        final SlidingTabLayout tabLayout = ViewFindUtils.find(rootView,R.id.dTabLayout);
        // The tab bar builds its tabs from the pager adapter's page titles, so the adapter must be
        // set before this call.
        tabLayout.setViewPager(viewpager);
        viewpager.setCurrentItem(0);
        ViewFindUtils.find( rootView,R.id.stvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), SearchAty.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        for (String title : tabTitles) {
            listFragments.add(ListFragment.getInstance(title));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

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
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the child manager holds no fragment for
            // that position and afterwards reuses the stored one, so these list entries serve only
            // as the first instances.
            return listFragments.get(position);
        }
    }

    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {

    }
}
