/*
 * Plays a single video from a URL with a cover image and a title, and shows one native express ad
 * in a separate container. The title, media URL and cover URL come from getInstance or, after
 * recreation, from the arguments in init, which also creates the ad loader. lazyLoad builds the
 * player's controller, then requests the ad. The ad passes from loadExpressAd to bindAdListener,
 * which renders it, and the rendered view is placed in mExpressContainer. The player is paused and
 * resumed with the fragment's lifecycle and visibility, and onDestroy frees both the ad and the
 * player.
 */
package com.ralvavia.lookmovieenglish.home.frg;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.VideoView;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.ad.CodeIds;
import com.ralvavia.lookmovieenglish.ad.TTAdManagerHolder;
import com.ralvavia.lookmovieenglish.base.BaseFragment;
import com.ralvavia.lookmovieenglish.plugin.DislikeDialog;
import com.ralvavia.lookmovieenglish.utils.TToast;

import java.util.List;

public class VideoFragment extends BaseFragment {

    private static final String TAG = "VideoFragment";


    private String mTitle;
    private String mMediaUrl;
    private String mImageUrl;

    private CompleteView mCompleteView;
    private ErrorView mErrorView;
    private TitleView mTitleView;
    private StandardVideoController mController;
    private RequestOptions options;

    /**
     * Because it is static, this holds the view from whichever instance ran initView last, and
     * every instance's lifecycle methods act on that one player.
     */
    public static VideoView videoView;
    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    /**
     * The ad last loaded. It stays null until a load returns at least one ad, which onDestroy
     * checks.
     */
    private TTNativeExpressAd mTTAd;
    private long startTime = 0; //记录加载时间
    private TTAdDislike mTTAdDislike;
    /**
     * Set to true on the first download-progress callback and never reset in this class.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Values go into both the fields and the arguments Bundle; only the Bundle survives
     * recreation, and init reads it back.
     */
    public static VideoFragment getInstance(String title, String mediaUrl, String imageUrl){
        VideoFragment fragment = new VideoFragment();
        fragment.mTitle = title;
        fragment.mMediaUrl = mediaUrl;
        fragment.mImageUrl = imageUrl;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("mediaUrl", mediaUrl);
        args.putString("imageUrl", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        // A null mMediaUrl marks that the fields were lost on recreation, so all three values are
        // read back from the arguments.
        if (mMediaUrl == null && getArguments() != null) {
            mTitle = getArguments().getString("title");
            mMediaUrl = getArguments().getString("mediaUrl");
            mImageUrl = getArguments().getString("imageUrl");
        }
        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step2:创建TTAdNative对象
        mTTAdNative = ttAdManager.createAdNative(getActivity());


        // Cover loads show img_loading while pending and on error.
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                 .error(R.drawable.img_loading);

    }

    @Override
    protected void initView() {
        // This overwrites the static field each time any instance reaches this point.
        videoView = rootView.findViewById(R.id.videoView);
        mExpressContainer = rootView.findViewById(R.id.express_container);


    }

    @Override
    protected void lazyLoad() {
    // The player UI is built here, so initView must already have set videoView and init must have
    // set options for the cover.
    PrepareView prepareView = new PrepareView(getActivity());//准备播放界面
    ImageView thumb = prepareView.findViewById(R.id.thumb);//封面图
    // The cover goes into the thumb image of the preparing screen.
    loadCover(thumb, mImageUrl);


    videoView.setUrl(mMediaUrl); //设置视频地址

    mController = new StandardVideoController(getActivity());
    mController.addDefaultControlComponent(mTitle, false);
     mController.addControlComponent(prepareView);
    mController.addControlComponent(new CompleteView(getActivity()));
    mController.addControlComponent(new ErrorView(getActivity()));
    TitleView titleView = new TitleView(getActivity());
    mController.addControlComponent(titleView);
    titleView.setTitle(mTitle);
    videoView.setVideoController(mController);

    loadExpressAd();

    }

    private void loadExpressAd() {
        // Any earlier ad view is removed before a new request, so the container stays blank until
        // the new ad renders.
        mExpressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CodeIds.FLow_Code_Id) //广告位id
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(660,0) //期望模板广告view的size,单位dp
                .build();
        // Results arrive asynchronously: an error is only logged, while for a successful list the
        // first ad is bound and rendered.
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError : " + code + ", " + message );
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result leaves mTTAd as it was and shows nothing.
                if (list == null || list.size() == 0) {
                    return;
                }
                mTTAd = list.get(0);
                bindAdListener(mTTAd);
                // startTime is taken just before render, so the render callbacks log how many
                // milliseconds rendering took.
                startTime = System.currentTimeMillis();
                mTTAd.render(); //调用render开始渲染广告

            }

        });

    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener( new TTNativeExpressAd.ExpressAdInteractionListener(){
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:"+(System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView","render suc:"+(System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 dp
                mExpressContainer.removeAllViews();
                // The container was cleared just before, so it holds only the most recently
                // rendered ad view.
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // Only download-type ads get a download listener; other types return here, after dislike
        // handling has been set.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });

    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {

        // With customStyle, the ad's filter words fill a DislikeDialog, and if there are none the
        // method returns without setting any dislike handling. With false, as bindAdListener
        // passes, the default dislike popup is used instead.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getDislikeInfo().getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(getActivity(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    TToast.show(getActivity(), "点击 " + filterWord.getName());
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                TToast.show(getActivity(), "点击取消 ");
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTTAd is null when no ad ever loaded.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        // This releases the shared static player, which is the view from the last initView of any
        // instance.
        videoView.release();
    }

    private void loadCover(ImageView imageView, String url) {
        // The placeholder is set before Glide starts, so the thumb is not blank meanwhile, and
        // FIT_XY stretches the cover to the thumb's bounds.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.img_loading);
        Glide.with(getActivity()).load(url).apply(options).into(imageView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused, not released, on leaving the screen, so resume on return plays
        // on from where it stopped.
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.resume();
    }

    /**
     * Showing or hiding the fragment through a transaction calls this instead of onPause and
     * onResume, so the same pause and resume are done here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            videoView.pause();
        } else {
            videoView.resume();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }
}
