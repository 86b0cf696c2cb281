/*
 * Plays one video passed in as a serialized cloud object and lets the user save it locally. Below
 * the player it shows the video's album author, a random page of related videos and one native
 * express ad. The intent supplies the video, the list's channel title and a total count. init
 * builds the player and its control components, while getData starts a chain of background
 * queries: the album lookup in getZj, then getTotal while the total is still zero, then
 * getYxgData, whose completion calls refreshAd. Tapping a related item swaps the current video,
 * clears the list and runs the chain again, and the save and subscribe states kept in local DAOs
 * are mirrored in yxgVideoCache and authorCache.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.VideoView;
import com.hjq.toast.ToastUtils;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.ad.AdHelper;
import com.ralvavia.lookmovieenglish.ad.CodeIds;
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.bean.Author;
import com.ralvavia.lookmovieenglish.bean.YxgVideo;
import com.ralvavia.lookmovieenglish.dao.AuthorDao;
import com.ralvavia.lookmovieenglish.dao.YxgVideoDao;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.DemoUtil;
import com.ralvavia.lookmovieenglish.utils.StatusBarHelper;
import com.ralvavia.lookmovieenglish.utils.ToolUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own native express ad listener, so the ad callbacks further down handle the ad that
 * refreshAd requests.
 */
public class VideoAty extends BaseActivity implements NativeExpressAD.NativeExpressADListener {

