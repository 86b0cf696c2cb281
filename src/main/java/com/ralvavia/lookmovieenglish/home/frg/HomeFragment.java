/*
 * Builds the home screen: a ViewPager with one StudyFragment page per fixed category title, linked
 * to a SlidingTabLayout, plus a search view that opens SearchAty. onCreateView inflates once and
 * caches rootView, so initData and initView run only on the first call. The pager adapter reads
 * mFragmentList and mTitles at the same index, so the two must stay equal in length and order.
 */
package com.ralvavia.lookmovieenglish.home.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.search.SearchAty;
import com.ralvavia.lookmovieenglish.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements OnTabSelectListener {

    private View rootView;
    private Context mContext =  getActivity();
    /**
     * Each title becomes both a tab label and the argument of its page, in this order.
     */
    private final String[] mTitles = { "推荐", "剧情", "电视","动画","演讲","纪录片"};

    private MyPagerAdapter mAdapter;
    /**
     * Filled once by initData; index i holds the page for mTitles[i].
     */
    private List<StudyFragment> mFragmentList = new ArrayList<>();

    private Handler mHandler = new Handler();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view on later calls keeps initData from appending a second set of
        // pages to the list.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_home,container,false);
            // initData must come first, because the adapter's count is read from the list it
            // fills.
            initData();
            initView();
        }
        return rootView;
    }

    private void initView() {
        ViewPager viewPager = ViewFindUtils.find(rootView,R.id.vp_content);
        // The pager is driven by this fragment's child fragment manager, so the page fragments
        // belong to this fragment.
        viewPager.setAdapter(mAdapter = new MyPagerAdapter(getChildFragmentManager()));

        SlidingTabLayout tabLayout = ViewFindUtils.find(rootView, R.id.tl_2);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        View stvSearch = ViewFindUtils.find(rootView,R.id.stvSearch);
        stvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SearchAty.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        for (String title:mTitles) {
            // One page fragment per title, created up front before the pager asks for any.
            mFragmentList.add(StudyFragment.getInstance(title));
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Each callback shows a short toast with the tab position.
        Toast.makeText(mContext,"onTabSelect&position--->"+position,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabReselect(int position) {
        Toast.makeText(mContext,"onTabReselect&position--->"+position,Toast.LENGTH_SHORT).show();
    }
    /**
     * getItem returns the prebuilt instances from mFragmentList instead of creating new pages.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter{

        public MyPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }


}
