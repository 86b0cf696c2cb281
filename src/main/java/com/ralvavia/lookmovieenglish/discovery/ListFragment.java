/*
 * Shows a pull-to-refresh feed of video records from a LeanCloud class, filtered by the tab title
 * given at creation, with native express ads placed among the rows and one shared VideoView that
 * plays inside whichever row is tapped. On first visible load it counts the matching records.
 * After that, each refresh or load-more fetches a random page of pageSize rows and appends it to
 * mList, and it asks for an ad when the page has more than three rows; the ad callbacks then
 * notify the adapter and close the spinners. A tapped row either plays a stored video URL or loads
 * the record's page in the activity's shared WebView, where injected scripts pass the page back
 * through a bridge that extracts a stream URL and posts it to a Handler. mCurPos and mLastPos
 * track the playing row so the player can be released when that row scrolls away or the fragment
 * pauses, and restarted on resume.
 */
package com.ralvavia.lookmovieenglish.discovery;

import android.content.Context;
import android.content.Intent;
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
import com.ralvavia.lookmovieenglish.base.BaseFragment;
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
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own listener twice: the adapter reports player-container taps through
 * onItemChildClick, and the ad manager reports load and lifecycle events through the
 * NativeExpressAD callbacks below.
 */
public class ListFragment extends BaseFragment implements OnItemChildClickListener, NativeExpressAD.NativeExpressADListener {

    private final static String TAG = "ListFragment";
    private Context mContext;
    private Random random;
    private StandardVideoController mController;
    private ErrorView mErrorView;
    private CompleteView mCompleteView;
    private TitleView mTitleView;
    public VideoView mVideoView;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private RequestOptions options;
    private TagFlowLayout flowLayout_lbl;
    private TagAdapter<String> tagAdapterLbl;
    /**
     * Tag labels shown in the flow layout; starts empty, is replaced by getLbls, and the tag click
     * handler indexes it by position.
     */
    private String[] lbls = new String[0];
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Holds both LCObject records and NativeExpressADView ads in display order; the adapter keeps
     * this same list object, so every change here needs a matching notify call on myadapter.
     */
    private ArrayList<Object> mList = new ArrayList<>();
    /**
     * Record of the row being played; the JavaScript bridge reads its source, play_count and
     * objectId, so startPlay must set it before any page is loaded in the WebView.
     */
    private LCObject avObject = new LCObject();
    /**
     * Rows fetched per query; the ad spacing in onADLoaded steps by this value plus one slot for
     * the ad itself.
     */
    private int pageSize = 10;
    private int page = 1;
    /**
     * Server-side count of matching records, 0 until getTotal succeeds; while it is below pageSize
     * only page 1 is requested.
     */
    private int total = 0;
    private String mTitle;
    private CustomAdapter myadapter;
    // 广点通
    private final int AD_COUNT = 1;//加载广告的条数
    private NativeExpressAD mADManager;
    /**
     * List index of the first ad after a refresh; onRefresh sets it back to 3.
     */
    private int FIRST_AD_POSITION = 3;
    private List<NativeExpressADView> mAdViewList = new ArrayList<>();
    /**
     * Records the list index at which onADLoaded inserted each ad.
     */
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();
    /**
     * Adapter position of the row holding the player, or -1 when none; mLastPos keeps the previous
     * one so resume can restart it.
     */
    private int mCurPos = -1;
    private int mLastPos = -1;
    /**
     * Last value extracted by showSource; an extraction equal to it is ignored, and refresh clears
     * it.
     */
    private String vid = "";
    /**
     * Number of records the last getData page added; the ad callbacks use it to report that range
     * once the ad request settles.
     */
    private int eachDataCount = 0;
    /**
     * Ads inserted since the last refresh; drives the spacing formula in onADLoaded.
     */
    private int adCount = 0;


