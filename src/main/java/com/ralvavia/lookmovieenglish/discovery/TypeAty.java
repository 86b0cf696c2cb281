/*
 * Shows a paged list of discovery records for one category from the cloud table "me_discovery" and
 * plays a tapped record inline. A page with more than three records gets one express ad inserted
 * into it. A single VideoView is moved into whichever row is tapped. Pull-to-refresh resets the
 * page and ad counters, and load-more raises the page number and queries again. Either the ad
 * callbacks or the short-page branch then redraw the adapter and end the refresh animation.
 * Records whose show value is "wv" load a page in MainActivity's static WebView, and injected
 * JavaScript returns text to a bridge object that extracts a playable address and hands it to a
 * main-thread Handler.
 */
package com.ralvavia.lookmovieenglish.discovery;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.coorchice.library.SuperTextView;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;
import com.ralvavia.lookmovieenglish.MainActivity;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.ad.AdHelper;
import com.ralvavia.lookmovieenglish.ad.CodeIds;
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.inter.OnItemChildClickListener;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.me.MeFragment;
import com.ralvavia.lookmovieenglish.utils.DealStrSub;
import com.ralvavia.lookmovieenglish.utils.RecycleViewDivider;
import com.ralvavia.lookmovieenglish.utils.ToolUtil;
import com.ralvavia.lookmovieenglish.utils.Utils;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own item-child listener (row taps start playback) and as the express ad listener (ad
 * load, render and close events feed back into mList).
 */
public class TypeAty extends BaseActivity implements OnItemChildClickListener, NativeExpressAD.NativeExpressADListener {
    private Context mContext;
    /**
     * A single player instance that is removed from its current parent and added to whichever row
     * is playing, so at most one row shows video at a time.
     */
    public VideoView mVideoView;
    private StandardVideoController mController;
    private ErrorView mErrorView;
    private CompleteView mCompleteView;
    private TitleView mTitleView;
    private Toolbar toolbar;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Built in init; its list is the same mList object, so changes to mList must be followed by a
     * notify call on it.
     */
    private CustomAdapter myadapter;
    private String category = "";
    /**
     * Holds records and ad views mixed together; the adapter picks a row type by checking whether
     * an element is a record.
     */
    private ArrayList<Object> mList = new ArrayList<>();
    /**
     * The record most recently chosen in startPlay; the WebView client and the JavaScript bridge
     * read its source and play count.
     */
    private LCObject avObject = new LCObject();
    private LinearLayoutManager mLinearLayoutManager;
    private int pageSize = 10;////每次请求的页面数据
    /**
     * One-based page number; the query skips pageSize * (page - 1) rows, so page 3 skips 20.
     */
    private int page = 1;//第几页
    private int total = 0;
    private RequestOptions options;
    private TextView toolTitle;
    /**
     * Adapter position now playing, or -1 when nothing is; startPlay uses it to ignore a repeated
     * tap on the same row.
     */
    private int mCurPos = -1;
    /**
     * Position that was playing when the player last went idle; resume restarts it, and -1 means
     * there is nothing to restore.
     */
    private int mLastPos = -1;

    private final int AD_COUNT = 1;// 每页数据中插入广告的数量
    /**
     * Index of the first ad in the list; it is reset to 3 on each refresh together with adCount.
     */
    private int FIRST_AD_POSITION = 3; // 第一条广告的位置


    private NativeExpressAD mADManager;
    private List<NativeExpressADView> mAdViewList = new ArrayList<>();
    /**
     * Maps each inserted ad view to the list index it had right after insertion.
     */
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<NativeExpressADView, Integer>();
    private String vid = "";

