/*
 * Shows one category of videos as a two-column grid under a banner header, both filled from
 * LeanCloud queries. A pull to refresh clears both lists and then chains the requests: banner rows
 * first, then a one-time count of matching videos, then one page of videos. Each later load-more
 * fetches another page, chosen at random within the counted total. The fields mList, mBannerList
 * and total are shared between these callbacks. The refresh and load-more indicators are closed
 * when the chain ends or fails.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseFragment;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.recyclerview.ui.CustomRecyclerView;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhpan.bannerview.BannerViewPager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class YxChildFragment extends BaseFragment {
    private String TAG = "YxChildFragment";
    private RefreshLayout refreshLayout;
    private CustomRecyclerView recyclerView;
    private View headerView;
    /**
     * The adapter is created in init and handed to the RecyclerView in initView, so init has to
     * run first.
     */
    private YxChildAdapter myadapter;
    private BannerViewPager<LCObject> mViewPager;

    private String mTitle;
    /**
     * Video rows shared by reference with myadapter. The first video appears at list position 1
     * because the banner header takes position 0.
     */
    private ArrayList<LCObject> mList = new ArrayList<LCObject>();
    /**
     * Banner rows handed to mViewPager through refreshData.
     */
    private ArrayList<LCObject> mBannerList = new ArrayList<LCObject>();

    /**
     * Picks the page number for each request in getPage.
     */
    private Random random;

    /**
     * 一页的条数
     */
    private int pageSize = 10;

    /**
     * 当前页
     */
    private int page = 1;
    /**
     * 总条数
     */
    private int total = 0;
    /**
     * 每一次获取到的数值
     */
    private int eachDataCount = 0;

    /**
     * The title is set as a field and put in arguments, from which a fragment the system recreates
     * takes it back.
     */
    public static YxChildFragment getInstance(String title) {
        YxChildFragment fragment = new YxChildFragment();
        fragment.mTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yx_child;
    }

    @Override
    protected void initView() {
        // Refresh clears and reloads everything, while load-more only appends the next random
        // page.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Both lists are emptied and their views notified before any request, so stale
                // rows disappear right away.
                mList.clear();
                mBannerList.clear();
                mViewPager.refreshData(mBannerList);
                myadapter.notifyDataSetChanged();
                // getBannerZj starts the chain: banner rows, then a count if total is still 0,
                // then getData.
                getBannerZj();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getData();
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The grid uses two columns; the header added below is counted as position 0 in click
        // positions.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // getHeaderView assigns mViewPager, which setupViewPager configures on the next lines.
        recyclerView.addHeaderView(getHeaderView(), true);
        recyclerView.setAdapter(myadapter);
        setupViewPager();
    }

    @Override
    protected void init() {
        // A fragment recreated by the system has no mTitle field value, so the title is read back
        // from its arguments.
        if (mTitle == null) mTitle = getArguments().getString("title");
        random = new Random();
        myadapter = new YxChildAdapter(getActivity(), mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // 位置0是头部的轮播图
                if (position >= 1) {
                    // The header row is skipped, so list position p maps to mList index p - 1; for
                    // example position 3 opens mList.get(2).
                    Intent intent = new Intent(getActivity(), VideoAty.class);
                    // The row is passed as a JSON string along with the tab title and the counted
                    // total, which is sent as text.
                    intent.putExtra("obj", mList.get(position - 1).toJSONString());
                    intent.putExtra("mTitle", mTitle);
                    intent.putExtra("total", String.valueOf(total));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemInnerClick(String viewName, int position) {

            }

        });
    }

    @Override
    protected void lazyLoad() {
        // Starts the refresh indicator, which runs the onRefresh chain set up in initView.
        refreshLayout.autoRefresh();
    }

    /**
     * ViewPager相关
     */
    private void setupViewPager() {
        // Fixes paging, indicator style, autoplay interval and scroll speed. It ties autoplay to
        // this fragment's lifecycle and builds the banner with SimpleAdapter before any data
        // arrives.
        mViewPager
                .setPageStyle(0)
                .setIndicatorStyle(0)
                .setOffScreenPageLimit(2)
                .setScrollDuration(800)
                .setIndicatorSlideMode(3)
                .setInterval(5000)
                .setIndicatorGravity(4)
                .disallowParentInterceptDownEvent(true)
                .setIndicatorSliderColor(getResources().getColor(R.color.selector_grey), getResources().getColor(R.color.white))
                .setLifecycleRegistry(getLifecycle())

                .setAdapter(new SimpleAdapter(getActivity()))
                .create();
        mViewPager.setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(View clickedView, int position) {
                Toast.makeText(getContext(), String.valueOf(position), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private View getHeaderView() {
        // The header is inflated against recyclerView, which must already be assigned when this
        // runs.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_header_view, recyclerView, false);
        mViewPager = headerView.findViewById(R.id.banner_view2);
        return headerView;
    }

    // 随机选取一页
    private void getPage() {
        if (total >= pageSize) {
            // The page is picked uniformly among the ceil(total / pageSize) pages. With total 25:
            // (25 + 9) / 10 = 3, so page is 1, 2 or 3 and the skip is 0, 10 or 20.
            page = random.nextInt((total + pageSize - 1) / pageSize) + 1;
        } else {
            // With fewer than pageSize rows, including total 0, everything fits on page 1.
            page = 1;
        }
    }

    //LeanCloud
    public void getData() {
        // Every call, including load-more, picks a new random page rather than the next page in
        // order.
        getPage();
        eachDataCount = 0;
        // New rows start at the current size (the list's header is counted by the RecyclerView).
        int oldPos = mList.size();
        // The "推荐" title filters by five fixed author values; any other title filters by an exact
        // category match.
        LCQuery<LCObject> query = new LCQuery<>("me_yxg");

        if (mTitle.equals("推荐")) {
            List<String> categoryList = new ArrayList<String>();
            categoryList.add("TED演讲 ･ TEDTalks");
            categoryList.add("科学秀 ･ SciShow");
            categoryList.add("大想法 ･ BigThink");
            categoryList.add("生命学院 ･ The School of Life");
            categoryList.add("TED教育 ･ TEDEd");
            query.whereContainedIn("author", categoryList);
        } else {
            query.whereEqualTo("category", mTitle);
        }

        // Results are sorted newest first by update time; limit and skip then cut out the chosen
        // page.
        query.orderByDescending("updatedAt");
        query.limit(pageSize);
        query.skip(pageSize * (page - 1));

        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(List<LCObject> list) {
                // An empty page adds nothing. A non-empty page is appended, and only the new range
                // is announced, starting at oldPos.
                if (list.size() > 0) {
                    mList.addAll(list);
                    eachDataCount = list.size();
                    myadapter.notifyItemRangeInserted(oldPos, eachDataCount);
                }
            }

            // On failure both indicators are closed so the header or footer does not keep
            // spinning.
            public void onError(Throwable throwable) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                throwable.printStackTrace();

            }

            public void onComplete() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    //banner
    public void getBannerZj() {
        // Banner rows come from a separate class, matched by a category that contains the title
        // and the tag "banner", oldest first.
        LCQuery<LCObject> query = new LCQuery<>("me_yxg_zj");
        query.whereContains("category", mTitle);
        query.whereEqualTo("tag", "banner");
        query.orderByAscending("updatedAt");
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(List<LCObject> list) {
                // The click handler is set again each time banners arrive. It shows the tapped
                // page index as a toast.
                if (list.size() > 0) {
                    mBannerList.addAll(list);
                    mViewPager.refreshData(mBannerList);
                    mViewPager.setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                        @Override
                        public void onPageClick(View clickedView, int position) {
                            Toast.makeText(getContext(), String.valueOf(position), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            // Only the refresh indicator is closed, and the video query is not started after a
            // banner failure.
            public void onError(Throwable throwable) {
                refreshLayout.finishRefresh();
                throwable.printStackTrace();
            }

            public void onComplete() {
                // The count is fetched only while total is 0. Once it is known, later refreshes go
                // straight to getData.
                if (total == 0) {
                    getTotal();
                } else {
                    getData();
                }
            }
        });
    }

    /**
     * Counts the videos with the same filter as getData, so the page range in getPage matches what
     * the page query can return.
     */
    private void getTotal() {
        LCQuery<LCObject> query = new LCQuery<>("me_yxg");
        if (mTitle.equals("推荐")) {
            List<String> categoryList = new ArrayList<String>();
            categoryList.add("TED演讲 ･ TEDTalks");
            categoryList.add("科学秀 ･ SciShow");
            categoryList.add("大想法 ･ BigThink");
            categoryList.add("生命学院 ･ The School of Life");
            categoryList.add("TED教育 ･ TEDEd");
            query.whereContainedIn("author", categoryList);
        } else {
            query.whereEqualTo("category", mTitle);
        }

        query.countInBackground().subscribe(new Observer<Integer>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(Integer count) {
                // A positive count is stored and the first page is loaded. A count of 0 keeps
                // total at 0, so the next refresh counts again.
                if (count > 0) {
                    total = count;
                    getData();
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            public void onError(Throwable throwable) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            public void onComplete() {
            }
        });
    }
}