    /**
     * Keeps the title both in the field and in the arguments Bundle, so init can recover it when
     * the system recreates the fragment without calling this method.
     */
    public static ListFragment getInstance(String title) {
        ListFragment fragment = new ListFragment();
        fragment.mTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void init() {
        // mTitle is null after recreation, so it is read back from the arguments saved by
        // getInstance.
        if (mTitle == null && getArguments() != null) mTitle = getArguments().getString("title");
        mContext = getActivity();
        random = new Random();
        initVideoView();
        // Shared Glide options for thumbnails; a failed load shows the loading drawable.
        options = new RequestOptions()
                .error(R.drawable.img_loading);
        myadapter = new CustomAdapter(mList, getActivity());
        // Listeners are set here, before the RecyclerView asks for holders, because
        // CustomViewHolder wires click handlers only when a listener is already present.
        myadapter.setOnItemChildClickListener(this);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemInnerClick(String name, int position) {
                // Share click: the position is the holder's stored mPosition, which must point at
                // an LCObject row, and that record's page url is shared as text.
                MeFragment.shareText(getActivity(), ((LCObject) mList.get(position)).getString("url"));
            }

            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
            }
        });
        initNativeExpressAD();
    }

    /**
     * Builds the one VideoView reused for every row, with a controller that stacks error,
     * completion, title, playback and gesture components; automatic orientation handling is turned
     * off.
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
        mController.setEnableOrientation(false);
        mVideoView.setVideoController(mController);
    }

    @Override
    protected void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        flowLayout_lbl = rootView.findViewById(R.id.flowlayout_lbl);
        // Each tag opens TypeAty with the tapped label as its category; returning true marks the
        // click handled.
        flowLayout_lbl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Intent intent = new Intent(getActivity(), TypeAty.class);
                intent.putExtra("category", lbls[position]);
                startActivity(intent);
                return true;
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                mContext, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(myadapter);
        // Releases the player when the row that contains it scrolls off, unless it is full screen.
        // startPlay inserts the VideoView at child index 0, which is why only getChildAt(0) is
        // compared.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                FrameLayout frameLayout = view.findViewById(R.id.player_container);
                if (frameLayout != null) {
                    View v = frameLayout.getChildAt(0);
                    if (v != null && v == mVideoView && !mVideoView.isFullScreen()) {
                        releaseVideoView();
                    }
                }
            }
        });

        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With fewer records than one page there is nothing more to fetch, so the footer
                // is closed at once; otherwise getData appends another page below the current
                // rows.
                if (total >= pageSize) {
                    page = random.nextInt(total / pageSize);
                    getData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh clears the rows and resets ad bookkeeping, so the first new ad goes back
                // to index 3 and vid no longer blocks an earlier video.
                mList.clear();
                myadapter.notifyDataSetChanged();
                vid = "";
                FIRST_AD_POSITION = 3;
                adCount = 0;
                if (total >= pageSize) {
                    page = random.nextInt(total / pageSize);
                } else {
                    page = 1;
                }
                getData();
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // mTitle must be non-null here; tabs whose title differs from this literal also load
        // labels, and the same literal makes getTotal and getData query every type.
        if (!mTitle.equals("推荐")) {
            getLbls();
        }
        // getTotal starts the first refresh, and that refresh fetches the first page.
        getTotal();
    }

    /**
     * Reads the newest me_labels records whose tag equals the tab title and turns the first one's
     * comma-separated lbls field into tags: a value of a,b,c yields three tags, and the tag click
     * handler reads lbls[position]. Only the first of up to 20 returned records is used.
     */
    private void getLbls() {
        final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        LCQuery<LCObject> query = new LCQuery<>("me_labels");
        query.whereEqualTo("tag", mTitle);
        query.orderByDescending("createdAt");
        query.limit(20);
        query.skip(0);
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(List<LCObject> list) {
                lbls = list.get(0).getString("lbls").split(",");
                tagAdapterLbl = new TagAdapter<String>(lbls) {
                    @Override
                    public View getView(FlowLayout parent, int position, String label) {
                        TextView tv = (TextView) mInflater.inflate(R.layout.tv_tag_search, flowLayout_lbl, false);
                        tv.setText(label);
                        return tv;
                    }

                    @Override
                    public boolean setSelected(int position, String s) {
                        // Only an empty label starts selected, so any non-empty label is shown
                        // unselected.
                        return s.equals("");
                    }
                };
                flowLayout_lbl.setAdapter(tagAdapterLbl);
            }

            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void onComplete() {

            }
        });
    }

    /**
     * Counts this tab's records, or all records for the special tab. Success and failure both call
     * autoRefresh, so the list loads either way; after a failure total stays 0 and only page 1 is
     * fetched.
     */
    private void getTotal() {
        LCQuery<LCObject> query = new LCQuery<>("me_discovery");
        if (!mTitle.equals("推荐")) {
            query.whereEqualTo("type", mTitle);
        }
        query.countInBackground().subscribe(new Observer<Integer>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(Integer integer) {
                total = integer;
                refreshLayout.autoRefresh();
            }

            public void onError(Throwable throwable) {
                refreshLayout.autoRefresh();
            }

            public void onComplete() {

            }
        });
    }

    /**
     * Fetches one page, newest first, and appends it. With total 35 and pageSize 10, getPage
     * yields 1 to 3; page 3 skips 20 rows and returns rows 21 to 30. oldPos is the list size
     * before appending, so the inserted range can be reported.
     */
    private void getData() {
        eachDataCount = 0;
        page = getPage();
        final int oldPos = mList.size();

        LCQuery<LCObject> query = new LCQuery<>("me_discovery");
        if (!mTitle.equals("推荐")) {
            query.whereEqualTo("type", mTitle);
        }
        query.orderByDescending("createdAt");
        query.limit(pageSize);
        query.skip(pageSize * (page - 1));
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(List<LCObject> avObjectList) {
                mList.addAll(avObjectList);
                eachDataCount = avObjectList.size();
                // Pages of more than three rows get an ad request, and the adapter is not notified
                // yet: onADLoaded or onNoAD reports the new rows later. Smaller pages are reported
                // and the spinners closed right here.
                if (avObjectList.size() > 3) {
                    mADManager.loadAD(AD_COUNT);
                } else {
                    myadapter.notifyItemRangeInserted(oldPos, eachDataCount);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            // Closing both spinners on failure keeps the refresh header and footer from staying
            // open.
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

    /**
     * Draws a random 1-based page among the full pages counted by total: 35 and 10 give nextInt(3)
     * + 1, so 1, 2 or 3, and rows 31 to 35 are never drawn. Below one page it returns 1.
     */
    private int getPage() {
        if (total >= pageSize) {
            // pages start at 1
            return random.nextInt(total / pageSize) + 1;
        } else {
            return 1;
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The bridge methods run on a WebView background thread and send the extracted
     * URL here, so setUrl and start happen on that looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String videoUrl = msg.getData().getString("videoUrl");
            mVideoView.setUrl(videoUrl);
            mVideoView.start();
        }
    };
    /**
     * startPlay resets this to 1; the bridge calls updateVideo only while it is 1 and then
     * increments it, so each play saves at most one update from the page path.
     */
    private int count = 1;

    /**
     * Attaches the bridge as java_obj and sets a client. When a page finishes, the client injects
     * two scripts: one passes the whole html to showSource, the other passes a player element's
     * attribute to showDescription. The source value picks that element: for one source the id of
     * a player div, otherwise the src of a video element.
     */
    private void initWeb(String source) {
        MainActivity.mWebView.addJavascriptInterface(new ListFragment.InJavaScriptLocalObj(), "java_obj");//java_obj是JS要调用的对象,里面封装了方法
        MainActivity.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            // Follows every link inside the same WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every page finish, so redirects can reach the bridge more than once; vid
                // filters repeats in showSource and count limits play-count saves.
                view.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                if (source.equals("西瓜视频")) {
                    view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('div[class=\"xigua-video radius xgplayer xgplayer-mobile xgplayer-nostart xgplayer-is-enter\"]').getAttribute('id'));");
                } else {
                    view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('video[class=\"video\"]').getAttribute('src'));");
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
     * Bridge exposed to page scripts; its methods depend on avObject being the record that
     * startPlay selected, and videoUrl keeps the last URL built.
     */
    public final class InJavaScriptLocalObj {
        String videoUrl = "";

        /**
         * 过滤html ID
         *
         * @param html
         */
        @JavascriptInterface
        public void showSource(String html) {
            // The regex depends on the record's source; for any other source it stays empty.
            String pattern = "";
            if (avObject.getString("source").equals("西瓜视频")) {
                pattern = "\"video_id\":\"(.*?)\"";
            } else if (avObject.getString("source").equals("哔哩哔哩")) {
                pattern = "readyVideoUrl: '(.*?)',";
            }
            System.out.println("====>html=" + html);
            String ret = DealStrSub.getSubUtilSimple(html, pattern);
            // Only a non-empty match that differs from vid is played, so a later page-finish call
            // with the same value does nothing.
            if (ret != null && !ret.isEmpty()) {
                if (!ret.equals(vid)) {
                    if (avObject.getString("source").equals("西瓜视频")) {
                        // For this source the match is an id placed into a fixed playback URL. On
                        // the first extraction updateVideo stores that URL and sets show to link,
                        // so later plays of this record skip the WebView.
                        videoUrl = "http://api.huoshan.com/hotsoon/item/video/_playback/?video_id=" + ret + "&line=0&app_id=13";
                        if (count == 1) {
                            updateVideo(videoUrl, avObject.getLong("play_count") + 1, avObject.getObjectId());
                        }
                        count++;
                    } else if (avObject.getString("source").equals("哔哩哔哩")) {
                        // Here the match lacks a scheme, so http: is prefixed; updateVideo gets an
                        // empty URL and saves only the play count.
                        videoUrl = "http:" + ret;
                        if (count == 1) {
                            updateVideo("", avObject.getLong("play_count") + 1, avObject.getObjectId());
                        }
                        count++;
                    }
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl", videoUrl);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    System.out.println("====>ret=" + ret);
                    vid = ret;
                }
            }
        }

        /**
         * 过滤html videoUrl
         *
         * @param html
         */
        @JavascriptInterface
        public void showDescription(String html) {
            // Acts only for one source, where the injected script passed a video element's src.
            // The URL is played first, and on the first call of this play it is saved without its
            // query: x.mp4?t=1 is stored as x.mp4, and a URL without ? is stored unchanged.
            System.out.println("====>html=" + html);
            if (avObject.getString("source").equals("好看视频")) {
                if (html != null && !html.isEmpty()) {
                    videoUrl = html;
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl", videoUrl);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    if (count == 1) {
                        int queryStart = videoUrl.indexOf("?");
                        updateVideo(queryStart >= 0 ? videoUrl.substring(0, queryStart) : videoUrl, avObject.getLong("play_count") + 1, avObject.getObjectId());
                    }
                    count++;
                }
            }
        }
    }

    // 创建广告Id
    private void initNativeExpressAD() {
        // Full-width ad whose height fits its content; this fragment receives the callbacks, and a
        // video option is applied only when AdHelper returns one.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        mADManager = new NativeExpressAD(getActivity(), adSize, CodeIds.FLow_Code_Id, this);
        VideoOption videoOption = AdHelper.getVideoOption();
        if (videoOption != null) {
            mADManager.setVideoOption(videoOption);
        }
    }

    /**
     * Renders the shared mixed list: LCObject entries become video rows, and any other entry is
     * cast to NativeExpressADView and hosted in an ad container. It holds the same list object as
     * mList, so it sees the fragment's edits directly.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;
        private List<Object> mData;
        private Context mContext;
        private OnItemChildClickListener mOnItemChildClickListener;
        private OnItemClickListener mOnItemClickListener;

        public CustomAdapter(List list, Context context) {
            mData = list;
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            // The type is decided per entry by its class, not by position, so an ad can sit at any
            // index.
            if (mData != null) {
                if (mData.get(position) instanceof LCObject) {
                    return TYPE_DATA;
                } else {
                    return TYPE_AD;
                }
            }
            return super.getItemViewType(position);
        }

        /**
         * Removes the ad and rebinds the rows; the range-changed call makes onBindViewHolder
         * rewrite each holder's mPosition, which the click handlers pass on.
         */
        public void removeADView(int position, NativeExpressADView view) {
            mData.remove(position);
            notifyItemRemoved(position); // position为adView的位置，从0开始
            notifyItemRangeChanged(0, mData.size() - 1);
        }

        @Override
        public int getItemCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public CustomAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = R.layout.item_dis_video;
            // Video and ad rows use different layouts, so many holder fields stay null for one of
            // the two types.
            if (viewType == TYPE_DATA) {
                layoutId = R.layout.item_dis_video;
            } else {
                layoutId = R.layout.item_express_ad;
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            CustomViewHolder holder = new CustomViewHolder(itemView);
            return holder;
        }


        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_DATA) {
                LCObject realItem = (LCObject) mData.get(position);
                holder.mTitle.setText(realItem.getString("title"));
                holder.tvSource.setText(realItem.getString("source"));
                holder.tvCategory.setText(realItem.getString("category"));
                holder.tvType.setText(realItem.getString("type"));
                holder.stvPlayCount.setText(ToolUtil.formatPlayCount(realItem.getInt("play_count")));
                holder.stvTime.setText(realItem.getString("time"));
                Glide.with(holder.mThumb.getContext())
                        .load(realItem.getString("image_url"))
                        .apply(options)
                        .into(holder.mThumb);
                // Stored for the click handlers, which report this value rather than asking the
                // RecyclerView for the position.
                holder.mPosition = position;
            } else {
                NativeExpressADView item = (NativeExpressADView) mData.get(position);
                // When the holder already shows this same ad, the bind is skipped, so the ad is
                // not removed and rendered again.
                if (holder.container.getChildCount() > 0 && holder.container.getChildAt(0) == item) {
                    return;
                }
                if (holder.container.getChildCount() > 0) {
                    holder.container.removeAllViews();
                }
                // A view can have only one parent, so an ad still attached to another holder is
                // taken from there first.
                if (item.getParent() != null) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }

                holder.container.addView(item);
                // Rendering happens after the ad is attached to this row's container.
                item.render();
            }
        }

        /**
         * Serves both layouts; lookups for views absent from the inflated layout return null,
         * hence the null checks.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView mTitle;
            public int mPosition;
            public PrepareView mPrepareView;
            public FrameLayout mPlayerContainer;
            public ImageView mThumb;
            public TextView tvSource, tvType, tvCategory;
            public SuperTextView stvPlayCount, stvTime, stvShare;
            public ViewGroup container;

            public CustomViewHolder(View itemView) {
                super(itemView);

                mPlayerContainer = itemView.findViewById(R.id.player_container);
                mTitle = itemView.findViewById(R.id.tv_title);
                mPrepareView = itemView.findViewById(R.id.prepare_view);
                if (mPrepareView != null) {
                    mThumb = mPrepareView.findViewById(R.id.thumb);
                }
                tvSource = itemView.findViewById(R.id.tvSource);
                tvType = itemView.findViewById(R.id.tvType);
                tvCategory = itemView.findViewById(R.id.tvCategory);
                stvPlayCount = itemView.findViewById(R.id.stvPlayCount);
                stvTime = itemView.findViewById(R.id.stvTime);
                stvShare = itemView.findViewById(R.id.stvShare);
                if (stvShare != null) {
                    stvShare.setOnClickListener(this);
                }
                container = itemView.findViewById(R.id.express_ad_container);

                // Click handlers are wired only if the listeners were set before this holder was
                // built.
                if (mOnItemChildClickListener != null && mPlayerContainer != null) {
                    mPlayerContainer.setOnClickListener(this);
                }
                if (mOnItemClickListener != null) {
                    itemView.setOnClickListener(this);
                }
                // startPlay gets the holder back from the item view through this tag.
                itemView.setTag(this);
            }

            @Override
            public void onClick(View v) {
                // Player taps go to the child-click listener; among other clicks, only the share
                // view reaches onItemInnerClick.
                if (v.getId() == R.id.player_container) {
                    if (mOnItemChildClickListener != null) {
                        mOnItemChildClickListener.onItemChildClick(mPosition, v);
                    }
                } else {
                    if (mOnItemClickListener != null) {
                        if (v.getId() == R.id.stvShare) {
                            mOnItemClickListener.onItemInnerClick("", mPosition);
                        }
                    }
                }
            }

        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public void setOnItemChildClickListener(OnItemChildClickListener mOnItemChildClickListener) {
            this.mOnItemChildClickListener = mOnItemChildClickListener;
        }

        /**
         * Appends records and reports the exact range: 10 existing plus 5 new notify positions 10
         * to 14.
         */
        public void addData(List<LCObject> avObjectList) {
            int start = mData.size();
            mData.addAll(avObjectList);
            notifyItemRangeInserted(start, avObjectList.size());
        }

        /**
         * The index leaves room for one ad per earlier page: page 2 gives 3 + 10 + 1 = 14.
         */
        public void addAd(TTNativeExpressAd ad) {
            mData.add(FIRST_AD_POSITION + (page - 1) * pageSize + (page - 1), ad);
            notifyItemInserted(FIRST_AD_POSITION + (page - 1) * pageSize + (page - 1));
        }

    }

    @Override
    public void onNoAD(AdError adError) {
        // The page rows are still reported when no ad comes: after a page of 10 lifts the list to
        // 20 rows, the range starts at 20 - 10 = 10 and covers 10 to 19.
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
        myadapter.notifyItemRangeInserted(mList.size() - eachDataCount, eachDataCount);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i(TAG, "onADLoaded: " + list.size());
        if (list.size() > 0) {
            // The page rows are reported before any ad is inserted, so the range matches the list
            // at that moment.
            myadapter.notifyItemRangeInserted(mList.size() - eachDataCount, eachDataCount);
            for (NativeExpressADView ad : list) {
                // a refresh may have emptied the list since the ad was asked for
                int position = Math.min(FIRST_AD_POSITION + pageSize * adCount + adCount, mList.size());
                mList.add(position, ad);
                mAdViewPositionMap.put(ad, position); // 广告在列表中的位置
                adCount++;
                if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
                    ad.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                }
                // The media listener is attached only to video ads.
                if (ad.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    ad.setMediaListener(mediaListener);
                }
                myadapter.notifyItemInserted(position);
            }
        } else {
            myadapter.notifyItemRangeInserted(mList.size() - eachDataCount, eachDataCount);
        }
        // Spinners close here because getData left them open while the ad was pending.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderFail: " + nativeExpressADView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderSuccess: " + nativeExpressADView.toString() + ", adInfo: " + AdHelper.getAdInfo(nativeExpressADView));
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADExposure: " + nativeExpressADView.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked: " + nativeExpressADView.toString());
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClosed: " + nativeExpressADView.toString());
        // The ad is looked up by identity in the current list, since its index may have shifted
        // since insertion.
        if (myadapter != null && mList.contains(nativeExpressADView)) {
            int position = mList.indexOf(nativeExpressADView);
            myadapter.removeADView(position, nativeExpressADView);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication: " + nativeExpressADView.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay: " + nativeExpressADView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            Log.i(TAG, "onVideoInit: "
                    + AdHelper.getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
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
        public void onVideoReady(NativeExpressADView adView, long videoDuration) {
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


    @Override
    public void onPause() {
        super.onPause();
        // Pausing releases the player; mLastPos is kept, so resume can restart the same row.
        pause();
    }

    protected void pause() {
        releaseVideoView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    /**
     * 恢复上次播放的位置
     */
    protected void resume() {
        // -1 means no row has played yet.
        if (mLastPos == -1) return;
        //do not resume when fragment hidden
        if (MainActivity.mCurrentIndex != 1) return;
        startPlay(mLastPos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the ad views kept in mAdViewList.
        if (mAdViewList != null) {
            for (NativeExpressADView view : mAdViewList) {
                view.destroy();
            }
        }
    }

    @Override
    public void onItemChildClick(int position, View view) {
        // The tapped row shows its preparing state at once, before the stream is ready.
        PrepareView prepareView = view.findViewById(R.id.prepare_view);
        prepareView.onPlayStateChanged(VideoView.STATE_PREPARING);
        startPlay(position);
    }

    /**
     * Moves the shared player into the row at position and starts it. It resets count, returns
     * early for the row already playing, and releases any other row first. If the row is off
     * screen, findViewByPosition returns null and the method stops after setting avObject and the
     * title, with mCurPos left unchanged.
     */
    protected void startPlay(int position) {
        count = 1;
        if (mCurPos == position) return;
        if (mCurPos != -1) {
            releaseVideoView();
        }
        avObject = (LCObject) mList.get(position);
        mTitleView.setTitle(avObject.getString("title"));
        View itemView = mLinearLayoutManager.findViewByPosition(position);
        if (itemView == null) return;
        CustomAdapter.CustomViewHolder viewHolder = (CustomAdapter.CustomViewHolder) itemView.getTag();
        //把列表中预置的PrepareView添加到控制器中，注意isPrivate此处只能为true。
        mController.addControlComponent(viewHolder.mPrepareView, true);
        Utils.removeViewFromParent(mVideoView);
        // Index 0 draws the video beneath the row's other children, and the detach listener checks
        // exactly this index.
        viewHolder.mPlayerContainer.addView(mVideoView, 0);
        //播放之前将VideoView添加到VideoViewManager以便在别的页面也能操作它
        VideoViewManager.instance().add(mVideoView, "list");
        mCurPos = position;
        // Records whose show value is wv need their page loaded in the shared WebView so the
        // bridge can extract a stream; the others play video_url directly, and count is
        // incremented.
        if (avObject.getString("show").equals("wv")) {
            initWeb(avObject.getString("source"));
            MainActivity.mWebView.loadUrl(avObject.getString("url"));
        } else {
            mVideoView.setUrl(avObject.getString("video_url"));
            mVideoView.start();
            count++;
        }
    }

    /**
     * 释放VideoView
     */
    private void releaseVideoView() {
        // Stops the player, leaves full screen, forces portrait if the activity was rotated, and
        // clears mCurPos; only the idle callback sets mLastPos.
        mVideoView.release();
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        if (getActivity().getRequestedOrientation() !=
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mCurPos = -1;
    }

    /**
     * Saves to me_discovery by objectId without fetching the record first, so only the fields put
     * here are written. A non-empty url also switches show to link, so later plays use it
     * directly. The local avObject gets the same count so the next increment builds on it:
     * play_count 41 becomes 42 in both.
     */
    private void updateVideo(String url
            , final Long playCount, String objectId) {
        LCObject video = LCObject.createWithoutData("me_discovery", objectId);
        if (!url.isEmpty()) {
            video.put("video_url", url);
            video.put("show", "link");
        }
        video.put("play_count", playCount);
        avObject.put("play_count", playCount);
        video.saveInBackground().subscribe(new Observer<LCObject>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(LCObject avObject) {
            }

            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            public void onComplete() {
                System.out.println("finished");
            }
        });
    }

}