    @Override
    public void initView() {
        // Keeps the activity as the context for the views, layout manager and player built below.
        mContext = this;
        // A failed thumbnail load falls back to the loading drawable.
        options = new RequestOptions()
                .error(R.drawable.img_loading);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolTitle = findViewById(R.id.tvTitle);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more moves to the next page before querying; loadData's error branch steps the page
        // back so the same page is tried again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                loadData();
            }
        });
        // Refresh clears the list and both ad counters, so the first ad again lands at index 3 of
        // page one.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mList.clear();
                // Notifying right after clear keeps the RecyclerView from holding stale positions
                // while the new query runs.
                myadapter.notifyDataSetChanged();
                adCount = 0;
                page = 1;
                FIRST_AD_POSITION = 3;
                loadData();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 使用LinearLayoutManager
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // 添加分隔线
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL));
        // myadapter may still be null here; init creates it and sets the adapter again.
        recyclerView.setAdapter(myadapter);
        // The player must be stopped when its row scrolls off screen, because the row view may be
        // recycled for another record.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Ad rows have no player container, so a null result means the detached row cannot
                // hold the player.
                FrameLayout playerContainer = view.findViewById(R.id.player_container);
                if (playerContainer != null) {
                    View v = playerContainer.getChildAt(0);
                    // The player is released only when it sits in this row and is not full screen,
                    // since full screen reparents it out of the list.
                    if (v != null && v == mVideoView && !mVideoView.isFullScreen()) {
                        releaseVideoView();
                    }
                }
            }
        });

    }

    @Override
    public void init() {
        // The category from the launching intent becomes both the toolbar title and the query
        // filter.
        category = getIntent().getStringExtra("category");
        toolTitle.setText(category);
        // The adapter shares mList by reference, so loadData and onADLoaded add to the adapter's
        // data directly.
        myadapter = new CustomAdapter(mList, this);
        // Set before any view holder exists, because the holder constructor installs its click
        // listeners only when a listener is present.
        myadapter.setOnItemChildClickListener(this);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemClick(View view, int position) {

            }

            // Reached from a row's share button; the position is taken from the holder when it was
            // bound.
            @Override
            public void onItemInnerClick(String name, int position) {
                // Shares the record's "url" field; the position must point at a record and not at
                // an ad, because of this cast.
                MeFragment.shareText(TypeAty.this, ((LCObject) mList.get(position)).getString("url"));
            }
        });
        recyclerView.setAdapter(myadapter);
        // The ad manager must exist before the first loadData result arrives, since onNext calls
        // loadAD on it.
        initNativeExpressAD();
    }

    /**
     * Builds the express ad loader with this activity as listener, so results come back through
     * onADLoaded or onNoAD.
     */
    private void initNativeExpressAD() {
        // Full width with automatic height lets each ad size itself inside the feed row.
        ADSize size = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT); // 消息流中用AUTO_HEIGHT
        mADManager = new NativeExpressAD(this, size, CodeIds.FLow_Code_Id, this);
        VideoOption videoOption = AdHelper.getVideoOption();
        // A video option is applied only when the helper provides one; otherwise the ad loader
        // keeps its default.
        if (videoOption != null) {
            mADManager.setVideoOption(videoOption);
        }
    }

    /**
     * First data load uses the current page, which starts at 1.
     */
    @Override
    public void getData() {
        loadData();
    }

    @Override
    public void initListener() {
        // The player and its controller are built here, and startPlay and the state listener rely
        // on them.
        initVideoView();
    }

    private void getTotal() {
        LCQuery<LCObject> avQuery = new LCQuery<>("me_discovery");
        // 查询条件
        avQuery.whereEqualTo("category", category);
        avQuery.countInBackground().subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                total = integer;
                refreshLayout.autoRefresh();
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.autoRefresh();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private int eachDataCount = 0;
    private int adCount = 0; //广告计数
    /**
     * 获取数据
     */
    private void loadData() {
        eachDataCount = 0;
        LCQuery<LCObject> avQuery = new LCQuery<>("me_discovery");
        // 查询条件
        avQuery.whereEqualTo("category", category);
        avQuery.orderByDescending("createdAt");
        avQuery.limit(pageSize);
        avQuery.skip(pageSize * (page - 1));
        avQuery.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCObject> list) {
                // Records are appended before any ad is placed, so onADLoaded computes ad indices
                // against a list that already holds this page.
                mList.addAll(list);
                eachDataCount = list.size();
                // A page of 4 or more records waits for the ad result before redrawing; a page of
                // 0 to 3 records redraws at once and ends both animations here.
                if (list.size() > 3) { //此页数据不超过3条则不加载广告
                    mADManager.loadAD(AD_COUNT);
                } else {
                    myadapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Page one is never stepped below 1; a failed load-more sets page back, so page 3
                // becomes 2 and the next load-more asks for 3 again.
                if (page > 1) page--; // 加载更多失败：下次仍加载这一页
                // Passing false tells the refresh layout the operation failed.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Creates the single player and its controller once; startPlay later moves the player into
     * rows.
     */
    private void initVideoView() {
        mVideoView = new VideoView(mContext);
        // 状态切换监听
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // When the player becomes idle it leaves its row, and the position it held is kept
                // in mLastPos so resume can start it again.
                if (playState == VideoView.STATE_IDLE) {
                    Utils.removeViewFromParent(mVideoView);
                    mLastPos = mCurPos;
                    mCurPos = -1;
                }
            }
        });

        // 控制器
        mController = new StandardVideoController(mContext);
        mErrorView = new ErrorView(mContext);
        mController.addControlComponent(mErrorView);
        mCompleteView = new CompleteView(mContext);
        mController.addControlComponent(mCompleteView);
        mTitleView = new TitleView(mContext);
        mController.addControlComponent(mTitleView);
        mController.addControlComponent(new VodControlView(mContext));
        mController.addControlComponent(new GestureView(mContext));
        // Automatic orientation switching is turned off, and releaseVideoView puts the screen back
        // to portrait itself.
        mController.setEnableOrientation(false);
        mVideoView.setVideoController(mController);
    }

    /**
     * Installs the JavaScript bridge and a client on MainActivity's static WebView, so a page
     * opened for a "wv" record can report its video address back here.
     */
    private void initWeb() {
        // The name "java_obj" must match the window.java_obj calls injected in onPageFinished.
        MainActivity.mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        MainActivity.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigation inside the same WebView, and returning true keeps it from
                // opening elsewhere.
                view.loadUrl(url);
                return true;//这里的返回值为true表示，如果要打开新的url就直接在这里处理，而不是跑到外面的浏览器中处理
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Sends the whole inner HTML of the page to showSource, which searches it with a
                // pattern picked by the record's source.
                view.loadUrl("javascript:window.java_obj.showSource(document" +
                        ".getElementsByTagName('html')[0].innerHTML);");

                // Which element is queried depends on the record's source: for the first named
                // source the id of a player div is sent, otherwise the src of a video element;
                // showDescription acts only on the third named source.
                if (avObject.getString("source").equals("西瓜视频")) {
                    view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('div[class=\"xigua-video radius xgplayer xgplayer-mobile xgplayer-nostart xgplayer-is-enter\"]').getAttribute('id'));");
                } else {
                    view.loadUrl("javascript:window.java_obj.showDescription(document" +
                            ".querySelector('video[class=\"video\"]').getAttribute('src'));");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /**
     * 广告相关回调
     *
     * @param error
     */
    @Override
    public void onNoAD(AdError error) {
        // No ad means the page's records are shown without one; the refresh and load-more
        // animations must still end here, or they keep spinning.
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
        myadapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Inserts each returned ad into mList at a place worked out from how many ads are already in
     * the list, then redraws and ends both animations.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i(TAG, "onADLoaded: " + list.size());
        if (list.size() > 0) {
            for (NativeExpressADView adView : list) {
                // Index = FIRST_AD_POSITION + pageSize * adCount + adCount, capped at the list
                // size. Example: the first ad goes to 3; after page two makes the list 21 long,
                // the second goes to 3 + 10 + 1 = 14, the fourth record of page two.
                mList.add(Math.min(FIRST_AD_POSITION +
                        (pageSize
                                * adCount) + adCount, mList.size()), adView); //广告数据添加到指定位置（不超出列表末尾）
                // Records the index right after insertion; indexOf works because each ad view
                // object is distinct.
                mAdViewPositionMap.put(adView, mList.indexOf(adView));  //指定广告的位置
                adCount++;

                // A custom download confirmation listener is attached only when the helper flag
                // asks for it.
                if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
                    adView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                }
                // The media listener below is attached only to video-pattern ads.
                if (adView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    adView.setMediaListener(mediaListener);
                }
                myadapter.notifyDataSetChanged();
            }
        } else {
            myadapter.notifyDataSetChanged();
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Logs each stage of an ad's video playback, using the helper to describe the ad's video
     * player.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            Log.i(TAG, "onVideoInit: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData
                    .VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            Log.i(TAG, "onVideoLoading: "
                    +
                    AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            Log.i(TAG, "onVideoCached: "
                    +
                    AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long videoDuration) {
            Log.i(TAG, "onVideoReady: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData
                    .VideoPlayer.class)));
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            Log.i(TAG, "onVideoStart: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData
                    .VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPause: "
                    +
                    AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            Log.i(TAG, "onVideoComplete: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData
                    .VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {
            Log.i(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPageClose");
        }
    };

    /**
     * Render results are only logged, and a failed render leaves the ad's row in the list.
     */
    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail: " + adView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess: " + adView.toString()
                + ", adInfo: " + AdHelper.getAdInfo(adView));
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure: " + adView.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked: " + adView.toString());
    }

    /**
     * Removes a closed ad from the list through the adapter, looking its index up again because
     * earlier removals may have shifted it.
     */
    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed: " + adView.toString());
        if (myadapter != null && mList.contains(adView)) {
            int position = mList.indexOf(adView);
            myadapter.removeADView(position, adView);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication: " + adView.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay: " + adView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Leaving the screen always releases the player, and the idle listener saves the position for
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    protected void pause() {
        /**
         * 不管什么情况暂停都应该释放播放器
         */
        releaseVideoView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    /**
     * Restarts the last played row only if one was saved and MainActivity's current index is 1.
     */
    protected void resume() {
        if (mLastPos == -1)
            return;
        if (MainActivity.mCurrentIndex != 1)
            return;
        // 恢复上次播放的位置
        startPlay(mLastPos);
    }

    /**
     * 播放position位置的视频
     *
     * @param position
     */
    @Override
    public void onItemChildClick(int position, View view) {
        PrepareView prepareView = view.findViewById(R.id.prepare_view);
        // Switches the row's prepare view to its preparing state so it shows loading before the
        // player attaches.
        prepareView.onPlayStateChanged(VideoView.STATE_PREPARING);
        startPlay(position);
    }

    /**
     * Counts callbacks that report a playable address within one startPlay call. Only the first of
     * them, with count equal to 1, saves an incremented play count; later callbacks for the same
     * play skip the save.
     */
    private int count = 1;

    /**
     * Moves the shared player into the row at position and either plays the record's video_url or
     * opens its page in the WebView so the bridge can find an address.
     */
    protected void startPlay(int position) {
        // Resetting count lets this play save the play count once, no matter which path produces
        // the address.
        count = 1;
        if (mCurPos == position) return;
        // Any other playing row is released first, so the player is never playing two records.
        if (mCurPos != -1) {
            releaseVideoView();
        }
        avObject = (LCObject) mList.get(position);
        mTitleView.setTitle(avObject.getString("title"));

        // Returns null when the row is off screen, and then nothing plays, while avObject already
        // points at the new record.
        View itemView = mLinearLayoutManager.findViewByPosition(position);

        if (itemView == null) return;
        // The holder is reached through the tag set in its constructor.
        CustomAdapter.CustomViewHolder viewHolder = (CustomAdapter.CustomViewHolder) itemView.getTag();
        //把列表中预置的PrepareView添加到控制器中，注意isDissociate此处只能为true, 请点进去看isDissociate的解释
        mController.addControlComponent(viewHolder.mPrepareView, true);
        Utils.removeViewFromParent(mVideoView);
        // The player goes in at index 0 so the prepare view and other row content stay drawn above
        // it.
        viewHolder.mPlayerContainer.addView(mVideoView, 0);

        //播放之前将VideoView添加到VideoViewManager以便在别的页面也能操作它
        VideoViewManager.instance().add(mVideoView, "list");

        // Set only after the player is attached, so a row that was not found is not treated as
        // playing.
        mCurPos = position;
        if (avObject.getString("show").equals("wv")) {
            //显示网页
            initWeb();
            MainActivity.mWebView.loadUrl(avObject.getString("url"));
        } else {
            // The direct path plays video_url right away; count is still 1 here, so the play count
            // is saved once and count then blocks repeat saves.
            mVideoView.setUrl(avObject.getString("video_url")); //设置视频地址
            mVideoView.start(); //开始播放，不调用则不自动播放
            if (count == 1) {
                updateVideo("", avObject.getLong("play_count") + 1, avObject.getObjectId());
            }

            count++;
        }
    }

    /**
     * 释放正在播放的视频
     */
    private void releaseVideoView() {
        mVideoView.release();
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mCurPos = -1;
    }

    /**
     * JS调用android的方法
     */
    public final class InJavaScriptLocalObj {
        String videoUrl = "";

        /**
         * Receives the full page HTML, picks a regex by the record's source, takes the first
         * capture and builds the address to play.
         */
        @JavascriptInterface
        public void showSource(String html) {
            String pattern = "";
            if (avObject.getString("source").equals("西瓜视频"))
                pattern = "\"video_id\":\"(.*?)\"";
            else if (avObject.getString("source").equals("哔哩哔哩"))
                pattern = "readyVideoUrl: '(.*?)',";

            System.out.println("====>html=" + html);
            String ret = DealStrSub.getSubUtilSimple(html, pattern);
            // A null, empty or unchanged capture is ignored, so nothing is posted or saved.
            if (ret != null && !ret.isEmpty() && !vid.equals(ret)) {
                if (avObject.getString("source").equals("西瓜视频")) {
                    // For the first named source the captured id is put into a playback request
                    // address; that address is saved back with show set to "link", so later taps
                    // play it directly.
                    videoUrl = "http://api.huoshan.com/hotsoon/item/video/_playback/?video_id=" + ret + "&line=0&app_id=13";
                    if (count == 1) {
                        updateVideo(videoUrl, avObject.getLong("play_count") + 1, avObject.getObjectId());
                    }

                    count++;
                } else if (avObject.getString("source").equals("哔哩哔哩")) {
                    // For the second named source the capture is a scheme-relative address, so
                    // "http:" is put in front; only the play count is saved, not the address.
                    videoUrl = "http:" + ret;
                    if (count == 1) {
                        updateVideo("", avObject.getLong("play_count") + 1, avObject.getObjectId());
                    }

                    count++;
                }

                // Hands the address to the handler on the main thread, which sets it on the player
                // and starts it.
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();//创建Bundle对象以传递数据
                data.putString("videoUrl", videoUrl);//存入数据
                msg.setData(data);//将data的数据传入msg
                handler.sendMessage(msg);
                System.out.println("====>ret=" + ret);
            }
        }

        /**
         * Receives the single attribute value the injected script queried; only records of the
         * third named source use it, taking the value as the video address.
         */
        @JavascriptInterface
        public void showDescription(String html) {
            System.out.println("====>html=" + html);
            if (avObject.getString("source").equals("好看视频")) {
                if (html != null && !html.isEmpty()) {
                    videoUrl = html;
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();//创建Bundle对象以传递数据
                    data.putString("videoUrl", videoUrl);//存入数据
                    msg.setData(data);//将data的数据传入msg
                    handler.sendMessage(msg);
                    if (count == 1) {
                        // 去掉地址中的查询参数后保存
                        int queryIndex = videoUrl.indexOf("?");
                        // Strips the query before saving, so "clip.mp4?t=5" is stored as
                        // "clip.mp4"; the full address is still the one played.
                        updateVideo(queryIndex >= 0 ? videoUrl.substring(0, queryIndex) : videoUrl, avObject.getLong("play_count") + 1, avObject.getObjectId());
                    }

                    count++;
                }
            }
        }
    }

    /**
     * Saves play_count on the stored record by objectId without fetching it first. A non-empty
     * address also saves video_url and switches show to "link", so the next tap plays directly. An
     * empty address updates only the count.
     */
    private void updateVideo(String video_url, Long play_count, String objectId) {
        LCObject video = LCObject.createWithoutData("me_discovery", objectId);
        //更改以后不需要再save，直接执行saveInBackground即可
        if (!video_url.isEmpty()) {
            video.put("video_url", video_url);
            video.put("show", "link");
        }
        video.put("play_count", play_count);
        // The local copy is updated too, so a second play in this session counts up from the new
        // value.
        avObject.put("play_count", play_count);
        // The save runs in the background, and a failure is only printed, so the list keeps the
        // locally raised count either way.
        video.saveInBackground().subscribe(new Observer<LCObject>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(LCObject saved) {
            }

            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            public void onComplete() {
                System.out.println("finished");
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * safely drive the player with the address from the bridge.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String videoUrl = data.getString("videoUrl");
            mVideoView.setUrl(videoUrl); //设置视频地址
            mVideoView.start(); //开始播放，不调用则不自动播放
        }
    };

    /**
     * Shows records and express ads in one list; the two row types use different layouts but share
     * one holder class.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;
        private List<Object> mData;
        private Context mContext;
        private OnItemClickListener mOnItemClickListener;
        private OnItemChildClickListener mOnItemChildClickListener;

        public CustomAdapter(List data, Context context) {
            mData = data;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mData != null ? mData.size() : 0;
        }

        /**
         * Any element that is not a record is treated as an ad view.
         */
        @Override
        public int getItemViewType(int position) {
            if (mData != null) {
                Object item = mData.get(position);
                if (item instanceof LCObject) {
                    return TYPE_DATA;
                }

                return TYPE_AD;
            }

            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, int position) {

            // Record rows bind text, formatted play count and thumbnail, and store the position
            // the click handlers later report.
            if (getItemViewType(position) == TYPE_DATA) {
                LCObject obj = (LCObject) mData.get(position);
                holder.mTitle.setText(obj.getString("title"));
                holder.tvSource.setText(obj.getString("source"));
                holder.tvCategory.setText(obj.getString("category"));
                holder.tvType.setText(obj.getString("type"));

                holder.stvPlayCount.setText(ToolUtil.formatPlayCount(obj.getInt("play_count")));
                holder.stvTime.setText(obj.getString("time"));

                Glide.with(holder.mThumb.getContext())
                        .load(obj.getString("image_url"))
                        .apply(options)
                        .into(holder.mThumb);
                holder.mPosition = position;
            } else {
                // 广告类型
                final NativeExpressADView nativeAdData = (NativeExpressADView) mData.get(position);
                // Skips rebinding when this holder already shows the same ad, so the ad is not
                // torn down and rendered again.
                if (holder.container.getChildCount() > 0
                        && holder.container.getChildAt(0) == nativeAdData) {
                    return;
                }

                if (holder.container.getChildCount() > 0) {
                    holder.container.removeAllViews();
                }

                // 广告view的父view若非空，必须先移除parent中的view，再add到目标容器中去
                if (nativeAdData.getParent() != null) {
                    ((ViewGroup) nativeAdData.getParent()).removeView(nativeAdData);
                }

                holder.container.addView(nativeAdData);
                // The ad displays only after render is called.
                nativeAdData.render(); // 调用render方法后sdk才会开始展示广告

            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout;

            // The view type decides the layout: a video item for records, an ad container for ads.
            if (viewType == TYPE_DATA) {
                layout = R.layout.item_dis_video;
            } else {
                layout = R.layout.item_express_ad;
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new CustomViewHolder(view);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
            this.mOnItemChildClickListener = onItemChildClickListener;
        }

        public void addData(List<LCObject> data) {
            int start = mData.size();
            mData.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }

        /**
         * Removes the ad at index and refreshes the rows, so holders bound to later positions pick
         * up their new indices.
         */
        public void removeADView(int index, NativeExpressADView adView) {
            mData.remove(index);
            // 使用notifyItemRemoved()，
            // 然后调用notifyItemRangeChanged进行刷新，
            // 根据广告的位置刷新后面的view的索引，以免索引错乱
            notifyItemRemoved(index);
            notifyItemRangeChanged(0, mData.size() - 1); // 删除广告后通知数据变更

        }

        /**
         * Holds the views for both row types; lookups that are missing from the inflated layout
         * stay null, so each use checks first.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public FrameLayout mPlayerContainer;
            public PrepareView mPrepareView;
            public ImageView mThumb;
            public TextView mTitle;
            public int mPosition;
            public TextView tvSource, tvType, tvCategory;
            public SuperTextView stvPlayCount, stvTime, stvShare;
            public ViewGroup container;

            public CustomViewHolder(View itemView) {
                super(itemView);
                mPlayerContainer = itemView.findViewById(R.id.player_container);
                mTitle = itemView.findViewById(R.id.tv_title);
                mPrepareView = itemView.findViewById(R.id.prepare_view);
                // Ad rows have no prepare view, so the thumbnail lookup runs only for record rows.
                if (mPrepareView != null) {
                    mThumb = mPrepareView.findViewById(R.id.thumb);
                }
                tvSource = itemView.findViewById(R.id.tvSource);
                tvType = itemView.findViewById(R.id.tvType);
                tvCategory = itemView.findViewById(R.id.tvCategory);
                stvPlayCount = itemView.findViewById(R.id.stvPlayCount);
                stvTime = itemView.findViewById(R.id.stvTime);
                stvShare = itemView.findViewById(R.id.stvShare);
                if (stvShare != null)
                    stvShare.setOnClickListener(this);
                container = itemView.findViewById(R.id.express_ad_container);

                if (mOnItemChildClickListener != null) {
                    if (mPlayerContainer != null) {
                        mPlayerContainer.setOnClickListener(this);
                    }

                }

                if (mOnItemClickListener != null) {
                    itemView.setOnClickListener(this);
                }
                // The tag lets startPlay get from a row view found by the layout manager back to
                // this holder.
                itemView.setTag(this);
            }

            /**
             * Routes player-area taps to the child listener and share-button taps to the item
             * listener, both with the bound position.
             */
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.player_container) {
                    if (mOnItemChildClickListener != null) {
                        mOnItemChildClickListener.onItemChildClick(mPosition, v);
                    }
                } else {
                    if (mOnItemClickListener != null && v.getId() == R.id.stvShare) {
                        mOnItemClickListener.onItemInnerClick("", mPosition);
                    }
                }
            }
        }
    }

    /**
     * On leaving the screen, destroys every list entry that is a TTNativeExpressAd.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出页面销毁所有的广告资源
        if (mList != null) {
            for (Object object : mList) {
                if (object != null && object instanceof TTNativeExpressAd) {
                    ((TTNativeExpressAd) object).destroy();
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_type_aty;
    }
}
