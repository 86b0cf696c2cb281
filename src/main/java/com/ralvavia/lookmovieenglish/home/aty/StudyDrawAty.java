/*
 * Shows study clips from the shared Globle.objects list as a vertical, one-page-per-screen feed,
 * and splices rendered draw-style express ads into that same list. init attaches a
 * ViewPagerLayoutManager and a DrawAdapter to Globle.objects, reads the launch extras and sets
 * adCount. getData and initListener rely on init having run first: getData asks for ads only when
 * adCount is positive, and initListener uses the layout manager that init creates. All pages share
 * one VideoView. Tapping a page's player container moves the player into that page and starts its
 * clip, and mCurPos records which position owns the player until it is released.
 */
package com.ralvavia.lookmovieenglish.home.aty;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.coorchice.library.SuperTextView;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.ad.CodeIds;
import com.ralvavia.lookmovieenglish.ad.TTAdManagerHolder;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.inter.OnItemChildClickListener;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.BlurTransformation;
import com.ralvavia.lookmovieenglish.utils.Globle;
import com.ralvavia.lookmovieenglish.utils.NetworkUtils;
import com.ralvavia.lookmovieenglish.utils.StatusBarHelper;
import com.ralvavia.lookmovieenglish.utils.TToast;
import com.ralvavia.lookmovieenglish.utils.UIUtils;
import com.ralvavia.lookmovieenglish.utils.Utils;

import java.util.List;

