/*
 * Runs a search screen that looks up a typed keyword in two sources and shows the hits in one
 * RecyclerView, with one native express ad in a separate container. Focusing the text box shows a
 * panel of saved-search tags from SearchHisDao and hot-word tags from an LCQuery; running a search
 * hides that panel and shows the results. Every search goes through refreshLayout.autoRefresh. Its
 * refresh listener clears mList, resets page to 1 and calls searchData, which calls searchAlbum or
 * searchMovie based on the selected tab. Load-more bumps page and calls searchData again. Both
 * searches append to mList, which CustomAdapter reads directly and lays out per row by the row's
 * class.
 */
package com.ralvavia.lookmovieenglish.search;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.ad.AdHelper;
import com.ralvavia.lookmovieenglish.ad.CodeIds;
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.bean.SearchHis;
import com.ralvavia.lookmovieenglish.dao.SearchHisDao;
import com.ralvavia.lookmovieenglish.home.aty.MovieAty;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.hjq.widget.view.ClearEditText;
import com.ralvavia.lookmovieenglish.utils.DemoUtil;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.ralvavia.lookmovieenglish.utils.RecycleViewDivider;
import com.ralvavia.lookmovieenglish.utils.ToolUtil;
import com.ralvavia.lookmovieenglish.wt.AlbumAty;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the NativeExpressADListener for its own ad loader, so ad load, render, click and
 * close callbacks land in the methods at the end of this class.
 */
public class SearchAty extends BaseActivity implements NativeExpressAD.NativeExpressADListener{
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private RefreshLayout refreshLayout;
    private ClearEditText clearEditText;
    private  TagAdapter<SearchHis> tagAdapterHis;
    private  TagAdapter<LCObject> tagAdapterHot;
    /**
     * flowLayout_his shows saved searches and flowLayout_hot shows hot words; each tag click looks
     * up its keyword by position in the list that backs that layout's adapter.
     */
    private TagFlowLayout flowLayout_his,flowLayout_hot;
    /**
     * These two panels are shown one at a time: the tag panel while the box is being edited, the
     * results panel after a search.
     */
    private RelativeLayout rlSearchHis,rlDataList;
    private TextView tvClearHis,tvEmpty;
    private RequestOptions options;
    /**
     * Replaced by each hot-word query result together with tagAdapterHot, so tag positions in
     * flowLayout_hot line up with indexes here.
     */
    private List<LCObject> tagsHot = new ArrayList<LCObject>();
    private CustomAdapter myadapter;
    /**
     * Built once in initView; searchData adds it for the album list on tab 0 and removes it for
     * the movie grid on tab 1.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    //搜索历史持久数据库连接
    private SearchHisDao searchHisDao;
    private NativeExpressADView nativeExpressADView;

    private int totalPage = 0;//找书籍
    /**
     * Rows requested per page from either source; searchMovie also multiplies it to get the number
     * of rows to skip.
     */
    private int pageSize=10;
    /**
     * 1-based page number: set to 1 on refresh, incremented on load-more, and stepped back by
     * either search's error handler when a load-more fails.
     */
    private int page=1;
    /**
     * Index of the selected tab: 0 runs searchAlbum and 1 runs searchMovie. It starts at 0, so a
     * search made before any tab change queries albums.
     */
    private int currPos=0;
    /**
     * Keyword read by both searches; it is set from the text box by the search button, or from a
     * tapped history or hot tag.
     */
    private String search_key = "";
    /**
     * This list is shared by reference with CustomAdapter, so the adapter sees any change made
     * here. It may hold LCObject rows (movies) and Album rows, depending on the tab in use when
     * the rows were added.
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * Holds the single ad view on screen; it is emptied before each add so that at most one ad
     * view sits in it.
     */
    private ViewGroup container;
    /**
     * Set true in init. onADLoaded sets it false once a non-video ad arrives, and from then on ads
     * are added at once instead of waiting for a cached video.
     */
    private boolean isPreloadVideo;
    //=====================广告===================
    private NativeExpressAD nativeExpressAD;
    /**
     * Refilled by initHisHotData with the highest Id first; the history tag listener indexes it by
     * tag position.
     */
    List<SearchHis> searchHisList=new ArrayList<SearchHis>();

