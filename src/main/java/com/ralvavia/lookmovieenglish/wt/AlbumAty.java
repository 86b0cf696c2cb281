/*
 * Shows one audio album: a header with cover, title and counts above a paged list of its tracks
 * fetched through the Ximalaya open SDK. The album arrives as a Parcelable extra; if that extra is
 * absent, the header is filled from plain string extras and the list stays empty, because there is
 * no album id to ask tracks for. init builds the header and the list, then calls autoRefresh. The
 * refresh and load-more listeners set FLAG and page and call getData, whose callback appends to
 * mList, which the adapter reads directly. Tapping a row or the global play button can copy the
 * album and list into the shared Globle fields before opening PlayAty. init relies on views and
 * options set in initView, and initListener on the adapter made in init.
 */
package com.ralvavia.lookmovieenglish.wt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavia.lookmovieenglish.app.AppApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.coorchice.library.SuperTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.ad.AdHelper;
import com.ralvavia.lookmovieenglish.ad.CodeIds;
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.dao.FavoriteDao;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.ralvavia.lookmovieenglish.utils.Globle;
import com.ralvavia.lookmovieenglish.utils.RecycleViewDivider;
import com.ralvavia.lookmovieenglish.utils.StatusBarHelper;
import com.ralvavia.lookmovieenglish.utils.ToolUtil;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own app bar offset listener, interstitial ad listener and ad video listener; of
 * the ad callbacks only onADReceive and onRenderSuccess act on the ad, and the rest only log.
 */