public class StudyDrawAty extends BaseActivity implements OnItemChildClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Context mContext = this;
    private DrawAdapter drawAdapter;
    /**
     * Replaced in startPlay by the entry being played, so after the first tap it holds the current
     * clip's fields.
     */
    private LCObject avObject = new LCObject();

    private String tags;
    private LCObject object;
    /**
     * Read from the "pos" extra, with 0 when the extra is absent.
     */
    private int currPos = 0;
    private VideoView mVideoView;
    private StandardVideoController mController;
    private TitleView mTitleView;
    /**
     * Upper limit on how many rendered ads are spliced in: one per four list entries, set in init
     * with integer division. For example, 10 entries give 2 ads, and 3 entries give 0, in which
     * case getData makes no ad request.
     */
    private int adCount = 0;
    private TTAdNative mTTAdNative;
    /**
     * Counts every render success, including those past adCount, so later successes are dropped
     * rather than inserted.
     */
    private int adLoadedCount = 0;
    /**
     * Position whose container currently holds the shared player, or -1 when no page owns it;
     * mLastPos keeps the previous owner after the player goes idle.
     */
    private int mCurPos = -1;
    private int mLastPos = -1;
    private int count = 1;
    private CompleteView mCompleteView;
    private ErrorView mErrorView;
    private String source;
    private ViewPagerLayoutManager mLayoutManager;

    @Override
    public void initView() {
        //标题栏
        StatusBarHelper.setTranslucent(this);
        StatusBarHelper.statusBarDarkMode(this, 1);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        // Placeholder and error images used by loadCover while a thumbnail loads or when it fails.
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading);
    }


    @Override
    public void init() {

        // Without a network the method returns before any layout manager or adapter is set;
        // getData and initListener make the same check, so they never touch the still-null
        // mLayoutManager.
        if (NetworkUtils.getNetworkType(this) == NetworkUtils.NetworkType.NONE) {
            return;
        }

        initVideoView();
        mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);//布局管理器

        //设置recycleview的layoutManager
        recyclerView.setLayoutManager(mLayoutManager);
        // When a page scrolls away, the player is released only if that page's container holds the
        // shared player as its first child (startPlay inserts it at index 0). Fullscreen playback
        // is left running.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                FrameLayout frameLayout = view.findViewById(R.id.player_container);
                if (frameLayout == null) return;
                View v = frameLayout.getChildAt(0);
                if (v != null && v == mVideoView) {
                    if (!mVideoView.isFullScreen()) {
                        releaseVideoView();
                    }
                }
            }
        });
        // The adapter keeps a reference to Globle.objects itself, so ads added to that list later
        // appear once notifyDataSetChanged runs.
        drawAdapter = new DrawAdapter(Globle.objects);
        drawAdapter.setOnItemChildClickListener(StudyDrawAty.this);
        drawAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemClick(int position) {

            }

            // Only LCObject entries react. "word" opens WordAty with the clip title, "dialog"
            // opens DialogAty with title, source, lrc_url and mp3, and any other type string is
            // ignored.
            @Override
            public void onItemInnerClick(String type, int position) {
                if (Globle.objects.get(position) instanceof LCObject) {
                    LCObject avObject = (LCObject) Globle.objects.get(position);
                    switch (type) {
                        case "word":
                            Intent intent = new Intent(StudyDrawAty.this, WordAty.class);
                            intent.putExtra("title", avObject.getString("title"));
                            startActivity(intent);
                            break;
                        case "dialog":
                            Intent dialogIntent = new Intent(StudyDrawAty.this, DialogAty.class);
                            dialogIntent.putExtra("title", avObject.getString("title"));
                            dialogIntent.putExtra("source", source);
                            dialogIntent.putExtra("lrc_url", avObject.getString("lrc_url"));
                            dialogIntent.putExtra("mp3", avObject.getString("mp3"));
                            startActivity(dialogIntent);
                            break;
                    }
                }

            }
        });
        recyclerView.setAdapter(drawAdapter);
        // Computed from the list before any ad is added, so inserted ads never raise the limit.
        adCount = Globle.objects.size() / 4;
        object = LCObject.parseLCObject(getIntent().getStringExtra("obj"));
        source = getIntent().getStringExtra("source");
        tags = getIntent().getStringExtra("tags");
        currPos = getIntent().getIntExtra("pos", 0);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // loadExpressDrawNativeAd uses this instance, so ads can only be requested after init has
        // reached this line.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    /**
     * Builds the single player and its controller once; startPlay moves the same instance between
     * pages instead of creating one per page.
     */
    private void initVideoView() {
        mVideoView = new VideoView(mContext);
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                //监听VideoViewManager释放，重置状态
                if (playState == VideoView.STATE_IDLE) {
                    Utils.removeViewFromParent(mVideoView);
                    mLastPos = mCurPos;
                    mCurPos = -1;
                }
            }
        });
        mController = new StandardVideoController(mContext);
        mErrorView = new ErrorView(mContext);
        mController.addControlComponent(mErrorView);
        mCompleteView = new CompleteView(mContext);
        mController.addControlComponent(mCompleteView);
        mTitleView = new TitleView(mContext);
        mController.addControlComponent(mTitleView);
        mController.addControlComponent(new VodControlView(mContext));
        mController.addControlComponent(new GestureView(mContext));
        // Keeps the controller from reacting to device rotation; releaseVideoView is where this
        // screen forces portrait.
        mController.setEnableOrientation(false);
        mVideoView.setVideoController(mController);
    }


    /**
     * Requests up to three draw express ads sized to the full screen in dp, then renders each one.
     * Only the render-success callback adds an ad to the feed.
     */
    private void loadExpressDrawNativeAd() {
        //step4:创建feed广告请求类型参数AdSlot,具体参数含义参考文档
        float expressViewWidth = UIUtils.getScreenWidthDp(this);
        float expressViewHeight = UIUtils.getScreenHeightDp(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CodeIds.Interstitial_Code_Id)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(3)
                .build();
        //step5:请求广告
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result shows a toast and adds nothing, so the feed stays
                // data-only.
                if (ads == null || ads.isEmpty()) {
                    TToast.show(StudyDrawAty.this, " ad is null!");
                    return;
                }
                for (TTNativeExpressAd ad : ads) {
                    ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                        @Override
                        public void onVideoLoad() {
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                        }

                        @Override
                        public void onVideoAdStartPlay() {
                        }

                        @Override
                        public void onVideoAdPaused() {
                        }

                        @Override
                        public void onVideoAdContinuePlay() {
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                        }

                        @Override
                        public void onVideoAdComplete() {
                        }

                        @Override
                        public void onClickRetry() {
                            Log.d("drawss", "onClickRetry!");
                        }
                    });

                    ad.setCanInterruptVideoPlay(true);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // The counter is incremented before the limit check. With adCount 2,
                            // the third success makes it 3 > 2 and returns without inserting.
                            adLoadedCount++;
                            if (adLoadedCount > adCount) return;
                            if (ad == null) {
                                return;
                            }
                            // The indices leave four data entries before each ad: the first ad at
                            // 4 shifts the old item 4 to 5, so 5–8 are data, the second ad goes to
                            // 9, 10–13 are data and a third goes to 14. Render order, not request
                            // order, decides which ad takes which slot.
                            if (adLoadedCount == 1) {
                                Globle.objects.add(4, ad);
                            } else if (adLoadedCount == 2) {
                                Globle.objects.add(9, ad);
                            } else if (adLoadedCount >= 3) {
                                Globle.objects.add(14, ad);
                            }
                            // A full refresh is used because every position after the insertion
                            // point shifts by one.
                            drawAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }
                    });
                    ad.render();
                }
            }
        });
    }

    /**
     * Setting the placeholder before the Glide request keeps a recycled page from briefly showing
     * the previous clip's image.
     */
    private void loadCover(ImageView imageView, String url) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.img_loading);
        Glide.with(this)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_draw_aty;
    }

    /////////////////////adapter内部类///////////////////////////
    class DrawAdapter extends RecyclerView.Adapter<DrawAdapter.ViewHolder> {
        /**
         * View types chosen from each entry's class in getItemViewType: LCObject entries are data
         * pages and everything else is an ad page.
         */
        static final int TYPE_AD = 1;
        static final int TYPE_DATA = 0;
        List<Object> datas;
        private OnItemClickListener mClickListener;
        private OnItemChildClickListener mOnItemChildClickListener;

        public DrawAdapter(List<Object> mData) {
            datas = mData;
        }

        /**
         * Inflates the ad layout or the clip layout by view type; both use the same ViewHolder
         * class.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_AD:
                    View adItemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_ad_draw_express, parent, false);
                    viewHolder = new StudyDrawAty.DrawAdapter.ViewHolder(adItemView, mClickListener);
                    break;
                case TYPE_DATA:
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_view_pager, parent, false);
                    // The player container height is 0.56 of the screen width, for example 1080 px
                    // × 0.56 = 604.8, truncated to 604 px, which is roughly a 16:9 frame.
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    View playerContainer = view.findViewById(R.id.player_container);
                    ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
                    params.height = (int) (screenWidth * 0.56);
                    viewHolder = new StudyDrawAty.DrawAdapter.ViewHolder(view, mClickListener);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The type is taken from the item's class, so an inserted TTNativeExpressAd gets
            // TYPE_AD and an LCObject gets TYPE_DATA.
            int type = getItemViewType(position);
            View adView = new View(mContext);
            if (datas != null) {
                Object itemData = datas.get(position);
                switch (type) {
                    case StudyDrawAty.DrawAdapter.TYPE_DATA:
                        LCObject avObject = (LCObject) itemData;

                        holder.tvCourseTitle.setText(avObject.getString("title"));
                        holder.tvMovieTitle.setText(avObject.getString("movie_title"));
                        // Every page shows the same tags string, taken from the launch intent
                        // rather than from the entry.
                        holder.tvTags.setText(tags);
                        // The background is a blurred copy of the same image_url that loadCover
                        // puts in the thumbnail.
                        Glide.with(StudyDrawAty.this).load(avObject.getString("image_url")).apply(
                                RequestOptions.bitmapTransform(new BlurTransformation(StudyDrawAty.this, 25, 38)))
                                .into(holder.ivBackground);
                        loadCover(holder.mThumb, avObject.getString("image_url"));
                        break;
                    case StudyDrawAty.DrawAdapter.TYPE_AD:
                        // The container of a recycled holder may still hold an earlier ad view, so
                        // it is cleared before the current ad's view is added.
                        if (itemData != null) {
                            ((ViewGroup) holder.iv_listitem_express).removeAllViews();
                            View expressAdView = ((TTNativeExpressAd) itemData).getExpressAdView();
                            ((ViewGroup) holder.iv_listitem_express).addView(expressAdView);
                        }
                        break;
                }
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mClickListener = listener;
        }

        public void setOnItemChildClickListener(OnItemChildClickListener listener) {
            this.mOnItemChildClickListener = listener;
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * A null list falls back to the default type 0, which equals TYPE_DATA.
         */
        @Override
        public int getItemViewType(int position) {
            Log.d(TAG, "getItemViewType--" + position);
            if (datas != null) {
                Object element = datas.get(position);
                if (element instanceof LCObject) {
                    return TYPE_DATA;
                } else {
                    return TYPE_AD;
                }

            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public void onViewAttachedToWindow(DrawAdapter.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }


        /**
         * One holder serves both layouts. findViewById returns null for views missing from the
         * inflated layout, which is why the button and prepare-view lookups are null-checked.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView mTitle;
            public ImageView mThumb;
            public FrameLayout mPlayerContainer;
            public PrepareView mPrepareView;

            ImageView ivBackground;
            TextView tvCourseTitle;
            TextView tvMovieTitle;
            TextView tvTags;
            RelativeLayout rlLayout;
            RelativeLayout rlTop;
            LinearLayout llBottom;
            SuperTextView stvWord;
            SuperTextView stvDialog;
            View bottomLine;
            FrameLayout iv_listitem_express;

            private OnItemClickListener mListener;

            public ViewHolder(View itemView, OnItemClickListener listener) {
                super(itemView);
                mListener = listener;
                rlLayout = itemView.findViewById(R.id.rlLayout);
                iv_listitem_express = itemView.findViewById(R.id.iv_listitem_express);
                ivBackground = itemView.findViewById(R.id.ivBackground);
                rlTop = itemView.findViewById(R.id.rlTop);
                tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
                tvMovieTitle = itemView.findViewById(R.id.tvMovieTitle);
                tvTags = itemView.findViewById(R.id.tvTags);
                stvWord = itemView.findViewById(R.id.stvWord);
                if (stvWord != null) stvWord.setOnClickListener(this);
                stvDialog = itemView.findViewById(R.id.stvDialog);
                if (stvDialog != null) stvDialog.setOnClickListener(this);
                bottomLine = itemView.findViewById(R.id.bottomLine);
                llBottom = itemView.findViewById(R.id.llBottom);

                mPlayerContainer = itemView.findViewById(R.id.player_container);
                mPrepareView = itemView.findViewById(R.id.prepare_view);
                if (mPrepareView != null) {
                    mThumb = mPrepareView.findViewById(R.id.thumb);
                    // Set only on pages that have a prepare view, so mThumb stays null for ad
                    // pages.
                    mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Container clicks are wired only if the child-click listener was set before the
                // holder was created; init sets it before setAdapter, so clip pages get it.
                if (mOnItemChildClickListener != null && mPlayerContainer != null) {
                    mPlayerContainer.setOnClickListener(this);
                }
                // The tag lets startPlay get this holder back from the view that the layout
                // manager finds at a position.
                itemView.setTag(this);
            }

            @Override
            public void onClick(View v) {
                // A container tap goes to the activity's onItemChildClick to start playback; the
                // word and dialog buttons go to the item listener with a type string.
                int id = v.getId();
                if (id == R.id.player_container) {
                    if (mOnItemChildClickListener != null) {
                        mOnItemChildClickListener.onItemChildClick(getPosition(), v);
                    }
                } else if (id == R.id.stvWord) {
                    mListener.onItemInnerClick("word", getPosition());
                } else if (id == R.id.stvDialog) {
                    mListener.onItemInnerClick("dialog", getPosition());
                }
            }
        }
    }

    /**
     * Asks for ads only when init has computed at least one ad slot and a network is available.
     */
    @Override
    public void getData() {
        if (NetworkUtils.getNetworkType(this) == NetworkUtils.NetworkType.NONE) {
            return;
        }

        if (adCount > 0)
            loadExpressDrawNativeAd();
    }

    @Override
    public void initListener() {
        if (NetworkUtils.getNetworkType(this) == NetworkUtils.NetworkType.NONE) {
            return;
        }
        // The page callbacks only log and check the entry type; reaching the last page shows a
        // toast.
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                    onLayoutComplete();
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e(TAG, "释放位置:" + position + " 下一页:" + isNext);
                boolean isObj = Globle.objects.get(position) instanceof LCObject;
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Log.e(TAG, "选中位置:" + position + "  是否是滑动到底部:" + isBottom);
                if (isBottom) {
                    TToast.show(StudyDrawAty.this, "我是有底线的!");
                }

                boolean isObj = Globle.objects.get(position) instanceof LCObject;
                if (!isObj) return;
            }

            private void onLayoutComplete() {
                boolean isObj = Globle.objects.get(0) instanceof LCObject;
                if (!isObj) return;
            }
        });
    }

    /**
     * Frees the shared player when the screen is destroyed, whether or not a page still holds it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    /**
     * Stops the player, leaves fullscreen if needed, restores portrait orientation and clears
     * mCurPos so the next tap on any page starts fresh.
     */
    private void releaseVideoView() {
        mVideoView.release();
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mCurPos = -1;
    }

    /**
     * The tapped page's prepare view is put into the preparing state before startPlay attaches the
     * player.
     */
    @Override
    public void onItemChildClick(int position, View childView) {
        PrepareView prepareView = childView.findViewById(R.id.prepare_view);
        prepareView.onPlayStateChanged(VideoView.STATE_PREPARING);
        startPlay(position);
    }

    /**
     * A tap on the page that already owns the player is ignored. Otherwise the previous owner is
     * released, the shared player is moved into this page's container, registered with
     * VideoViewManager under "list", and started with the entry's media_url.
     */
    protected void startPlay(int position) {
        count = 1;
        if (mCurPos == position) return;
        if (mCurPos != -1) {
            releaseVideoView();
        }
        // The position must hold an LCObject. Ad entries are a different type, and this cast only
        // holds for data items.
        avObject = (LCObject) Globle.objects.get(position);
        mTitleView.setTitle(avObject.getString("title"));
        View itemView = mLayoutManager.findViewByPosition(position);
        // If the page is not laid out, the method returns before mCurPos changes, so a later tap
        // can retry.
        if (itemView == null) return;
        StudyDrawAty.DrawAdapter.ViewHolder viewHolder = (StudyDrawAty.DrawAdapter.ViewHolder) itemView.getTag();
        //把列表中预置的PrepareView添加到控制器中，注意isPrivate此处只能为true。
        mController.addControlComponent(viewHolder.mPrepareView, true);
        Utils.removeViewFromParent(mVideoView);

        // Index 0 places the player beneath the container's other children and matches the
        // first-child check in the detach listener.
        viewHolder.mPlayerContainer.addView(mVideoView, 0);

        //播放之前将VideoView添加到VideoViewManager以便在别的页面也能操作它
        VideoViewManager.instance().add(mVideoView, "list");


        // Recorded before start so the detach and idle handlers can tell which page owns the
        // player.
        mCurPos = position;
        mVideoView.setUrl(avObject.getString("media_url")); //设置视频地址
        mVideoView.start(); //开始播放
    }

    /**
     * visible is false only for STATE_PREPARING; the method logs the flag and changes no view.
     */
    private void changeUIVisibility(final StudyDrawAty.DrawAdapter.ViewHolder viewHolder, int playState) {
        boolean visible = playState != VideoView.STATE_PREPARING;
        Log.d(TAG,"是否展示："+"visibilable="+visible);
    }
}