    /**
     * Attached in onADLoaded only to video ads. Only onVideoCached changes the screen; the other
     * callbacks just log.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            // AdHelper.getVideoInfo formats the player state bound to the ad for the log line.
            Log.i(TAG, "onVideoInit: " + AdHelper.getVideoInfo(nativeExpressADView.getBoundData().getProperty
                    (AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            Log.i(TAG, "onVideoCached");
            // Reads the nativeExpressADView field, which onADLoaded sets before attaching this
            // listener, so the most recently loaded ad is the one added.
            if (nativeExpressADView != null) {
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(nativeExpressADView);          //< 显示广告
                // This is the display path for preloaded video ads, because onADLoaded does not
                // add them to the container while isPreloadVideo is true.
                nativeExpressADView.render();
            }
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoStart: " + AdHelper.getVideoInfo(nativeExpressADView.getBoundData().getProperty
                    (AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPause: " + AdHelper.getVideoInfo(nativeExpressADView.getBoundData().getProperty
                    (AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoComplete: " + AdHelper.getVideoInfo(nativeExpressADView.getBoundData().getProperty
                    (AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageClose");
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_aty;
    }

    @Override
    public void initView() {


        // Shared by every Glide load in the adapter: the loading drawable serves as placeholder
        // and as error image, and corners are rounded by GlideRoundTransform with 4.
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(this,4))
                .error(R.drawable.img_loading);

        toolbar =  findViewById(R.id.toolbar);
        // Closes the screen from the toolbar's navigation button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container = findViewById(R.id.container);
        tvClearHis= findViewById(R.id.tvClearHis);
        tabLayout= findViewById(R.id.tablayout);
        flowLayout_his=  findViewById(R.id.flowlayout_his);
        flowLayout_hot=  findViewById(R.id.flowlayout_hot);
        tvEmpty=  findViewById(R.id.tvEmpty);
        clearEditText= findViewById(R.id.clearEditText);
        // Gaining focus shows the tag panel and hides results, and losing it does the reverse. The
        // two panels it toggles are looked up a few lines below, so they must be assigned before
        // the box first changes focus.
        clearEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showSoftKeyboard(SearchAty.this);
                    rlSearchHis.setVisibility(View.VISIBLE);
                    rlDataList.setVisibility(View.GONE);
                }else{
                    hideSoftKeyboard(SearchAty.this);
                    rlSearchHis.setVisibility(View.GONE);
                    rlDataList.setVisibility(View.VISIBLE);
                }
            }
        });
        rlSearchHis= findViewById(R.id.rlSearchHis);
        rlDataList= findViewById(R.id.rlDataList);
        refreshLayout=  findViewById(R.id.refreshLayout);
        MaterialHeader materialHeader = new MaterialHeader(this);
        refreshLayout.setRefreshHeader(materialHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);

        // The list is cleared and the adapter told before the query starts, so rows from the
        // previous keyword or tab do not stay on screen while the request is in flight. Resetting
        // page makes the skip count and page parameter start over.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mList.clear();
                myadapter.notifyDataSetChanged();
                page = 1;
                searchData();
            }
        });
        // page is advanced before the request; the error handlers in both searches step it back so
        // a retry asks for the same page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                searchData();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Selecting a tab records its index and triggers autoRefresh, so the list is cleared and
        // the current search_key is run against the other source with that tab's layout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currPos = tab.getPosition();
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Kept in a field so that searchData can remove this exact instance before adding it
        // again.
        itemDecoration =  new RecycleViewDivider(SearchAty.this, LinearLayoutManager.VERTICAL);

    }

    @Override
    public void getData() {

    }

    @Override
    public void init() {
        //调用持久增删改查
        searchHisDao = BaseApplication.dbManager.getDaoSession(this).getSearchHisDao();
        // The adapter gets mList itself, not a copy, so rows appended in the search callbacks
        // appear after notifyDataSetChanged.
        myadapter=new CustomAdapter(mList);
        // Must be set before setAdapter, because each view holder copies the listener when it is
        // created.
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position can be -1 when the holder is no longer bound to a position.
                if(position>-1){
                    // The row's class picks the target screen. Movies go to MovieAty as JSON along
                    // with the current page as a string and a fixed key. Albums go to AlbumAty as
                    // the Album object.
                    if(mList.get(position) instanceof LCObject){
                        Intent intent = new Intent();
                        intent.setClass(SearchAty.this, MovieAty.class);
                        intent.putExtra("obj", ((LCObject) mList.get(position)).toJSONString());
                        intent.putExtra("page",String.valueOf(page));
                        intent.putExtra("key","推荐");
                        startActivity(intent);
                    }else if(mList.get(position) instanceof Album){
                        Intent intent = new Intent();
                        intent.setClass(SearchAty.this, AlbumAty.class);
                        intent.putExtra("album", (Album) mList.get(position));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemInnerClick(String name, int position) {

            }
        });
        // Needs recyclerView from initView, so initView must run before init.
        recyclerView.setAdapter(myadapter);
        // Fills both tag panels before any search has run.
        initHisHotData();
        // The first ad request tries to preload a video before showing it.
        isPreloadVideo = true;
        refreshAd();

    }


    private void refreshAd() {
        try {
            hideSoftInput();
            // Builds a new loader on each call; results come back through this activity's
            // NativeExpressADListener methods.
            nativeExpressAD= new NativeExpressAD(this, getMyADSize(), CodeIds.FLow_Code_Id,SearchAty.this);

            VideoOption videoOption = AdHelper.getVideoOption();
            // When no option is returned, the loader keeps its own video defaults.
            if (videoOption != null) {
                nativeExpressAD.setVideoOption(videoOption);
            }
            // Asks for one ad; onADLoaded shows only the first view of the list it gets.
            nativeExpressAD.loadAD(1, DemoUtil.getLoadAdParams("native_express"));
        } catch (NumberFormatException e) {
            Log.w(TAG, "ad size invalid.");
        }
    }

    private ADSize getMyADSize() {
        // Full screen width, with the height left to the ad.
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    /*
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Uses whichever view has focus, unlike hideSoftKeyboard, which always uses
        // clearEditText's token. It does nothing when no view has focus.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void initListener() {
        tvClearHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every saved search, then rebuilds both tag panels, which also runs the
                // hot-word query again.
                searchHisDao.deleteAll();
                initHisHotData();
            }
        });
        findViewById(R.id.stvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box only shows a toast: nothing is searched and nothing is saved.
                if(clearEditText.getText().toString().equals("")){
                    Toast.makeText(SearchAty.this,"请输入想要搜索的内容！",Toast.LENGTH_SHORT).show();
                }else{
                    search_key=clearEditText.getText().toString();
                    // Each search inserts a new row with a null id for the database to fill, so
                    // searching the same keyword twice shows it twice. The second field stores the
                    // Date's toString text.
                    searchHisDao.insert(new SearchHis(null, search_key,new Date().toString()));
                    // autoRefresh goes through the refresh listener, which clears, resets the page
                    // and searches. initHisHotData then reloads the tags so the new keyword is
                    // included.
                    refreshLayout.autoRefresh();
                    initHisHotData();
                }
            }
        });
        flowLayout_his.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The index is valid because this same list backs tagAdapterHis. Putting the
                // keyword in the box keeps the box and search_key in step, and returning true
                // marks the click as handled.
                search_key=searchHisList.get(position).getKw();
                clearEditText.setText(search_key);
                refreshLayout.autoRefresh();
                return true;
            }
        });

        flowLayout_hot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Hot tags work the same way, reading the kw field of the row at this position in
                // tagsHot.
                search_key=tagsHot.get(position).getString("kw");
                clearEditText.setText(search_key);
                refreshLayout.autoRefresh();
                return true;
            }
        });
    }

    private void getHotData() {

        final LayoutInflater mInflater = LayoutInflater.from(this);
        // Fetches at most 20 rows of me_hot, newest createdAt first; each row's kw field is the
        // tag text.
        LCQuery<LCObject> query = new LCQuery<>("me_hot");
        query.orderByDescending("createdAt");
        query.limit(20);
        query.skip(0);
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onError(Throwable e) {
                // 异常处理
                e.printStackTrace();
            }
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(List<LCObject> hotWords) {
                // The list and its adapter are replaced together, so hot-tag click positions refer
                // to this result.
                tagsHot=hotWords;
                tagAdapterHot=new TagAdapter<LCObject>(tagsHot){
                    @Override
                    public android.view.View getView(FlowLayout parent, int position, LCObject hotWord) {
                        TextView tv = (TextView) mInflater.inflate(R.layout.tv_tag_search, flowLayout_hot, false);
                        tv.setText(hotWord.getString("kw"));
                        return tv;
                    }

                    @Override
                    public boolean setSelected(int position,LCObject hotWord){
                        return hotWord.getString("kw").equals("");
                    }
                };
                flowLayout_hot.setAdapter(tagAdapterHot);
            }
            @Override
            public void onComplete() {

            }
        });


    }

    private void initHisHotData() {
        //1-获取热词数据
        getHotData();
        //2-获取历史数据
        searchHisList=searchHisDao.queryBuilder().orderDesc(SearchHisDao.Properties.Id).build().list();
        final LayoutInflater mInflater = LayoutInflater.from(this);
        tagAdapterHis=new TagAdapter<SearchHis>(searchHisList){
            @Override
            public android.view.View getView(FlowLayout parent, int position, SearchHis history) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv_tag_search, flowLayout_his, false);
                tv.setText(history.getKw());
                return tv;
            }

            @Override
            public boolean setSelected(int position,SearchHis history){
                return history.getKw().equals("");
            }
        };
        flowLayout_his.setAdapter(tagAdapterHis);

    }
    /**
     * The layout depends on currPos. Tab 0 uses a linear list with a divider, and tab 1 uses a
     * 3-column grid without one. The divider is removed before the grid so it does not stack on
     * top. The layout manager is set on page 1 only, so loading more keeps the scroll position.
     */
    private void searchData() {
        //隐藏热词，历史数据表
        rlSearchHis.setVisibility(View.GONE);
        // Shows the results panel on every search, whether it came from the button, a tag, a tab
        // change or load-more.
        rlDataList.setVisibility(View.VISIBLE);
        //隐藏软键盘
        hideSoftKeyboard(SearchAty.this);
        switch (currPos){
            case 0:
                if (page == 1) recyclerView.setLayoutManager(new LinearLayoutManager(this));
                //添加格子（只添加一次）
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
                searchAlbum();//1-查找书籍
                break;
            case 1:
                if (page == 1) recyclerView.setLayoutManager(new GridLayoutManager(this,3));
                recyclerView.removeItemDecoration(itemDecoration);
                searchMovie();//2-查找电影

                break;
            default:
                break;

        }
    }

