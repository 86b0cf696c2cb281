/*
 * Shows one tab's audio albums in a pull-to-refresh list, fetched a page at a time through the
 * audio SDK's CommonRequest, and splices a native express ad into each page that brings more than
 * three albums. The tab title decides the category and tag that getData sends. getData appends the
 * albums to mList, then either announces them at once or requests an ad. When it requests an ad,
 * the announcing is left to onADLoaded or onNoAD, which read the page's album count from
 * eachDataCount. The inner CustomAdapter holds the same list, so each row is either an Album or an
 * ad view, and closing an ad removes its row.
 */
package com.ralvavia.lookmovieenglish.wt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.coorchice.library.SuperTextView;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.ad.AdHelper;
import com.ralvavia.lookmovieenglish.ad.CodeIds;
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper;
import com.ralvavia.lookmovieenglish.base.BaseFragment;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.ralvavia.lookmovieenglish.utils.RecycleViewDivider;
import com.ralvavia.lookmovieenglish.utils.ToolUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment registers itself as the ad listener, so the results of each loadAD call come back
 * to the callbacks below on this same instance.
 */
public class AlbumFragment extends BaseFragment implements NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "AlbumFragment";
    private RecyclerView recyclerView;
    private CustomAdapter myadapter;
    /**
     * Rows in display order, Album objects and ad views mixed; CustomAdapter holds this same list,
     * so every change here has to be followed by a notify call on the adapter.
     */
    private ArrayList<Object> mList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private String mTitle;
    private Context mContext;
    /**
     * page starts at 1 and is sent as the request page; load-more increments it and a refresh
     * resets it to 1.
     */
    private int pageSize = 10, page = 1;
    private RequestOptions options;
    private int totalPage = 0;
    private SuperTextView stvPlay;
    private boolean isClicked = false;
    private String category_id = "38";//	String	专辑分类id
    private String tag_name = "影视";
    private NativeExpressAD mADManager;
    /**
     * One ad is requested for each page of albums that is large enough.
     */
    private final int AD_COUNT = 1;

    /**
     * Index of the first ad; each later ad goes 11 rows further on (10 albums plus the ad), as
     * worked out in onADLoaded.
     */
    private int FIRST_AD_POSITION = 3;
    private List<NativeExpressADView> mAdViewList = new ArrayList<>();
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<NativeExpressADView, Integer>();

    /**
     * eachDataCount is the number of albums the latest request added, left for the ad callbacks to
     * announce; adCount is the number of ads placed since the last refresh and sets where the next
     * ad goes.
     */
    private int eachDataCount=0,adCount=0;

    /**
     * Builds the fragment for one tab title; the title later decides the category and tag that
     * getData sends.
     */
    public static AlbumFragment getInstance(String title) {
        AlbumFragment fragment = new AlbumFragment();
        fragment.mTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        // A fragment the system recreates gets its title back from the arguments.
        if (mTitle == null) mTitle = getArguments().getString("title");
        mContext = getActivity();
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(getActivity(), 4)).error(R.drawable.img_loading);
        // The adapter is handed mList itself, so rows the fragment adds or removes are the rows it
        // shows.
        myadapter = new CustomAdapter(mList, getActivity());
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getPosition gives -1 when the holder has no position, for example while it is
                // being removed; the cast expects the clicked row to hold an Album.
                if (position >= 0) {
                    Intent intent = new Intent(mContext, AlbumAty.class);
                    intent.putExtra("album", (Album) mList.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemInnerClick(String msg, int position) {
            }

            @Override
            public void onItemClick(int position) {
            }
        });
        // onSuccess calls loadAD on mADManager, so the manager has to be built before any reply
        // arrives.
        initNativeExpressAD();
    }
    private void initNativeExpressAD() {
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT); // 消息流中用AUTO_HEIGHT
        mADManager = new NativeExpressAD(getActivity(), adSize, CodeIds.FLow_Code_Id, this); // 这里的Context必须为Activity
        VideoOption videoOption = AdHelper.getVideoOption();
        if (videoOption != null) {
            mADManager.setVideoOption(videoOption);
        }
    }
    @Override
    protected void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(myadapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // If the request fails, onError takes this increment back.
                page++;
                getData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears the rows and resets page and ad counters, so the ad index formula starts
                // again from 3.
                mList.clear();
                myadapter.notifyDataSetChanged();
                page = 1;
                FIRST_AD_POSITION = 3;
                isClicked=false;
                adCount=0;
                getData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    protected void lazyLoad() {
        // Starting the refresh runs the refresh listener, so the first load goes through the same
        // reset as a pull-down.
        refreshLayout.autoRefresh();
    }

    private void getData() {
        // Cleared here; onSuccess sets it to this page's album count before any ad callback reads
        // it.
        eachDataCount=0;
        // The albums of this page are inserted from the current size on.
        int oldPos = mList.size();
        // Maps the tab title to a category id and tag; a title that matches none keeps the
        // previous values, which start as 38 and 影视.
        if (mTitle.equals("影视")) {
            category_id = "38";
            tag_name = "影视";
        }
        if (mTitle.equals("音乐")) {
            category_id = "2";
            tag_name = "欧美";
        }
        if (mTitle.equals("娱乐")) {
            category_id = "38";
            tag_name = "影音娱乐";
        }
        if (mTitle.equals("演讲")) {
            category_id = "38";
            tag_name = "演讲";
        }
        if (mTitle.equals("脱口秀")) {
            category_id = "38";
            tag_name = "脱口秀";
        }
        if (mTitle.equals("儿童")) {
            category_id = "6";
            tag_name = "英语";
        }
        if (mTitle.equals("电影")) {
            category_id = "23";
            tag_name = "";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", category_id);
        // Category 23 is the only one requested without tag_name.
        if (!category_id.equals("23")){
            map.put("tag_name", tag_name);
        }

        map.put("calc_dimension", "1");
        // Together with count, asks for page number page holding up to pageSize albums.
        map.put("page", String.valueOf(page));
        map.put("count", String.valueOf(pageSize));
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                totalPage = totalPage + albumList.getTotalPage();
                // Albums are appended before any notify call; after 11 existing rows, a 10-album
                // page takes indexes 11 to 20.
                mList.addAll(albumList.getAlbums());
                eachDataCount = albumList.getAlbums().size(); //更新数据条数
                // With more than 3 albums an ad is requested, and onADLoaded or onNoAD later
                // announce the rows using eachDataCount; with 3 or fewer the rows are announced
                // here at oldPos and no ad is asked for.
                if (albumList.getAlbums().size()>3){  //数据多于3条
                    //加载广告数据
                    mADManager.loadAD(AD_COUNT);
                }else {
                    //只有数据、下拉刷新
                    myadapter.notifyItemRangeInserted(oldPos, eachDataCount);
                    // Both indicators are finished, because this path serves both the refresh and
                    // the load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(getTag(), code + "=====" + message);
                // A failed load-more goes back a page, so the next one asks it again.
                if (page > 1) page--;
                // Passing false marks the refresh or load as failed in the layout; no rows were
                // added, so nothing is announced.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);

            }
        });
    }