public class AlbumAty extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, UnifiedInterstitialADListener , UnifiedInterstitialMediaListener {
    private ImageView ivCover;
    private TextView tvTitle,tvSource;
    private SuperTextView stvPlayCount,stvTrackCount,stvGlobalPlay;
    private RequestOptions options;
    private RecyclerView recyclerView;
    private CustomAdapter myadapter;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout toolbarLayout;
    private Toolbar toolbar;
    private RefreshLayout refreshLayout;
    private XmPlayerManager xmPlayerManager;
    /**
     * Gates the row highlight: a row tap sets it and every refresh clears it, so a reloaded list
     * shows no highlight even while thisPosition is set.
     */
    private boolean isClicked=false;
    private String en_title;
    /**
     * The single list the adapter reads and getData appends to; a row tap or the global play
     * button can hand this same object to Globle.mList.
     */
    private  List<Track> mList = new ArrayList<>();
    private TrackList mTrackHotList = null;//音乐详情列表
    private Album album;
    /**
     * page and pageSize go into each request as page and count; with 20 per page, page 3 asks for
     * tracks 41 to 60.
     */
    private int pageSize = 20;
    private int page = 1;
    private int total = 0;
    /**
     * Records which gesture started the pending request, "R" for refresh and "L" for load-more, so
     * the callback in getData stops the matching indicator.
     */
    private String FLAG = "R";
    private FavoriteDao favoriteDao;
    private boolean isSaved = false;
    private UnifiedInterstitialAD interstitialAD;
    private static final int noCrashNotifation = 10000;
    @Override
    public void initView() {
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.colorAccent));
        //设置状态栏黑色字体
        StatusBarHelper.statusBarDarkMode(this, 3);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        toolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.tran));
        toolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        ivCover = findViewById(R.id.ivCover);
        tvTitle=findViewById(R.id.tvTitle);
        tvSource=findViewById(R.id.tvSource);
        stvPlayCount=findViewById(R.id.stvPlayCount);
        stvTrackCount=findViewById(R.id.stvTrackCount);
        // Shared by the cover and every row thumbnail, so it must exist before init and the
        // adapter's bind load images with it.
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)//加载成功之前占位图
                .transform(new GlideRoundTransform(this,4))
                .error(R.drawable.img_loading);//加载错误之后的错误图
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBar=findViewById(R.id.appbar);
        //获取屏幕px
        DisplayMetrics dm = AppApplication.getAppContext().getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        // Makes the cover square at a quarter of the screen width; for example, a 1080 px wide
        // screen gives a 270 by 270 cover.
        lp.height = lp.width = widthPixels/4;
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView=findViewById(R.id.recyclerView);
        stvGlobalPlay=findViewById(R.id.stvGlobalPlay);
        stvGlobalPlay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //以album.getId()来判断全局播放堆栈 是否与当前的文章一致
                if(album!=null&&Globle.album.getId()!=album.getId()){
                    // Only when a different album is held globally is the shared playlist replaced
                    // and reset to track 0; for the same album Globle.position is kept as it is.
                    // With no album, nothing is replaced and PlayAty opens with whatever Globle
                    // already holds.
                    Globle.mList=mList;
                    Globle.album=album;
                    Globle.position=0;
                }
                Intent intent = new Intent(AlbumAty.this,PlayAty.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void init() {
        favoriteDao= BaseApplication.dbManager.getDaoSession(AlbumAty.this).getFavoriteDao();
        xmPlayerManager = XmPlayerManager.getInstance(this);
        Intent intent = getIntent();
        // getParcelableExtra returns null when the extra is absent, which selects the
        // string-extras branch below.
        album=intent.getParcelableExtra("album");
        if(album==null){//说明album对象为空，接收的是json字符串
            en_title=intent.getStringExtra("en_title");
            Glide.with(AlbumAty.this)
                    .load(intent.getStringExtra("image_url"))
                    .apply(options)
                    .into(ivCover);
            // Missing string extras come back as null and are joined as the text "null"; the two
            // titles are joined with no separator between them.
            tvTitle.setText(intent.getStringExtra("cn_title")+en_title);
            stvPlayCount.setText(intent.getStringExtra("words_count"));
            stvTrackCount.setText(intent.getStringExtra("course_count")+"集");
            toolbar.setTitle(intent.getStringExtra("cn_title")+en_title);
            // There is no album id to ask tracks for, so the list is neither refreshed nor paged.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }else{
            Glide.with(AlbumAty.this)
                    .load(album.getCoverUrlLarge())
                    .apply(options)
                    .into(ivCover);
            tvTitle.setText(album.getAlbumTitle());
            stvPlayCount.setText(ToolUtil.formatPlayCount(album.getPlayCount()));
            stvTrackCount.setText(album.getIncludeTrackCount() +"集");

            toolbar.setTitle(album.getAlbumTitle());
        }

        // The adapter stores mList itself, so rows appended in getData appear after
        // notifyDataSetChanged without handing the data over again.
        myadapter=new CustomAdapter(mList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecycleViewDivider(AppApplication.getAppContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(myadapter);
        //设置 Header 为 MaterialHeader
        refreshLayout.setRefreshHeader(new MaterialHeader(AlbumAty.this));
        //设置 Footer 为 经典样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(AppApplication.getAppContext()));//实例化上拉加载图标
        // With an album, this fires the refresh listener, which resets to page 1 and makes the first
        // request. No separate initial getData call is needed.
        refreshLayout.autoRefresh();
        // The field is still null at this point, so getIAD only builds a new ad with this activity
        // as its listeners.
        interstitialAD = getIAD();
        //加载插屏广告
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAD.loadAD();
            }
        }, 3000);
    }
    /**
     * Builds the interstitial ad with this activity as both its ad listener and its video
     * listener, then applies the shared video options from AdHelper.
     */
    private UnifiedInterstitialAD getIAD() {
        if (interstitialAD != null) {
            interstitialAD.close();
            interstitialAD.destroy();
        }
        if (interstitialAD == null) {
            //标准插屏
            interstitialAD = new UnifiedInterstitialAD(AlbumAty.this, CodeIds.Interstitial_Code_Id, this);
            //设置监听器
            interstitialAD.setMediaListener(this);
        }
        // 设置视频选项
        interstitialAD.setVideoOption(AdHelper.getVideoOption());
        return interstitialAD;
    }
    /**
     * Asks for one page of the album's tracks in ascending order and appends the reply to mList.
     * It never clears the list, so a caller that wants a fresh list must clear it first, as
     * onRefresh does before asking for page 1. The reply arrives later through the callback.
     */
    @Override
    public void getData() {
        if(album==null) return;//字符串打开的页面没有专辑id，没有声音可取
        Map<String, String> map = new HashMap<String, String>();
        map.put("album_id", String.valueOf(album.getId()));
        map.put("sort","asc");
        map.put("page", String.valueOf(page));
        map.put("count", String.valueOf(pageSize));
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                //返回给recyclerview的新数据
                mList.addAll(trackList.getTracks());
                myadapter.notifyDataSetChanged();
                // The header spinner is stopped for a refresh and the footer for a load-more; FLAG
                // is read when the reply arrives, so it reflects the gesture started last.
                if(FLAG.equals("R")){
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishLoadMore();
                }
            }
            @Override
            public void onError(int code, String message) {
                // Failure stops the same indicator as failed, so the spinner never stays running;
                // a failed load-more goes back a page so the next one asks it again. No rows change.
                if(FLAG.equals("R")){
                    refreshLayout.finishRefresh(false);
                }else{
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
    }

    @Override
    public void initListener() {
        // A row tap highlights that row, points Globle at this album if another is held, sets
        // Globle.position to the tapped row and opens PlayAty.
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(android.view.View view, int position) {
                // The holder passes getPosition, which can be -1 when the holder has no bound
                // position, so such taps are ignored.
                if(position>=0){
                    isClicked=true;
                    myadapter.setThisPosition(position);
                    myadapter.notifyDataSetChanged();
                    Intent intent = new Intent(AlbumAty.this,PlayAty.class);
                    // Rows only exist after getData succeeded, which requires an album, so album
                    // is non-null here.
                    if(Globle.album.getId()!=album.getId()){
                        Globle.mList=mList;
                        Globle.album=album;
                    }
                    Globle.position=position;
                    startActivity(intent);
                }

            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemInnerClick(String title, int position) {

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // page is raised before the request; onError lowers it again on failure, so if
                // page 2 fails it goes back to 1 and the next pull asks for page 2 again.
                FLAG = "L";
                page++;
                getData();
                // getData replies asynchronously, so this redraw shows the list as it stands; the
                // new rows appear through the notify in onSuccess.
                myadapter.notifyDataSetChanged();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // When Globle.mList is the same object as mList, this also empties the shared
                // playlist; the playlist of another album is left alone.
                mList.clear();
                myadapter.notifyDataSetChanged();
                FLAG = "R";
                page = 1;
                // Clearing isClicked drops the row highlight for the reloaded list.
                isClicked=false;
                getData();
                myadapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_album_aty;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the bar is fully expanded and negative as it collapses. The
        // status bar fades in over the first half of the scroll range: with a range of 400 the
        // half is 200, and an offset of 100 gives (100 / 200) * 255 = 127.5, cast to alpha 127.
        // Past the half, alpha stays at 255 with the same fixed RGB color.
        int offset = Math.abs(verticalOffset);
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int halfTotalScrollRange = totalScrollRange/2;
        if(offset<=halfTotalScrollRange){
            // With a scroll range of 0 or 1 the half is 0, so offset 0 gives 0f / 0, which is NaN
            // and casts to alpha 0.
            int alpha = (int) ((float) offset / halfTotalScrollRange * 255f);
            StatusBarHelper.transparencyBar(this,Color.argb(alpha,0x42,0xb8,0x55));
        }else{
            StatusBarHelper.transparencyBar(this,Color.argb(255,0x42,0xb8,0x55));
        }
    }
    /**
     * Adapter over the shared track list; a row is highlighted when its position equals
     * thisPosition and isClicked is true.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        static final int TYPE_DATA = 0;//普通item

        static final int TYPE_AD = 1;//广告item

        private List<Object> mData;
        private OnItemClickListener mClickListener;
        /**
         * Set by a row tap and, in onResume, from Globle.position; it defaults to 0.
         */
        private int thisPosition;

        public int getThisPosition() {
            return thisPosition;
        }

        public void setThisPosition(int thisPosition) {
            this.thisPosition = thisPosition;
        }
        /**
         * The raw List parameter lets mList be stored as List<Object>, so every read of a row must
         * cast it to Track.
         */
        public CustomAdapter(List data) {
            this.mData = data;
        }

        @Override
        public int getItemCount() {
            if (mData!=null)
            return mData.size();
            return 0;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            // getItemViewType returns TYPE_DATA for every position, so this branch binds every
            // row.
            if(TYPE_AD!=getItemViewType(position)){
                holder.tv .setText(((Track) mData.get(position)).getTrackTitle());
                holder.stvPlayCount.setText(ToolUtil.formatPlayCount(((Track) mData.get(position)).getPlayCount()));
                holder.stvTimeCount.setText(ToolUtil.formatTotalTime(((Track) mData.get(position)).getDuration()));
                holder.stvDateCount.setText(ToolUtil.formatPublishDate((((Track) mData.get(position)).getCreatedAt())));
                Glide.with(AlbumAty.this)
                        .load(((Track) mData.get(position)).getCoverUrlSmall())
                        .apply(options)
                        .into(holder.imageView);
                // Both branches set the background because holders are recycled; without the else,
                // a reused holder would keep the highlight of an earlier row.
                if(position==getThisPosition()&&isClicked){
                    holder.rlMiddle.setBackgroundColor(getResources().getColor(R.color.opacity_9_green));
                }else{
                    holder.rlMiddle.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }


        }
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Because the view type is always TYPE_DATA, only item_track is inflated here.
            int layoutId=viewType == TYPE_AD ? R.layout.item_express_ad : R.layout.item_track;
            android.view.View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            // Each holder captures mClickListener when it is created, so setOnItemClickListener
            // must run before the first rows are made; a later change reaches only holders made
            // after it.
            return new CustomViewHolder(v,mClickListener);
        }
        /**
         * 点击View传值到Activity接口
         * @param listener
         */
        public void setOnItemClickListener(OnItemClickListener listener){
            this.mClickListener=listener;
        }
        public int getItemViewType(int position) {
            //每行都是数据
            return TYPE_DATA;
        }

        class CustomViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener{
            public FrameLayout flContainer;
            public ViewGroup container;
            private TextView tv;
            private ImageView imageView;
            private SuperTextView stvPlayCount,stvTimeCount,stvDateCount;
            private RelativeLayout rlMiddle;
            private OnItemClickListener mListener;
            public CustomViewHolder(android.view.View v,OnItemClickListener listener) {
                super(v);
                mListener=listener;
                // The whole row view is the click target, and taps go to the listener captured
                // above.
                v.setOnClickListener(this);
                flContainer=v.findViewById(R.id.flContainer);
                tv=v.findViewById(R.id.tvName);
                imageView = v.findViewById(R.id.imgBg);
                stvPlayCount=v.findViewById(R.id.stvPlayCount);
                stvTimeCount=v.findViewById(R.id.stvTimeCount);
                stvDateCount=v.findViewById(R.id.stvDateCount);
                rlMiddle = v.findViewById(R.id.rlMiddle);

            }

            @Override
            public void onClick(android.view.View v) {
                //回调接口传值
                mListener.onItemClick(v,getPosition());
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
            // Re-reads Globle.position so the highlight index follows the shared play position
            // when the screen returns, though the highlight still shows only while isClicked is
            // true. The global play button icon is then set from whether the player is playing
            // right now.
            myadapter.setThisPosition(Globle.position);//对象的当前位置 结合全局位置
            myadapter.notifyDataSetChanged();
            if(xmPlayerManager.isPlaying()){
                stvGlobalPlay.setDrawable(getResources().getDrawable(R.drawable.pause_globle));
            }else{
                stvGlobalPlay.setDrawable(getResources().getDrawable(R.drawable.play_globle));
            }
        super.onResume();
    }
    /**
     * 广告被成功加载的回调
     *
     */
    @Override
    public void onADReceive() {
        // Logs the ad's ECPM data, and when the custom dialog flag is set it installs the shared
        // download confirm listener on the loaded ad.
        Log.d(TAG,
                "onADReceive eCPMLevel = " + interstitialAD.getECPMLevel() + ", ECPM: " + interstitialAD.getECPM() + ", videoduration="
                        + interstitialAD.getVideoDuration());
        // 使用自定义下载确认对话框
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
            interstitialAD.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
        }

    }

    /**
     * 视频素材缓存成功，可在此回调后进行广告展示
     *
     */
    @Override
    public void onVideoCached() {
        Log.i(TAG, "onVideoCached");
    }

    /**
     * 广告加载失败，参数为具体的错误码
     *
     * @param adError 错误码对象
     */
    @Override
    public void onNoAD(AdError adError) {
        String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Log.i(TAG, "onNoAD:" + msg);
    }

    /**
     * 广告展开
     *
     */
    @Override
    public void onADOpened() {
        Log.i(TAG, "onADOpened");
    }

    /**
     * 广告曝光
     *
     */
    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    /**
     * 广告被点击
     *
     */
    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    /**
     * 广告离开应用，如调用系统浏览器
     *
     */
    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    /**
     * 插屏广告被关闭的回调
     *
     */
    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    /**
     * 插屏广告渲染成功，此回调后才可以展示广告。
     *
     */
    @Override
    public void onRenderSuccess() {
        Log.i(TAG, "onRenderSuccess，建议在此回调后再调用展示方法");
        // The ad is shown as a popup only while it is non-null and still valid; otherwise nothing
        // is shown.
        if (interstitialAD != null && interstitialAD.isValid()) {
            interstitialAD.showAsPopupWindow();
        }
    }

    /**
     * 广告渲染失败
     *
     */
    @Override
    public void onRenderFail() {
        Log.i(TAG, "onRenderFail");
    }

    // begin interstitialMediaListener回调
    /**
     * 视频初始化完成，完成后可确定视频时长
     *
     */
    @Override
    public void onVideoInit() {
        Log.i(TAG, "onVideoInit");
    }

    /**
     * 视频素材加载中的回调
     *
     */
    @Override
    public void onVideoLoading() {
        Log.i(TAG, "onVideoLoading");
    }

    /**
     * 视频素材加载完成，准备可以播放时的回调
     *
     */
    @Override
    public void onVideoReady(long duration) {
        Log.i(TAG, "onVideoReady, duration = " + duration);
    }

    /**
     * 视频播放开始
     *
     */
    @Override
    public void onVideoStart() {
        Log.i(TAG, "onVideoStart");
    }

    /**
     * 视频暂停
     *
     */
    @Override
    public void onVideoPause() {
        Log.i(TAG, "onVideoPause");
    }

    /**
     * 视频播放结束
     *
     */
    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
    }

    /**
     * 视频播放错误时的回调
     *
     */
    @Override
    public void onVideoError(AdError error) {
        Log.i(TAG, "onVideoError, code = " + error.getErrorCode() + ", msg = " + error.getErrorMsg());
    }

    /**
     * 点击视频进入之后的新页面打开时的回调
     *
     */
    @Override
    public void onVideoPageOpen() {
        Log.i(TAG, "onVideoPageOpen");
    }

    /**
     * 点击视频进入之后的新页面关闭时的回调
     *
     */
    @Override
    public void onVideoPageClose() {
        Log.i(TAG, "onVideoPageClose");
    }
}
