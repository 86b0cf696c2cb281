/*
 * Hosts a course study screen with three tabbed pages (words, video and dialog), each a fragment
 * built from fields of the LCObject passed in the "obj" extra. initView finds the views and tints
 * the loading spinner. init then builds the fragments in mTitles order, gives them to a ViewPager,
 * and keeps the pager and the CommonTabLayout in step in both directions. Whenever the page shown
 * is not the video page, the shared static VideoFragment.videoView is released so playback stops.
 */
package com.ralvavia.lookmovieenglish.home.aty;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCObject;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.home.entity.TabEntity;
import com.ralvavia.lookmovieenglish.home.frg.DialogFragment;
import com.ralvavia.lookmovieenglish.home.frg.VideoFragment;
import com.ralvavia.lookmovieenglish.home.frg.WordFragment;

import java.util.ArrayList;

public class StudyAty extends BaseActivity implements OnTabSelectListener {
    private LCObject object;
    private String source;
    private CommonTabLayout mTabLayout;
    private Toolbar toolbar;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    public ProgressBar pbLoading;

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        pbLoading = findViewById(R.id.pbLoading);
        // Tints the indeterminate spinner with the textLight color. SRC_ATOP keeps the drawable's
        // shape and only replaces its color.
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.textLight), PorterDuff.Mode.SRC_ATOP);
        mTabLayout = findViewById(R.id.tl_8);
        mViewPager = findViewById(R.id.vp_2);
    }

    @Override
    public void init() {
        // The "obj" extra must hold a serialized LCObject; its title, media, lyric and mp3 fields
        // feed the three fragments.
        object = LCObject.parseLCObject(getIntent().getStringExtra("obj"));
        source = getIntent().getStringExtra("source");

        // init uses toolbar and the other views found in initView, so it depends on initView
        // having run first.
        toolbar.setTitle(object.getString("title"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // One fragment is added per title in mTitles order, so each fragment index matches its tab
        // index: 0 words, 1 video, 2 dialog. A title with no matching case would add no fragment
        // and break that pairing.
        for (String title : mTitles) {
            switch (title) {
                case "词汇":
                    mFragmentList.add(WordFragment.getInstance(object.getString("title")));
                    break;
                case "视频":
                    mFragmentList.add(VideoFragment.getInstance(object.getString("title"), object.getString("media_url"), object.getString("image_url")));
                    break;
                case "对白":
                    mFragmentList.add(DialogFragment.getInstance(object.getString("title"), source, object.getString("lrc_url"), object.getString("mp3")));
                    break;
            }
        }

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
                // Index 1 is the video page. Moving to any other page releases the player, and the
                // null check skips the release when no player has been set.
                if (position != 1)
                    if (VideoFragment.videoView != null)
                        VideoFragment.videoView.release();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(0);
        // The loop runs to mTitles.length, so only the first three entries of each icon array are
        // read.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTabLayout.setTabData(mTabEntities);
        // Tapping a tab moves the pager and releases the player the same way swiping does, which
        // keeps both controls in step.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
                if (position != 1)
                    if (VideoFragment.videoView != null)
                        VideoFragment.videoView.release();
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mTabLayout.setCurrentTab(0);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void getData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_aty;
    }

    @Override
    public void onTabSelect(int position) {
        // Shows the selected position as a short toast.
        Toast.makeText(mContext, "onTabSelect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabReselect(int position) {
        Toast.makeText(mContext, "onTabReselect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    private Context mContext = this;

    private final String[] mTitles = {
            "词汇", "视频", "对白"
    };
    private int[] mIconUnselectIds = {
            R.mipmap.ic_launcher, R.mipmap.ic_launcher,
            R.mipmap.ic_launcher, R.mipmap.ic_launcher};
    private int[] mIconSelectIds = {
            R.mipmap.ic_launcher, R.mipmap.ic_launcher,
            R.mipmap.ic_launcher, R.mipmap.ic_launcher};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * Serves the prebuilt fragments from mFragmentList. Each page's title comes from mTitles at
     * the same index.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }
}
