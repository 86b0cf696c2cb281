/*
 * Shows a movie's detail screen, with its cover, titles and word and course counts in a collapsing
 * header, and a two-column grid of that movie's courses fetched from the LeanCloud class
 * "me_courses". The header data comes from a serialized LCObject in the "obj" extra or, when that
 * is absent, from separate string extras. A greenDAO favorites table is checked for the English
 * title so the save button starts in the right state, and a tap inserts a row. Tapping a course
 * copies it and every later course into Globle.objects and opens StudyDrawAty. init needs the
 * views found in initView, and initListener needs the adapter built in init.
 */
package com.ralvavia.lookmovieenglish.home.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavia.lookmovieenglish.app.AppApplication;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.ad.AdHelper;
import com.ralvavia.lookmovieenglish.ad.CodeIds;
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.bean.Favorite;
import com.ralvavia.lookmovieenglish.dao.DbManager;
import com.ralvavia.lookmovieenglish.dao.FavoriteDao;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.DateUtils;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.ralvavia.lookmovieenglish.utils.Globle;
import com.ralvavia.lookmovieenglish.utils.StatusBarHelper;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for app-bar offsets and for the interstitial ad and its video,
 * so it passes this to the ad SDK.
 */
public class MovieAty extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private AppBarLayout appBar;
    private Toolbar toolbar;
    private ImageView ivCover;
    private TextView tvTitleCn;
    private TextView tvTitleEn;
    private TextView tvWordCount;
    private TextView tvCourseCount;
    private ImageButton ibtnSave;
    private String en_title;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * One list shared by the adapter (same instance), the query callback that appends to it, the
     * refresh handler that clears it and the click handler that slices it.
     */
    private ArrayList<LCObject> mList = new ArrayList<>();
    /**
     * pageSize and page only feed the skip offset in getData; refresh puts page back to 1.
     */
    private int pageSize = 100;
    private int page = 1;
    private int total = 0;
    private String FLAG = "R";
    /**
     * Taken from the intent or the parsed object and forwarded to the study screen.
     */
    private String tags;

    /**
     * Non-null only when the "obj" extra parsed; the save button reads its fields to build the
     * favorite.
     */
    private LCObject object;
    private CustomAdapter myadapter;
    private CollapsingToolbarLayout toolbarLayout;
    /**
     * Set from the database count in init or after an insert; while true, taps on the save button
     * insert nothing, so one tap cannot add a second row.
     */
    private boolean isSaved = false;
    private String source;
    /**
     * Built by getIAD and loaded three seconds after init; it is shown from onRenderSuccess.
     */
    private UnifiedInterstitialAD interstitialAD;
    //greendao
    private FavoriteDao favoriteDao;

    @Override
    public int getLayoutId() {
        return R.layout.activity_movie_aty;
    }

    @Override
    public void initView() {
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.colorAccent));
        StatusBarHelper.statusBarDarkMode(this, 3);
        ivCover = findViewById(R.id.ivCover);
        tvTitleCn = findViewById(R.id.tvTitleCn);
        tvTitleEn = findViewById(R.id.tvTitleEn);
        tvWordCount = findViewById(R.id.tvWordCount);
        tvCourseCount = findViewById(R.id.tvCourseCount);
        ibtnSave = findViewById(R.id.ibtnSave);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        // The expanded title is made transparent, so the toolbar title only appears once the
        // header collapses; the expanded header shows the titles in its own text views.
        toolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.tran));
        toolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        appBar = findViewById(R.id.appbar);

        ibtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSaved) {
                    // The favorite copies every display field from the course object and stamps
                    // today's date as "yyyy-MM-dd".
                    favoriteDao.insert(new Favorite(null, object.getString("cn_title"), object.getString("en_title"),
                            object.getString("intro"), object.getString("image_url"), object.getString("level"),
                            object.getString("course_count"), object.getString("words_count"), object.getString("category"),
                            object.getString("genre"), object.getString("tags"), object.getString("source"),
                            DateUtils.dateToStr(new Date(), "yyyy-MM-dd")));
                    ibtnSave.setImageDrawable(getResources().getDrawable(R.drawable.saved));
                    isSaved = true;
                    Toast.makeText(MovieAty.this, getString(R.string.tip_saved_movie), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Screen size comes from the application context, so it is the display width and not this
        // window's.
        DisplayMetrics dm = AppApplication.getAppContext().getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        //AppBarLayout高度
        ViewGroup.LayoutParams appBarLayoutParams = appBar.getLayoutParams();

        //海报尺寸
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        // The poster is a quarter of the screen wide with a 1.38 height ratio; on a 1080 px screen
        // side is 270 and height is (int) 372.6 = 372.
        int side = screenWidth / 4;
        params.height = (int) (side * 1.38);
        params.width = side;

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void init() {
        // The DAO must exist before the favorite count query below and before any save tap.
        favoriteDao = DbManager.getDaoSession(this).getFavoriteDao();

        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(this, 4))
                .error(R.drawable.img_loading);
        Intent data = getIntent();
        // If this yields null, the else branch is skipped and every header field comes from
        // individual extras instead.
        object = LCObject.parseLCObject(data.getStringExtra("obj"));
        if (object == null) {
            en_title = data.getStringExtra("en_title");
            tags = data.getStringExtra("tags");
            Glide.with(this).load(data.getStringExtra("image_url")).apply(options).into(ivCover);
            tvTitleCn.setText(data.getStringExtra("cn_title"));
            tvTitleEn.setText(en_title);
            source = data.getStringExtra("source");
            // Count extras are joined to the labels as strings, so a missing extra shows as
            // "null".
            tvWordCount.setText("单词：" + data.getStringExtra("words_count"));
            tvCourseCount.setText("课程：" + data.getStringExtra("course_count"));
            toolbar.setTitle(data.getStringExtra("cn_title") + en_title);
        } else {
            Glide.with(this).load(object.getString("image_url")).apply(options).into(ivCover);
            tvTitleCn.setText(object.getString("cn_title"));
            tvTitleEn.setText(object.getString("en_title"));
            tags = object.getString("tags");
            source = object.getString("source");
            tvWordCount.setText("单词：" + object.getString("words_count"));
            tvCourseCount.setText("课程：" + object.getString("course_count"));
            en_title = object.getString("en_title");
            toolbar.setTitle(object.getString("cn_title") + object.getString("en_title"));
        }

        //查询是否已收藏
        Long count = favoriteDao.queryBuilder().where(FavoriteDao.Properties.En_title.eq(en_title)).count();
        // Matching is by English title only, so any stored favorite with the same title marks this
        // movie as saved.
        if (count > 0) {
            isSaved = true;
            ibtnSave.setImageDrawable(getResources().getDrawable(R.drawable.saved));
        }

        // The adapter keeps mList itself, so later addAll and clear calls appear after
        // notifyDataSetChanged.
        myadapter = new CustomAdapter(mList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(myadapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        // Load-more is off, so only pull-to-refresh fetches; autoRefresh starts that pull, and the
        // refresh listener from initListener clears the list and calls getData.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.autoRefresh();


        //广点通
        interstitialAD = getIAD();

        // The ad is loaded after a 3000 ms delay; loading does not show it, the showing waits for
        // onRenderSuccess.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAD.loadAD();
            }
        }, 3000);
    }

    /**
     * On the first call the field is null, so a new ad is built with the interstitial code id and
     * this activity as both ad and media listener; video options are applied on every call.
     */
    private UnifiedInterstitialAD getIAD() {
        if (interstitialAD != null) {
            interstitialAD.close();
            interstitialAD.destroy();
        }
        if (interstitialAD == null) {
            interstitialAD = new UnifiedInterstitialAD(this, CodeIds.Interstitial_Code_Id, this);
            interstitialAD.setMediaListener(this); //添加视频相关监视器
        }
        interstitialAD.setVideoOption(AdHelper.getVideoOption());
        return interstitialAD;
    }

    @Override
    public void getData() {
        LCQuery<LCObject> query = new LCQuery<>("me_courses");//查询 me_courses 中的课程
        // Courses are matched by en_title, which both header branches in init set, and ordered by
        // their sort field.
        query.whereEqualTo("movie_title", en_title);
        query.orderByAscending("sort");
        query.limit(pageSize);
        // skip is pageSize times (page - 1); with page 1 it is 0, so the first 100 courses come
        // back.
        query.skip(pageSize * (page - 1));
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<LCObject> courses) {
                // Results are appended, not replaced; refresh empties the list first, so repeated
                // pulls do not duplicate rows.
                mList.addAll(courses);
                myadapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                // The error path also ends the refresh animation so the spinner does not stay up,
                // and the list keeps whatever it held.
                refreshLayout.finishRefresh();
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void initListener() {
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // getPosition can return -1 when the holder has no adapter position yet; such taps
                // are ignored.
                if (pos >= 0) {
                    Globle.objects.clear();
                    // The study screen gets the tapped course and all after it; with 10 courses
                    // and pos 3, Globle.objects holds courses 3 to 9.
                    Globle.objects.addAll(mList.subList(pos, mList.size()));
                    Intent intent = new Intent(MovieAty.this, StudyDrawAty.class);
                    // The tapped course also travels as JSON, with its grid position.
                    intent.putExtra("obj", mList.get(pos).toJSONString());
                    intent.putExtra("source", source);
                    intent.putExtra("tags", tags);
                    intent.putExtra("pos", pos);
                    startActivity(intent);
                }

            }

            @Override
            public void onItemClick(int pos) {

            }

            @Override
            public void onItemInnerClick(String str, int pos) {

            }
        });

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clear and notify before fetching so the grid never shows old rows next to new
                // ones.
                mList.clear();
                myadapter.notifyDataSetChanged();
                page = 1;
                getData();
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int offset = Math.abs(verticalOffset);
        // Full status-bar opacity is reached at half the header's scroll range.
        int max = appBarLayout.getTotalScrollRange() / 2;//最大偏移值

        //透明偏移比例[0,1.0]
        float percent = (float) offset / max;
        // With a scroll range of 400, max is 200; an offset of 100 gives percent 0.5 and alpha
        // 127.
        int alpha = (int) (percent * 255);
        // Past max the percent exceeds 1, so the alpha is pinned at 255 instead of being computed.
        if (offset <= max) {
            StatusBarHelper.transparencyBar(this, Color.argb(alpha, 0x42, 0xB8, 0x55));
        } else {
            StatusBarHelper.transparencyBar(this, Color.argb(255, 0x42, 0xB8, 0x55));
        }
    }

    /**
     * Grid adapter over the course list; each row shows the course title and image.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        private List<Object> mData;
        private OnItemClickListener mClickListener;
        /**
         * getItemViewType always returns TYPE_DATA, so every row is bound as an LCObject and the
         * ad layout is never inflated.
         */
        static final int TYPE_DATA = 0; //数据
        static final int TYPE_AD = 1; //广告

        /**
         * Takes a raw List so the activity's ArrayList<LCObject> can be stored as List<Object>
         * without copying.
         */
        public CustomAdapter(List data) {
            this.mData = data;
        }

        @Override
        public int getItemCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, final int position) {
            // Only data rows are bound, each cast to LCObject for its "title" and "image_url".
            if (TYPE_AD != getItemViewType(position)) {
                holder.tvName.setText(((LCObject) mData.get(position)).getString("title"));
                Glide.with(MovieAty.this)
                        .load(((LCObject) mData.get(position)).getString("image_url"))
                        .apply(options)
                        .into(holder.ivImage);
            }

        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The view type picks the layout, and whichever is inflated must contain rlTop for the
            // sizing below.
            int layout = viewType == TYPE_AD ? R.layout.item_express_ad : R.layout.item_course;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

            //rlTop height
            DisplayMetrics dm = AppApplication.getAppContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            RelativeLayout rlTop = view.findViewById(R.id.rlTop);
            ViewGroup.LayoutParams params = rlTop.getLayoutParams();
            // Each row's top area is a quarter of the screen width tall, e.g. 270 px on a 1080 px
            // screen.
            params.height = screenWidth / 4;

            // The holder captures the listener at creation, so setOnItemClickListener must run
            // before the first holder is built.
            return new CustomViewHolder(view, mClickListener);
        }

        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.mClickListener = clickListener;
        }

        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private OnItemClickListener mListener;
            private ImageView ivImage;
            private RelativeLayout rlTop;
            private TextView tvName;


            public CustomViewHolder(View itemView, OnItemClickListener listener) {
                super(itemView);
                this.mListener = listener;
                itemView.setOnClickListener(this);
                tvName = itemView.findViewById(R.id.tvName);
                ivImage = itemView.findViewById(R.id.ivImage);
                rlTop = itemView.findViewById(R.id.rlTop);

            }

            @Override
            public void onClick(View view) {
                // Clicks go to the listener with the holder's current position, which may be -1 as
                // handled in initListener.
                mListener.onItemClick(view, getPosition());

            }
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_DATA;
        }
    }

    @Override
    public void onADReceive() {
        // Logs the ad's eCPM level, eCPM and video duration once the ad has loaded.
        Log.d(TAG, "onADReceive"
                + " eCPMLevel = " + interstitialAD.getECPMLevel() + ", ECPM: " + interstitialAD.getECPM()
                + ", videoduration=" + interstitialAD.getVideoDuration());
        // With the custom-dialog flag on, download confirmations go through the helper's listener
        // instead of the SDK's own prompt.
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {  // 设置使用开发者自定义的dialog
            interstitialAD.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
        }

    }

    @Override
    public void onVideoCached() {
        Log.i(TAG, "onVideoCached");
    }

    @Override
    public void onNoAD(AdError error) {
        // A missing ad is only logged; nothing retries the load.
        String str = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        Log.i(TAG, "onNoAD:" + str);
    }

    @Override
    public void onADOpened() {
        Log.i(TAG, "onADOpened");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    // 当广告模板渲染成功时调用，此后可以立刻显示广告
    @Override
    public void onRenderSuccess() {
        Log.i(TAG, "onRenderSuccess，建议在此回调后再调用展示方法");
        // isValid guards against showing an ad that the SDK no longer considers valid.
        if (interstitialAD != null && interstitialAD.isValid()) {
            interstitialAD.showAsPopupWindow();
        }
    }

    @Override
    public void onRenderFail() {
        Log.i(TAG, "onRenderFail");
    }

    /**
     * These video callbacks only log; they fire because getIAD registers this activity as the
     * media listener.
     */
    @Override
    public void onVideoInit() {
        Log.i(TAG, "onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        Log.i(TAG, "onVideoLoading");
    }

    @Override
    public void onVideoReady(long videoDuration) {
        Log.i(TAG, "onVideoReady, duration = " + videoDuration);
    }

    @Override
    public void onVideoStart() {
        Log.i(TAG, "onVideoStart");
    }

    @Override
    public void onVideoPause() {
        Log.i(TAG, "onVideoPause");
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
    }

    /**
     * Video errors are logged with code and message and do not close or reload the ad.
     */
    @Override
    public void onVideoError(AdError error) {
        Log.i(TAG, "onVideoError, code = " + error.getErrorCode() + ", msg = " + error.getErrorMsg());
    }

    @Override
    public void onVideoPageOpen() {
        Log.i(TAG, "onVideoPageOpen");
    }

    @Override
    public void onVideoPageClose() {
        Log.i(TAG, "onVideoPageClose");
    }

}
