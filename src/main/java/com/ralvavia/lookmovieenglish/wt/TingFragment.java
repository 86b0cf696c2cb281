/*
 * Hosts a tab strip over a ViewPager whose seven pages are AlbumFragment instances, one for each
 * entry of tabTitles, together with a global play button and a search button. onCreateView
 * inflates once and keeps rootView. initData builds the page list before initView hands it to the
 * pager adapter, which reads that list for its count and pages and tabTitles for the labels.
 * onResume sets the play button's icon from the player's playing state.
 */
package com.ralvavia.lookmovieenglish.wt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coorchice.library.SuperTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.search.SearchAty;
import com.ralvavia.lookmovieenglish.utils.Globle;
import com.ralvavia.lookmovieenglish.utils.ViewFindUtils;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class TingFragment extends Fragment implements OnTabSelectListener
{
    private Context mContext=getActivity();
    private View rootView;
    private SuperTextView stvGlobalPlay;
    /**
     * The order here is the page order, and each title becomes the title of its AlbumFragment.
     */
    private final String[] tabTitles = {"影视", "音乐", "娱乐", "演讲", "脱口秀", "儿童", "电影"};
    private MyPagerAdapter mAdapter;
    private XmPlayerManager xmPlayerManager;
    private List<AlbumFragment> albumFragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view kept from an earlier call is returned unchanged, so the pages and listeners are
        // set up once per fragment instance.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_ting, container, false);
            // Has to run before initView, because the adapter's count comes from albumFragments.
            initData();//数据
            initView();//界面
        }
        return rootView;
    }


    private void initView()
    {

        ViewPager viewPager = ViewFindUtils.find(rootView, R.id.f_content);
        // The pages are this fragment's children, so they go with it.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        //绑定vp
        SlidingTabLayout sTablayout = ViewFindUtils.find(rootView, R.id.sTabLayout);
        sTablayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        stvGlobalPlay = ViewFindUtils.find(rootView, R.id.stvGlobalPlay);
        stvGlobalPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // PlayAty opens only when Globle.mList has entries; otherwise a toast asks the
                // user to pick an album.
                if (Globle.mList.size() > 0)
                {
                    Intent intent = new Intent(getActivity(), PlayAty.class);
                    startActivity(intent);
                } else
                {
                    Toast.makeText(getActivity(), "请选择专辑播放！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        ViewFindUtils.find(rootView, R.id.stvSearch).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), SearchAty.class);
                startActivity(intent);

            }
        });

    }

    private void initData()
    {


        for (String tabTitle : tabTitles)
        {
            albumFragments.add(AlbumFragment.getInstance(tabTitle));
        }
        xmPlayerManager= XmPlayerManager.getInstance(getActivity());

    }

    @Override
    public void onTabSelect(int position)
    {

    }

    @Override
    public void onTabReselect(int position)
    {

    }

    @Override
    public void onResume()
    {
        // Reads the player state on every resume, so the icon reflects playback that changed while
        // away; stvGlobalPlay is already set, because onCreateView runs before onResume.
        if (xmPlayerManager.isPlaying()){
            stvGlobalPlay.setDrawable(getResources().getDrawable(R.drawable.pause_globle));
        }else {
            stvGlobalPlay.setDrawable(getResources().getDrawable(R.drawable.play_globle));
        }
        super.onResume();
    }

    /**
     * getItem hands out the prebuilt instance for each index rather than a new one; count and
     * titles stay aligned because both lists have one entry per title.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter
    {

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);

        }

        @Override
        public int getCount()
        {
            return albumFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position)
        {
            return albumFragments.get(position);
        }
    }
}