    private void searchMovie() {
        LCQuery<LCObject> query = new LCQuery<>("me_movies");
        // Matches movies whose cn_title contains the keyword, newest createdAt first.
        query.whereContains("cn_title", search_key);
        query.orderByDescending("createdAt");
        query.limit(pageSize);
        // Example: page 3 with pageSize 10 skips 20 rows and takes 10, returning rows 21 to 30.
        query.skip(pageSize*(page-1));
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCObject> avObjects) {

                // Appended to the rows already there, so load-more extends the list; on page 1 the
                // refresh listener has already emptied it.
                mList.addAll(avObjects);
                // Checks the whole list, not the new batch, so a load-more that returns nothing
                // keeps the earlier rows visible; the empty view appears only when there are no
                // rows at all.
                if(mList.size()>0){
                    recyclerView.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                    myadapter.notifyDataSetChanged();
                }else{
                    recyclerView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (page > 1) page--; // a failed load-more asks for the same page next time
                // Both are finished with false because the same callback serves a refresh and a
                // load-more, and passing false marks the attempt as failed.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                recyclerView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // 结束刷新和加载
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void searchAlbum() {
        Map<String, String> map = new HashMap<>();
        // Query parameters: q is the keyword, page the 1-based page and count the page size; for
        // example, the second load sends page 2 and count 10.
        map.put("q", search_key);
        map.put("page", String.valueOf(page));
        map.put("count", String.valueOf(pageSize));
        CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {

            @Override
            public void onSuccess(SearchAlbumList searchAlbumList) {
                totalPage+=searchAlbumList.getTotalPage();
                // Appended after any rows already loaded, just as in searchMovie.
                mList.addAll(searchAlbumList.getAlbums());
                if(mList.size()>0){
                    // Both branches finish the refresh and load-more themselves, since this
                    // callback has no separate completion step.
                    myadapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    recyclerView.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (page > 1) page--; // a failed load-more asks for the same page next time
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                recyclerView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                // The error is only printed; the list stays hidden behind the empty view until the
                // next search.
                System.out.println("错误Id:" + code + ",信息:" + message);
            }
        });
    }
    //关闭软键盘
    private void hideSoftKeyboard(Context context) {
        // Quietly does nothing when called before clearEditText is looked up or without a context.
        if (clearEditText == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
// 隐藏软键盘，只有 imm != null，即 InputMethodManager 服务启动时才能正常运行
        if (imm == null) {
            return;
        }
        // Uses the text box's window token, so the keyboard is hidden even when another view holds
        // focus.
        imm.hideSoftInputFromWindow(clearEditText.getWindowToken(), 0);
// 关闭输入法进行输入的状态
        clearEditText.clearFocus();
    }

    private void showSoftKeyboard(Context context) {
        if (clearEditText == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
// 显示软键盘，只有 imm != null，即 InputMethodManager 服务启动时才能正常运行
        if (imm == null) {
            return;
        }
        // SHOW_FORCED opens the keyboard even though the request comes from a focus change and not
        // from a user tap on the box.
        imm.showSoftInput(clearEditText, InputMethodManager.SHOW_FORCED);
// 让输入框获取焦点
        clearEditText.requestFocus();
    }

    //===================下面是广点通的广告================================
    @Override
    public void onNoAD(AdError adError) {
        // Only logs; the container keeps whatever it showed before.
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        // The previous ad view is destroyed before being replaced, so only one loaded ad view
        // stays alive.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        // onADClosed may have hidden the container, so it is shown again for the new ad.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Only the first ad in the list is used, matching the single ad requested in refreshAd.
        nativeExpressADView = adList.get(0);

        // The bidding result is reported before the ad is displayed.
        reportBiddingResult(nativeExpressADView);

        // A custom download confirmation listener is attached only when DownloadConfirmHelper's
        // flag is on.
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
            nativeExpressADView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
        }
        // 2 为视频广告
        if (nativeExpressADView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            // Video ads get the media listener. With preloading on, display waits for
            // onVideoCached.
            nativeExpressADView.setMediaListener(mediaListener);
            if (isPreloadVideo) {
                nativeExpressADView.preloadVideo();    //< 预加载视频资源
            }
        } else {
            isPreloadVideo = false;       //< 纯文本和图文混排的模板，没有视频广告，此开关记为false
        }
        if (!isPreloadVideo) {            //< 不预加载视频时直接显示
            container.addView(nativeExpressADView);          //< 显示广告
            nativeExpressADView.render();
        }
    }

    /**
     * 告知广告平台竞价的结果
     *
     * @param nativeExpressADView
     */
    private void reportBiddingResult(NativeExpressADView nativeExpressADView) {

        // DemoUtil.getReportBidding chooses loss, win or neither; the values passed are sent as
        // they stand.
        if (DemoUtil.getReportBidding() == DemoUtil.REPORT_BIDDING_LOSS) {
            //竞胜失败
            nativeExpressADView.sendLossNotification(100, 1, "WinAdnID");
        } else if (DemoUtil.getReportBidding() == DemoUtil.REPORT_BIDDING_WIN) {
            //竞胜成功
            nativeExpressADView.sendWinNotification(200);
        }

        //设置默认ECPM
        if (DemoUtil.isNeedSetBidECPM()) {
            // A bid ECPM is set only when DemoUtil asks for one.
            nativeExpressADView.setBidECPM(300);
        }

    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked" + (String) adView.ext.get("clickUrl"));
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
        // Closing removes the ad view and hides the container; the next onADLoaded makes it
        // visible again.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay，即将废弃");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay，即将废弃");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item also finishes the screen, as the navigation click listener does,
        // before handing the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the current ad view when the activity is destroyed.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }


    /**
     * The item view type follows the runtime class of each entry. LCObject means movie, Album
     * means album, and anything else falls back to the ad layout, which has no binding.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder>
    {
        /**
         * View type keys returned by getItemViewType; each only has to differ from the others.
         */
        static final int TYPE_ALBUM = 0;
        static final int TYPE_AD = 1;
        static final int TYPE_MOVIE = 2;


        private List<Object> mData;
        // 点击监听接口
        private OnItemClickListener mClickListener;
        /**
         * Keeps the caller's list reference, so rows added outside show up after a notify call.
         */
        public CustomAdapter(List data)
        {
            mData = data;
        }
        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mData != null ? mData.size() : 0;
        }



        @Override
        public int getItemViewType(int position) {
            // The type follows the row's runtime class.
            if(mData.get(position) instanceof  LCObject ){
                return TYPE_MOVIE;
            }

            if(mData.get(position) instanceof  Album ){
                return TYPE_ALBUM;
            }
            return TYPE_AD;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            // The type is recomputed for this row, so each cast below matches the class that was
            // checked.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_ALBUM:
                    // An album row shows its title, intro, play count formatted by ToolUtil, track
                    // count with a "集" suffix, and the large cover.
                    holder.tv.setText(((Album) mData.get(position)).getAlbumTitle());
                    holder.tvIntro.setText(((Album) mData.get(position)).getAlbumIntro());
                    holder.tvPlayCount.setText(ToolUtil.formatPlayCount(((Album) mData.get(position)).getPlayCount()));
                    holder.tvTrackCount.setText(String.valueOf(((Album) mData.get(position)).getIncludeTrackCount())+"集");

                    Glide.with(SearchAty.this).load(((Album) mData.get(position)).getCoverUrlLarge()).apply(options).into(holder.imageView);
                    break;
                case TYPE_MOVIE:
                    // A movie row reads the cn_title, en_title, level and image_url fields of the
                    // LCObject.
                    holder.tv.setText(((LCObject) mData.get(position)).getString("cn_title"));
                    holder.tvSource.setText(((LCObject) mData.get(position)).getString("en_title"));
                    holder.tvLevel.setText(((LCObject) mData.get(position)).getString("level"));
                    Glide.with(SearchAty.this).load(((LCObject) mData.get(position)).getString("image_url")).apply(options).into(holder.imageView);
                    break;
                case TYPE_AD:
                    // Ad rows are inflated but nothing is bound to them.
                    break;
            }
        }
        // 创建新View，被LayoutManager所调用
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            int layoutId = 0;
            switch (viewType) {
                case TYPE_ALBUM:
                    layoutId = R.layout.item_ting;
                    break;
                case TYPE_MOVIE:
                    layoutId = R.layout.item_xvideo;
                    break;
                case TYPE_AD:
                    layoutId = R.layout.item_express_ad;
                    break;
            }
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId , viewGroup, false);
            if(viewType==TYPE_MOVIE){
                // The height is 1.5 times a third of the screen width, with integer division
                // first. For a width of 1080 px, 1080/3 = 360 and the height is 540. For 1000 px,
                // 1000/3 = 333 and 333 × 1.5 = 499.5, which truncates to 499.
                int width = getResources().getDisplayMetrics().widthPixels;
                //设置控件的实际高度
                view.getLayoutParams().height = (int)((width/3)*1.5);
            }
            // Each holder receives the listener set at the time it is created.
            return new CustomViewHolder(view,mClickListener);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mClickListener = listener;
        }