// region 广告回调
    @Override
    public void onNoAD(AdError error) {
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));

        // No ad was inserted, so the page's albums are the last eachDataCount rows; 21 rows after
        // a 10-album page start at 11.
        int oldDataPos = mList.size()-eachDataCount;
        // With no ad to insert, only the albums from the last page are announced as inserted, and
        // the loading indicators are stopped.
        myadapter.notifyItemRangeInserted(oldDataPos, eachDataCount);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        if (adList.size()>0) {
            // Each ad goes to 3 + 11 × adCount: with pageSize 10 the ads land at 3, 14 and 25, so
            // the ad is the fourth row of its page block. The index counts only the ads already
            // placed, and the map keeps the index each ad was put at.
            for (NativeExpressADView adView : adList) {
                // 广告在列表中每间隔10个条目展示，可以改成指定位置
                mList.add(FIRST_AD_POSITION + (pageSize * adCount) + (adCount), adView);
                mAdViewPositionMap.put(adView, FIRST_AD_POSITION + (pageSize * adCount) + (adCount));
                // Counted after use, so the next page's ad lands 11 rows later.
                adCount++;
                // Download confirmation is routed to the helper's listener only when the helper's
                // flag is on.
                if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
                    adView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                }
                // 2 为视频广告
                if (adView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    // Only video ads get the media listener below, which logs playback events.
                    adView.setMediaListener(mediaListener);
                }
                //更新数据：先是追加的专辑，再是插入的广告
                int notifyPos = mList.size()-eachDataCount-1;
                // notifyPos is where this page's albums begin: the size, less the page's albums,
                // less the one ad just added; 22 rows after page 2 gives 11. The albums are
                // announced first, then the ad at its actual index.
                myadapter.notifyItemRangeInserted(notifyPos, eachDataCount);
                myadapter.notifyItemInserted(mList.indexOf(adView));
            }
        }else {
            //更新数据
            int oldDataPos = mList.size()-eachDataCount;
            // An empty ad list is handled like onNoAD: only this page's albums, the last
            // eachDataCount rows, are announced.
            myadapter.notifyItemRangeInserted(oldDataPos, eachDataCount);
        }
        // Runs on both branches, so the indicator stops whether or not an ad was placed.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail: " + adView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess: " + adView.toString() + ", adInfo: " + AdHelper.getAdInfo(adView));
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure: " + adView.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked: " + adView.toString());
    }

    @Override
    public void onADClosed(final NativeExpressADView adView) {
        Log.i(TAG, "onADClosed: " + adView.toString());

        if (myadapter != null) {
            // The ad's current index: earlier removals and refreshes move it from where it was put.
            int removedPosition = mList.indexOf(adView);
            // removeADView takes the row out of the shared list and notifies its removal.
            myadapter.removeADView(removedPosition, adView);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases each ad view held in mAdViewList once the fragment is destroyed.
        if (mAdViewList != null) {
            for (NativeExpressADView view : mAdViewList) {
                view.destroy();
            }
        }
    }

    /**
     * Attached only to video ads in onADLoaded; each of its callbacks only logs the event or the
     * player's state.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            Log.i(TAG, "onVideoInit: " + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            Log.i(TAG, "onVideoLoading: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            Log.i(TAG, "onVideoCached: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long l) {
            Log.i(TAG, "onVideoReady: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            Log.i(TAG, "onVideoStart: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPause: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            Log.i(TAG, "onVideoComplete: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError adError) {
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
//    endregion 广告

    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {

        /**
         * A row holding an Album uses TYPE_DATA; any other row object is treated as an ad view and
         * uses TYPE_AD.
         */
        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;

        /**
         * The fragment's mList, held by reference.
         */
        private List<Object> mData;

        private OnItemClickListener mClickListener;
        private Context mContext;

        public CustomAdapter(List<Object> data, Context context) {
            this.mData = data;
            this.mContext = context;
        }

        /**
         * position has to be the ad's current index. After the removal, rows from 0 on are
         * notified as changed, so the holders that are still bound pick up their new positions.
         */
        public void removeADView(int position, NativeExpressADView adView) {
            mData.remove(position);
            notifyItemRemoved(position); // position为adView在当前列表中的位置
            notifyItemRangeChanged(0, mData.size() - 1);
        }

        /**
         * One holder class serves both layouts: fields whose ids are missing from the inflated
         * layout stay null, so album fields are used only for TYPE_DATA rows and container only
         * for TYPE_AD rows.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public FrameLayout flContainer;
            public ViewGroup container;
            private ImageView imageView;
            private TextView tvSource;
            private TextView tv;
            private TextView tvIntro;
            private OnItemClickListener mListener;
            private TextView tvPlayCount, tvTrackCount;


            public CustomViewHolder(View itemView, OnItemClickListener listener) {
                super(itemView);
                mListener = listener;
                itemView.setOnClickListener(this);
                flContainer = itemView.findViewById(R.id.flContainer);
                tv = itemView.findViewById(R.id.tv);
                tvPlayCount = itemView.findViewById(R.id.tvPlayCount);
                tvTrackCount = itemView.findViewById(R.id.tvTrackCount);
                imageView = itemView.findViewById(R.id.imgBg);
                tvSource = itemView.findViewById(R.id.tvSource);
                tvIntro = itemView.findViewById(R.id.tvIntro);
                container = itemView.findViewById(R.id.express_ad_container);

            }

            @Override
            public void onClick(View v) {
                // Passes the holder's position to the fragment's listener, which ignores negative
                // values.
                mListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The layout follows the view type that getItemViewType gives for the row.
            int layoutId = R.layout.item_ting;
            if (viewType == TYPE_AD) {
                 layoutId = R.layout.item_express_ad;
            }
            // Inflating with a null parent means the root's layout params are not resolved against
            // the RecyclerView.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(layoutId, null);
            return new CustomViewHolder(v, mClickListener);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder viewHolder, int position) {
            if (getItemViewType(position) == TYPE_DATA) {
                // Each album field is read from the row's Album; the track count is shown with the
                // suffix 集.
                viewHolder.tv.setText(((Album) mData.get(position)).getAlbumTitle());
                viewHolder.tvIntro.setText(((Album) mData.get(position)).getAlbumIntro());
                viewHolder.tvPlayCount.setText(ToolUtil.formatPlayCount(((Album) mData.get(position)).getPlayCount()));
                viewHolder.tvTrackCount.setText(((Album) mData.get(position)).getIncludeTrackCount() + "集");
                // The cover loads with the placeholder, error image and rounded corners set up in
                // init.
                Glide.with(AlbumFragment.this.getActivity()).load(((Album) mData.get(position)).getCoverUrlLarge()).apply(options).into(viewHolder.imageView);
            } else {
                // An ad view can sit in one parent only. If it is already this holder's first
                // child, binding stops; otherwise the holder's old ad and the view's old parent
                // are cleared first, since addView throws when the view already has a parent.
                NativeExpressADView adView = (NativeExpressADView) mData.get(position);
                // 可能存在重用问题，先remove所有View
                if (viewHolder.container.getChildCount() > 0 && viewHolder.container.getChildAt(0) == adView) {
                    return;
                }
                if (viewHolder.container.getChildCount() > 0) {
                    viewHolder.container.removeAllViews();
                }
                // 先从原来的parent中移除adView
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                //把原生广告View添加到广告容器中并渲染
                viewHolder.container.addView(adView);
                // render runs each time the view is attached to a new container, but not when it
                // was already in this holder.
                adView.render();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mData != null) {
                // Any object that is not an Album counts as an ad.
                if (mData.get(position) instanceof Album) {
                    return TYPE_DATA;
                } else {
                    return TYPE_AD;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            if (mData != null) return mData.size();
            return 0;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mClickListener = listener;
        }
    }


}
