/*
 * Plays the shared track list through the Ximalaya player and keeps the screen matched to it. init
 * fetches the player and titles the toolbar from Globle.album, and initListener wires back,
 * play-pause, previous and next. getData uses the player that init stored, so init must run first;
 * it either starts playback at Globle.position or only redraws. The only call to playList is in
 * playAt, which writes Globle.position before showTrack reads it back, so the list and index in
 * Globle are the state shared with the album page.
 */
package com.ralvavia.lookmovieenglish.wt;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.ralvavia.lookmovieenglish.utils.Globle;
import com.ralvavia.lookmovieenglish.utils.ToolUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

/**
 * Audio player of the listening tab: plays Globle.mList from Globle.position through the Ximalaya
 * player, with previous / play-pause / next. Moving to another track updates Globle.position, so
 * the album page highlights it on return.
 */
public class PlayAty extends BaseActivity {
    private Toolbar toolbar;
    private ImageView ivCover;
    private ImageView ivPlay;
    private TextView tvTitle;
    private TextView tvInfo;
    /**
     * Set in init from XmPlayerManager.getInstance; getData, playAt, showState and the click
     * listeners all read it, so none of them may run before init.
     */
    private XmPlayerManager xmPlayerManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_play_aty;
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        ivCover = findViewById(R.id.ivCover);
        ivPlay = findViewById(R.id.ivPlay);
        tvTitle = findViewById(R.id.tvTitle);
        tvInfo = findViewById(R.id.tvInfo);
    }

    @Override
    public void init() {
        xmPlayerManager = XmPlayerManager.getInstance(this);
        toolbar.setTitle(Globle.album.getAlbumTitle());
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the player's live state instead of a local flag, and showState
                // reads isPlaying again afterwards, so the icon follows what the player reports
                // after pause or play.
                if (xmPlayerManager.isPlaying()) {
                    xmPlayerManager.pause();
                } else {
                    xmPlayerManager.play();
                }
                showState();
            }
        });
        findViewById(R.id.tvPre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous and next only step the shared index; playAt drops a step past either
                // end, so previous on track 0 and next on the last track do nothing.
                playAt(Globle.position - 1);
            }
        });
        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAt(Globle.position + 1);
            }
        });
    }

    @Override
    public void getData() {
        // With an empty list the title shows a prompt and nothing else runs; showTrack would fail
        // on get(Globle.position) of an empty list.
        if (Globle.mList.isEmpty()) {
            tvTitle.setText("请选择专辑播放！");
            return;
        }
        // Playback restarts unless the player is playing the same index: with Globle.position 3
        // and the player playing index 3 the screen is only redrawn, while a paused player or
        // index 2 calls playList again. Only the index is compared, not which list the player
        // holds.
        if (xmPlayerManager.getCurrentIndex() != Globle.position || !xmPlayerManager.isPlaying()) {
            playAt(Globle.position);
        } else {
            showTrack();
        }
    }

    private void playAt(int position) {
        // Out-of-range steps are rejected before Globle.position changes, so the shared index
        // stays valid for showTrack and for the album page.
        if (position < 0 || position >= Globle.mList.size()) {
            return;
        }
        // Stored first because showTrack reads Globle.position, not this argument; swapping these
        // steps would show the previous track.
        Globle.position = position;
        xmPlayerManager.playList(Globle.mList, position);
        showTrack();
    }

    private void showTrack() {
        // The track comes from Globle.mList at the shared index, not from the player, so the
        // screen shows whatever Globle.position names.
        Track track = Globle.mList.get(Globle.position);
        tvTitle.setText(track.getTrackTitle());
        // Duration and play count are formatted by ToolUtil and joined with a dot; a fixed label
        // follows the count.
        tvInfo.setText(ToolUtil.formatTotalTime(track.getDuration()) + "  ·  "
                + ToolUtil.formatPlayCount(track.getPlayCount()) + "次播放");
        Glide.with(this).load(track.getCoverUrlSmall())
                .apply(new RequestOptions().placeholder(R.drawable.img_loading)
                        .transform(new GlideRoundTransform(this, 4)).error(R.drawable.img_loading))
                .into(ivCover);
        // Redraws the play-pause icon as well, so every track change also refreshes it.
        showState();
    }

    private void showState() {
        // Pause image while isPlaying is true, play image otherwise, judged at the moment of the
        // call.
        ivPlay.setImageResource(xmPlayerManager.isPlaying() ? R.drawable.pause_64 : R.drawable.play_64);
    }
}