        // 自定义的ViewHolder，持有每个Item的的所有界面元素
        class CustomViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            private  TextView tv;
            private TextView tvPlayCount;
            private TextView tvTrackCount;
            private ImageView imageView;
            private TextView tvSource;
            private FrameLayout videoView;
            public FrameLayout flContainer;
            private TextView tvIntro;
            private TextView tvLevel;
            private OnItemClickListener mListener;
            /**
             * Every holder looks up all ids. Ids missing from its layout come back null and are
             * only read by the binding for types whose layout has them.
             */
            public CustomViewHolder(View view,OnItemClickListener listener)
            {
                super(view);
                mListener = listener;
                // The whole row is clickable, not just its image or text.
                view.setOnClickListener(this);

                flContainer = view.findViewById(R.id.flContainer);
                tv = view.findViewById(R.id.tv);
                tvPlayCount = view.findViewById(R.id.tvPlayCount);
                tvTrackCount = view.findViewById(R.id.tvTrackCount);
                imageView = view.findViewById(R.id.imgBg);
                tvSource = view.findViewById(R.id.tvSource);
                tvIntro = view.findViewById(R.id.tvIntro);
                videoView = view.findViewById(R.id.iv_listitem_express);
                tvLevel = view.findViewById(R.id.tvLevel);
            }

            /**
             * Sends the holder's position at click time, so the listener gets the current index
             * even after rows have shifted.
             */
            @Override
            public void onClick(View v) {
                // 此处调用了接口的onItemClick方法，所以外界实现接口的时候会实现相应的方法，并做处理
                mListener.onItemClick(v, getPosition());
            }
        }
    }

}