    private Context mContext = this;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; getYxgData appends one page to it and the item click
     * clears it before fetching again.
     */
    private ArrayList<LCObject> mList = new ArrayList<>();
    private YxVideoAdapter myadapter;
    private Random random;
    private Toolbar toolbar;
    private ImageView ivImage;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvEnTitle;
    private AppCompatTextView tvDesc;
    public ProgressBar pbLoading;
    /**
     * The video currently playing; an item click replaces it, and the save button and onResume
     * read it.
     */
    private LCObject object;
    private VideoView videoView;
    private StandardVideoController controller;
    private ImageView thumb;
    private PrepareView prepareView;
    private AppCompatTextView tvAuthor;
    private AppCompatTextView tvAuthorDesc;
    private AppCompatTextView tvDy;
    /**
     * Rows per related-videos page, used both by getPage and by the limit and skip in getYxgData.
     */
    private int pageSize = 5;
    private int page = 1;
    /**
     * Row count for the current channel; zero makes getZj ask getTotal for a count first, and once
     * a positive count is stored that count query is no longer run.
     */
    private int total = 0;
    /**
     * Channel of the list, taken from the intent; it picks the filter in both getYxgData and
     * getTotal.
     */
    private String mTitle = "";
    /**
     * Album record matched to the current author, null until getZj finds one; the album and
     * subscribe clicks check it before doing anything.
     */
    private LCObject avObjectZj = null;
    /**
     * Non-null when the last local lookup found a subscription for the album, and it is the row
     * the subscribe button deletes.
     */
    private Author authorCache = null;
    /**
     * Non-null when the last local lookup found the current video saved, and it is the row the
     * save button deletes.
     */
    private YxgVideo yxgVideoCache = null;
    private YxgVideoDao yxgVideoDao;
    private AuthorDao authorDao;
    private AppCompatImageView ivSave;
    private List<Author> mAuthorList;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private ViewGroup container;
    /**
     * When true, a video ad is only preloaded in onADLoaded and is attached later by
     * onVideoCached; onADLoaded sets it false for ads that are not video.
     */
    private boolean isPreloadVideo;
    private RelativeLayout rlContainer;
    private TitleView titleView;
    /**
     * Media callbacks set only on video ads; all of them log, and onVideoCached also finishes
     * showing a preloaded ad.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoInit: " + AdHelper.getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            // Second half of the preload path: the ad held in the field, not the callback
            // argument, goes into an emptied container and is rendered there.
            Log.i(TAG, "onVideoCached");
            if (VideoAty.this.nativeExpressADView != null) {
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(VideoAty.this.nativeExpressADView);
                VideoAty.this.nativeExpressADView.render();
            }
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoStart: " + AdHelper.getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPause: " + AdHelper.getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoComplete: " + AdHelper.getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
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
        return R.layout.activity_video_aty;
    }

    @Override
    public void initView() {
        ToolUtil.fullScreen(this);
        StatusBarHelper.setStatusBarColor(this, Color.BLACK);
        toolbar = findViewById(R.id.toolbar);
        ivImage = findViewById(R.id.ivImage);
        ivSave = findViewById(R.id.ivSave);
        pbLoading = findViewById(R.id.pbLoading);
        // Tints the indeterminate spinner with the xwhite color so it stays visible on the dark
        // screen.
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.xwhite), PorterDuff.Mode.SRC_ATOP);
        tvTitle = findViewById(R.id.tvTitle);
        tvEnTitle = findViewById(R.id.tvEnTitle);
        tvDesc = findViewById(R.id.tvDesc);
        videoView = findViewById(R.id.videoView);
        tvAuthor = findViewById(R.id.tvAuthor);
        tvAuthorDesc = findViewById(R.id.tvAuthorDesc);
        tvDy = findViewById(R.id.tvDy);
        rlContainer = findViewById(R.id.rlContainer);
        container = findViewById(R.id.container);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Shared request options for loadCover; the loading image serves as both the placeholder
        // and the error image.
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Height is 0.56 of the width, close to 16:9; a 1080-pixel-wide screen gives 1080 × 0.56 =
        // 604.8, truncated to 604 pixels.
        int viewHgt = (int) (screenWidth * 0.56);

        //重新设置控件的高度
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.height = viewHgt;
    }

    @Override
    public void init() {
        random = new Random();
        authorDao = BaseApplication.dbManager.getDaoSession(this).getAuthorDao();
        yxgVideoDao = BaseApplication.dbManager.getDaoSession(this).getYxgVideoDao();
        final Intent intent = getIntent();
        // The caller must pass the video as LCObject JSON under the obj extra.
        object = LCObject.parseLCObject(intent.getStringExtra("obj"));
        mTitle = intent.getStringExtra("mTitle");
        // total must be a decimal string; a missing or non-numeric extra makes parseInt throw and
        // stops init here.
        total = Integer.parseInt(intent.getStringExtra("total"));
        // A null result means the video has no local saved row, which decides the save icon
        // further down.
        yxgVideoCache = yxgVideoDao.load(object.getObjectId());
        // The adapter reads mList directly, so each change to the list is followed by
        // notifyDataSetChanged.
        myadapter = new YxVideoAdapter(this, mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemInnerClick(String id, int position) {

            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // Switches the screen to the tapped video: texts and save icon are refreshed, the
                // player is rebuilt for the new url, and the author and related list are fetched
                // again.
                object = mList.get(position);
                tvTitle.setText(object.getString("title"));
                tvEnTitle.setText(object.getString("en_title"));
                if (object.getString("desc") != null && !object.getString("desc").equals("")) {
                    tvDesc.setText("视频简介：" + object.getString("desc"));
                } else {
                    tvDesc.setText("");
                }
                yxgVideoCache = yxgVideoDao.load(object.getObjectId());
                if (yxgVideoCache != null) {
                    ivSave.setImageDrawable(getResources().getDrawable(R.drawable.saved));
                } else {
                    ivSave.setImageDrawable(getResources().getDrawable(R.drawable.save));
                }
                // The old stream is released before the new url is set so the player starts the
                // new video rather than continuing the old one.
                videoView.release();
                loadCover(thumb, object.getString("image_url"));
                videoView.setUrl(object.getString("media_url"));
                // The controller is emptied and refilled so the default components and a new title
                // view carry the new title; prepareView is reused and already shows the cover just
                // loaded into thumb.
                controller.removeAllViews();
                controller.addDefaultControlComponent(object.getString("title"), false);
                controller.addControlComponent(prepareView);
                controller.addControlComponent(new CompleteView(VideoAty.this));
                controller.addControlComponent(new ErrorView(VideoAty.this));
                titleView = new TitleView(VideoAty.this);
                controller.addControlComponent(titleView);
                titleView.setTitle(object.getString("title"));
                videoView.setVideoController(controller);
                videoView.start();
                // Clearing first matters because getYxgData only appends, so without it the new
                // page would land below the old one.
                mList.clear();
                myadapter.notifyDataSetChanged();
                getData();
            }
        });
        recyclerView.setAdapter(myadapter);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the saved case is set here; when nothing is saved, the icon from the layout stays.
        if (yxgVideoCache != null) {
            ivSave.setImageDrawable(getResources().getDrawable(R.drawable.saved));
        }
        tvTitle.setText(object.getString("title"));
        tvEnTitle.setText(object.getString("en_title"));
        if (object.getString("desc") != null && !object.getString("desc").equals("")) {
            tvDesc.setText("视频简介：" + object.getString("desc"));
        }
        // prepareView has to exist before loadCover because thumb is its cover image; the item
        // click later reuses this same view.
        prepareView = new PrepareView(this);
        thumb = prepareView.findViewById(R.id.thumb);
        loadCover(thumb, object.getString("image_url"));
        videoView.setUrl(object.getString("media_url"));

        controller = new StandardVideoController(this);
        controller.addDefaultControlComponent(object.getString("title"), false);
        controller.addControlComponent(prepareView);
        controller.addControlComponent(new CompleteView(this));
        controller.addControlComponent(new ErrorView(this));
        titleView = new TitleView(this);
        controller.addControlComponent(titleView);
        titleView.setTitle(object.getString("title"));
        videoView.setVideoController(controller);
        videoView.start();

    }

    private void loadCover(ImageView imageView, String url) {
        // Shows the loading image at once and lets Glide replace it with the image at the url,
        // stretched to fill the view; if that load fails, options keeps the loading image.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.img_loading);
        Glide.with(this).load(url).apply(options).into(imageView);
    }

    @Override
    public void getData() {
        // Hides the content and shows the spinner until getYxgData or getTotal finishes, then
        // starts the query chain with getZj.
        pbLoading.setVisibility(View.VISIBLE);
        rlContainer.setVisibility(View.INVISIBLE);
        getZj();
        // Read later by onADLoaded, so a video ad in this round is preloaded instead of being
        // rendered at once.
        isPreloadVideo = true;
    }

    public void getZj() {
        // Looks up the album for the current video's author and fills the author header and the
        // subscribe label, then moves on to the related list.
        LCQuery<LCObject> query = new LCQuery<>("me_yxg_zj");
        // whereContains matches any album whose author field contains the current author as a
        // substring; only the first match is used.
        query.whereContains("author", object.getString("author"));
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(List<LCObject> avObjects) {
                if (avObjects.size() > 0) {
                    avObjectZj = avObjects.get(0);
                    loadCover(ivImage, avObjectZj.getString("image_url"));
                    tvAuthor.setText(avObjectZj.getString("author"));
                    tvAuthorDesc.setText(avObjectZj.getString("desc"));
                    authorCache = authorDao.load(avObjectZj.getObjectId());
                    // The label shows the action the button will take: 取消订阅 (unsubscribe) when a
                    // local row exists, 订阅 (subscribe) when it does not.
                    if (authorCache != null) {
                        tvDy.setText("取消订阅");
                    } else {
                        tvDy.setText("订阅");
                    }
                }
            }

            // A failed lookup goes on to the list as an empty one does.
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                onComplete();
            }

            public void onComplete() {
                // A zero total means the count is still unknown, so it is fetched before a page
                // can be drawn.
                if (total == 0) {
                    getTotal();
                } else {
                    getYxgData();
                }
            }
        });

    }

    public void getYxgData() {
        // The page must be chosen before skip is computed below.
        getPage();
        LCQuery<LCObject> query = new LCQuery<>("me_yxg");
        // 订阅 lists videos from the authors subscribed locally, 推荐 a fixed set of five authors, and
        // any other title a category containing mTitle.
        if (mTitle.equals("订阅")) {
            mAuthorList = authorDao.queryBuilder().list();
            List<String> authorNames = new ArrayList<>();
            for (Author author : mAuthorList) {
                authorNames.add(author.getAuthor());
            }
            query.whereContainedIn("author", authorNames);
        } else if (mTitle.equals("推荐")) {
            List<String> strings = new ArrayList<>();
            strings.add("TED演讲 ･ TEDTalks");
            strings.add("科学秀 ･ SciShow");
            strings.add("大想法 ･ BigThink");
            strings.add("生命学院 ･ The School of Life");
            strings.add("TED教育 ･ TEDEd");
            query.whereContainedIn("author", strings);
        } else {
            query.whereContains("category", mTitle);
        }
        query.orderByDescending("updatedAt");
        query.limit(pageSize);
        // Newest updates come first; page 3 with pageSize 5 skips 10 rows and returns rows 11 to
        // 15.
        query.skip(pageSize * (page - 1));
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(List<LCObject> avObjects) {
                if (avObjects.size() > 0) {
                    mList.addAll(avObjects);
                    myadapter.notifyDataSetChanged();
                }
            }

            // A failed query ends the loading as a completed one does.
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                onComplete();
            }

            // The spinner is hidden and the ad is requested only after the list query completes
            // or fails, so an ad is requested once per getData call.
            public void onComplete() {
                pbLoading.setVisibility(View.INVISIBLE);
                rlContainer.setVisibility(View.VISIBLE);
                refreshAd();
            }
        });
    }

    /**
     * Counts rows with the same author filters as getYxgData, while the category case here needs
     * an exact match.
     */
    private void getTotal() {
        LCQuery<LCObject> query = new LCQuery<>("me_yxg");
        if (mTitle.equals("订阅")) {
            mAuthorList = authorDao.queryBuilder().list();
            List<String> authorNames = new ArrayList<>();
            for (Author author : mAuthorList) {
                authorNames.add(author.getAuthor());
            }
            query.whereContainedIn("author", authorNames);
        } else if (mTitle.equals("推荐")) {
            List<String> strings = new ArrayList<>();
            strings.add("TED演讲 ･ TEDTalks");
            strings.add("科学秀 ･ SciShow");
            strings.add("大想法 ･ BigThink");
            strings.add("生命学院 ･ The School of Life");
            strings.add("TED教育 ･ TEDEd");
            query.whereContainedIn("author", strings);
        } else {
            query.whereEqualTo("category", mTitle);
        }
        query.countInBackground().subscribe(new Observer<Integer>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(Integer count) {
                // A positive count is stored so later rounds skip this query; zero or less ends
                // the loading without a list and still requests the ad.
                if (count > 0) {
                    total = count;
                    getYxgData();
                } else {
                    pbLoading.setVisibility(View.INVISIBLE);
                    rlContainer.setVisibility(View.VISIBLE);
                    refreshAd();
                }
            }

            // A failed count ends the loading as a zero count does.
            public void onError(Throwable throwable) {
                onNext(0);
            }

            // Left empty because onNext has already either moved on to getYxgData or ended the
            // loading.
            public void onComplete() {

            }
        });
    }

    // 随机选取一页相关视频
    private void getPage() {
        // A total of exactly 5 gives one page, so nextInt(1) returns 0 and page is 1; a total of 3
        // skips the draw and also gives page 1.
        if (total >= pageSize) {
            // With total at 23 and pageSize at 5 this draws page from 1 to 5, so each visit can
            // show a different slice of related videos.
            page = random.nextInt((total + pageSize - 1) / pageSize) + 1;
        } else {
            page = 1;
        }

    }

    @Override
    public void initListener() {
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the local saved row for the current video and swaps the icon and toast
                // to match.
                if (yxgVideoCache != null) {
                    yxgVideoDao.delete(yxgVideoCache);
                    yxgVideoCache = null;
                    ivSave.setImageDrawable(getResources().getDrawable(R.drawable.save));
                    ToastUtils.show("已取消收藏");
                } else {
                    // Copies the current video's fields into a new local row keyed by its object
                    // id.
                    yxgVideoCache = new YxgVideo(
                            object.getObjectId(),//id
                            object.getString("title"),
                            object.getString("en_title"),
                            object.getString("image_url"),
                            object.getString("media_url"),
                            object.getString("author"),
                            object.getString("desc"),
                            object.getString("category"),
                            object.getString("source")
                    );
                    yxgVideoDao.insert(yxgVideoCache);
                    ivSave.setImageDrawable(getResources().getDrawable(R.drawable.saved));
                    ToastUtils.show("已收藏至我的视频！");
                }
            }
        });
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album cover opens ZjAty with the album as JSON; a playing video is paused
                // first.
                if (avObjectZj != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    Intent intent = new Intent(VideoAty.this, ZjAty.class);
                    intent.putExtra("obj", avObjectZj.toJSONString());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.tvAuthor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author name does the same as the cover click.
                if (avObjectZj != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    Intent intent = new Intent(VideoAty.this, ZjAty.class);
                    intent.putExtra("obj", avObjectZj.toJSONString());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.tvAuthorDesc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author description opens the same album screen.
                if (avObjectZj != null) {
                    Intent intent = new Intent(VideoAty.this, ZjAty.class);
                    intent.putExtra("obj", avObjectZj.toJSONString());
                    startActivity(intent);
                }
            }
        });
        tvDy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the local subscription for the album; with no album found yet it only
                // shows 无效专辑信息 (invalid album info).
                if (authorCache != null) {
                    authorDao.delete(authorCache);
                    authorCache = null;
                    tvDy.setText("订阅");
                    ToastUtils.show("已取消订阅");
                } else {
                    if (avObjectZj != null) {
                        // Copies the album's fields, the c field included, into a local row keyed
                        // by the album's object id.
                        authorCache = new Author(
                                avObjectZj.getObjectId(),//id
                                avObjectZj.getString("author"),
                                avObjectZj.getString("desc"),
                                avObjectZj.getString("image_url"),
                                avObjectZj.getLong("c"),
                                avObjectZj.getString("category"),
                                avObjectZj.getString("tag")
                        );
                        authorDao.insert(authorCache);
                        tvDy.setText("取消订阅");
                        ToastUtils.show("订阅成功！");
                    } else {
                        ToastUtils.show("无效专辑信息");
                    }
                }
            }
        });
    }

    private void refreshAd() {
        try {
            // Closes any open soft keyboard before the ad request.
            hideSoftInput();
            // Each call builds a new loader with this activity as listener; the view it delivers
            // replaces the previous one in onADLoaded.
            nativeExpressAD = new NativeExpressAD(this, getMyADSize(), CodeIds.Detail_Code_Id, this);
            VideoOption videoOption = AdHelper.getVideoOption();
            if (videoOption != null) {
                nativeExpressAD.setVideoOption(videoOption);
            }
            // Asks for one ad, which arrives in onADLoaded or is reported in onNoAD.
            nativeExpressAD.loadAD(1, DemoUtil.getLoadAdParams("native_express"));
        } catch (NumberFormatException e) {
            // A NumberFormatException thrown while building or loading the request is only logged,
            // so the screen carries on without an ad.
            Log.w(TAG, "ad size invalid.");
        }
    }

    private ADSize getMyADSize() {
        // Full width with automatic height, so the ad takes its height from its own content.
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    private void hideSoftInput() {
        // Both the focused view and its window token are needed to hide the keyboard, so nothing
        // happens when either is missing.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Only logs the error code and message; the container is left as it was.
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                adError.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        Log.i(TAG, "onADLoaded: " + ads.size());
        // The earlier ad view is destroyed before the field is overwritten, and the container is
        // shown and emptied for the new one.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        nativeExpressADView = ads.get(0);
        // Bidding results are reported before the ad is attached or preloaded.
        reportBiddingResult(nativeExpressADView);
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
            nativeExpressADView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
        }
        // Video ads get the media listener and are preloaded when the flag is set; any other ad
        // turns the flag off.
        if (nativeExpressADView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            nativeExpressADView.setMediaListener(mediaListener);
            if (isPreloadVideo) {
                nativeExpressADView.preloadVideo();
            }
        } else {
            isPreloadVideo = false;
        }
        // Non-video ads, and video ads when preloading is off, are shown at once, while preloaded
        // ones wait for onVideoCached.
        if (!isPreloadVideo) {
            container.addView(nativeExpressADView);
            nativeExpressADView.render();
        }
    }

    private void reportBiddingResult(NativeExpressADView adView) {
        // Which notice is sent depends on DemoUtil's bidding setting, and the values passed are
        // fixed; a bid price is set only when DemoUtil asks for one.
        if (DemoUtil.getReportBidding() == DemoUtil.REPORT_BIDDING_LOSS) {
            adView.sendLossNotification(100, 1, "WinAdnID");
        } else if (DemoUtil.getReportBidding() == DemoUtil.REPORT_BIDDING_WIN) {
            adView.sendWinNotification(200);
        }
        if (DemoUtil.isNeedSetBidECPM()) {
            adView.setBidECPM(300);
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
        // Logs the click url the SDK keeps in the ad's ext map.
        Log.i(TAG, "onADClicked" + adView.ext.get("clickUrl"));
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
        // 广告关闭后从容器中移除并隐藏容器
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
        // Only logs; the log text marks this callback as due for removal.
        Log.i(TAG, "onADOpenOverlay，即将废弃");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay，即将废弃");
    }

    @Override
    protected void onDestroy() {
        // Frees the player and the current ad view when the screen is destroyed.
        super.onDestroy();
        videoView.release();
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    @Override
    protected void onResume() {
        // Resumes the player and then reloads the subscribe and save states from the local
        // database, so the labels match it after returning from another screen.
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
        if (avObjectZj != null) {
            // Only done once an album is known, since the subscription row is keyed by the album's
            // object id.
            authorCache = authorDao.load(avObjectZj.getObjectId());
            if (authorCache != null) {
                tvDy.setText("取消订阅");
            } else {
                tvDy.setText("订阅");
            }
        }
        // The save icon is set in both cases here, so it can also revert to unsaved.
        yxgVideoCache = yxgVideoDao.load(object.getObjectId());
        if (yxgVideoCache != null) {
            ivSave.setImageDrawable(getResources().getDrawable(R.drawable.saved));
        } else {
            ivSave.setImageDrawable(getResources().getDrawable(R.drawable.save));
        }
    }


}
