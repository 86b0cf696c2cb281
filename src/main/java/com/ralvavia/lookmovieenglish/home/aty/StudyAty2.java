/*
 * Shows one course's detail screen: a blurred cover as the header background, the course and movie
 * titles, the tags, and an inline player for the course's media_url. initView makes the window
 * full screen and finds the views. init reads the LCObject from the "obj" extra and fills the
 * views and the player's controller. Two buttons open WordAty and DialogAty, both with the course
 * title; the dialog screen also gets the source, lyric URL and mp3. onDestroy releases the player.
 */
package com.ralvavia.lookmovieenglish.home.aty;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralvavia.lookmovieenglish.app.AppApplication;
import cn.leancloud.LCObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.VideoView;
import com.google.android.material.appbar.AppBarLayout;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.utils.BlurTransformation;
import com.ralvavia.lookmovieenglish.utils.ToolUtil;

public class StudyAty2 extends BaseActivity {
    private LCObject object;
    private String source;
    private String lrcUrl;
    private String mp3;
    private String tags;
    private Context mContext = this;
    private Toolbar toolbar;
    public ProgressBar pbLoading;
    private ImageView ivBackground;
    private TextView tvCourseTitle, tvMovieTitle, tvTags;
    private VideoView videoView;
    private AppBarLayout appBarLayout;

    @Override
    public void initView() {
        ToolUtil.fullScreen(this);
        toolbar = findViewById(R.id.toolbar);
        ivBackground = findViewById(R.id.ivBackground);
        pbLoading = findViewById(R.id.pbLoading);
        // Tints the loading spinner white. SRC_ATOP keeps its shape and only replaces its color.
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.xwhite), PorterDuff.Mode.SRC_ATOP);
        tvCourseTitle = findViewById(R.id.tvCourseTitle);
        tvMovieTitle = findViewById(R.id.tvMovieTitle);
        tvTags = findViewById(R.id.tvTags);
        videoView = findViewById(R.id.videoView);
        appBarLayout = findViewById(R.id.appbar);

        // Used by loadCover: the loading drawable shows while the cover loads and stays in place
        // if the load fails.
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.img_loading);
    }

    @Override
    public void init() {
        // The "obj" extra must hold a serialized LCObject, else the getString calls below fail;
        // "source" and "tags" are plain string extras passed through.
        object = LCObject.parseLCObject(getIntent().getStringExtra("obj"));
        source = getIntent().getStringExtra("source");
        tags = getIntent().getStringExtra("tags");
        // Stored in fields so the dialog button can later pass them to DialogAty.
        lrcUrl = object.getString("lrc_url");
        mp3 = object.getString("mp3");

        toolbar.setTitle(object.getString("movie_title"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCourseTitle.setText(object.getString("title"));
        tvMovieTitle.setText(object.getString("movie_title"));
        tvTags.setText(tags);

        // The header background is the course image blurred through BlurTransformation. It does
        // not apply options, so it has no placeholder or error drawable.
        Glide.with(this).load(object.getString("image_url")).apply(RequestOptions.bitmapTransform(new BlurTransformation(this, 25, 38))).into(ivBackground);
        // The prepare view, shown before playback, gets the course image as its thumbnail;
        // loadCover fills it before the view is added to the controller.
        PrepareView prepareView = new PrepareView(this);
        loadCover((ImageView) prepareView.findViewById(R.id.thumb), object.getString("image_url"));
        videoView.setUrl(object.getString("media_url"));

        // The controller combines the default controls, titled with the course title, with the
        // prepare, complete, error and title views. The player uses them once setVideoController
        // attaches the controller.
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent(object.getString("title"), false);
        controller.addControlComponent(prepareView);
        controller.addControlComponent(new CompleteView(this));
        controller.addControlComponent(new ErrorView(this));
        TitleView titleView = new TitleView(this);
        controller.addControlComponent(titleView);
        titleView.setTitle(object.getString("title"));
        videoView.setVideoController(controller);


        int deviceHeight = AppApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
        int deviceWidth = AppApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        // The header's height is half the screen width, for example 540 px on a 1080 px wide
        // screen.
        appBarLayout.getLayoutParams().height = deviceWidth / 2;

    }

    /**
     * Sets FIT_XY and the loading drawable right away, so the thumbnail shows something until
     * Glide replaces it with the loaded image.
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
    public void initListener() {
        findViewById(R.id.stvWord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WordAty only receives the course title.
                Intent intent = new Intent(StudyAty2.this, WordAty.class);
                intent.putExtra("title", object.getString("title"));
                startActivity(intent);
            }
        });

        findViewById(R.id.stvDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogAty receives the values read in init, so this listener relies on init
                // having run before the button is tapped.
                Intent intent = new Intent(StudyAty2.this, DialogAty.class);
                intent.putExtra("title", object.getString("title"));
                intent.putExtra("source", source);
                intent.putExtra("lrc_url", lrcUrl);
                intent.putExtra("mp3", mp3);
                startActivity(intent);
            }
        });
    }

    @Override
    public void getData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_aty2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen is destroyed, so playback does not outlive the
        // activity.
        videoView.release();
    }
}
