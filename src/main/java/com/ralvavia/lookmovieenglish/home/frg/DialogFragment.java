/*
 * Shows a list of dialogue lines for one title and plays audio as rows are tapped. The lines come
 * from one of two places. Server-backed sources page rows from the LeanCloud class "me_dialogs".
 * The one source string tested in initView and lazyLoad instead downloads a timed subtitle file
 * and parses it. getInstance stores title, source, subtitle URL and mp3 both in fields and in
 * arguments. init builds the player and the adapter, and initView uses both to wire the refresh
 * layout. Each refresh clears the shared mList and calls lazyLoad. FLAG and page tell the load
 * callbacks which indicator to finish and which block of rows to fetch.
 */
package com.ralvavia.lookmovieenglish.home.frg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseFragment;
import com.ralvavia.lookmovieenglish.bean.Lrc;
import com.ralvavia.lookmovieenglish.home.aty.StudyAty;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.LrcUtil;
import com.ralvavia.lookmovieenglish.utils.RecycleViewDivider;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogFragment extends BaseFragment {
    private String mTitle;
    private String source;
    /**
     * Address of the subtitle file that parse downloads in the non-paged branch.
     */
    private String lrc_url;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CustomAdapter myadapter;
    private StandardGSYVideoPlayer gsyPlayer;
    /**
     * Passed by reference into the adapter, so appending here and notifying is enough to show new
     * rows; holds LCObject rows or Lrc rows depending on source.
     */
    private ArrayList<Object>mList = new ArrayList<Object>();
    /**
     * Rows per server page; with page it gives the skip, e.g. page 3 skips 30*(3-1) = 60 rows.
     */
    private int  pageSize  = 30;
    private int page = 1;
    private int total = 0;
    /**
     * Stays false until a row is tapped and is reset on refresh, so no row is highlighted in a
     * freshly loaded list.
     */
    private boolean isClicked= false;
    private StudyAty parentAty;
    /**
     * Single audio file for the subtitle branch; it is set on the player once, and row taps only
     * seek within it.
     */
    private String mp3;
    /**
     * "R" or "L", checked when a load ends to choose finishRefresh or finishLoadMore.
     */
    private String FLAG  = "R";//Refresh or loadmore
    /**
     * A Handler built with no Looper argument delivers on the thread that created it, so the list
     * parsed on the worker thread is applied to mList and the adapter there instead of on the
     * worker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is whatever parse returned, possibly an empty list after a failed download; the
            // indicator is finished either way.
            List<Lrc> myLrc = (List<Lrc>) msg.obj;
            mList.addAll(myLrc);
            myadapter.notifyDataSetChanged();
            if(FLAG.equals("R")){
                refreshLayout.finishRefresh();//设置为加载完成
            }else {
                refreshLayout.finishLoadMore();//设置为加载完成
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study;
    }

    @Override
    protected void init() {
        // A fragment made by getInstance already has its fields set; one the system recreates has
        // them null and reads them back from the arguments.
        if (source == null && getArguments() != null) {
            mTitle = getArguments().getString("title");
            source = getArguments().getString("source");
            lrc_url = getArguments().getString("lrc_url");
            mp3 = getArguments().getString("mp3");
        }
        // The host must be StudyAty; its pbLoading spinner is shown while the player prepares a
        // source and hidden once it is prepared.
        parentAty = (StudyAty) getActivity();
        gsyPlayer = new GSYADVideoPlayer(getActivity());
        gsyPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                parentAty.pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                parentAty.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {

            }

            @Override
            public void onClickStartError(String url, Object... objects) {

            }

            @Override
            public void onClickStop(String url, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickResume(String url, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {

            }

            @Override
            public void onAutoComplete(String url, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {

            }

            @Override
            public void onPlayError(String url, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {

            }
        });

        // The listener must be set before any view holder exists, because each holder copies it
        // when created; here that happens before initView attaches the adapter.
        myadapter = new CustomAdapter(mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A holder that is not bound reports position -1, which would break mList.get.
                if(position<0){
                    return;
                }else {
                    isClicked = true;
                    // Stores the tapped index and redraws all rows, so the highlight moves to this
                    // row alone.
                    myadapter.setThisPosition(position);
                    myadapter.notifyDataSetChanged();
                    // Server rows each carry their own clip in d_mp3, so the player is set up per
                    // tap; Lrc rows share the mp3 set in initView and only set a start offset from
                    // their timestamp.
                    if(mList.get(position) instanceof LCObject){
                        gsyPlayer.setUp(((LCObject) mList.get(position)).getString("d_mp3"),true,null,null,mTitle);
                    }else {
                        gsyPlayer.setSeekOnStart(((Lrc) mList.get(position)).getTimestamp());
                    }
                    // Starts playback of the new clip, or of the shared file from the seek point
                    // just set.
                    gsyPlayer.startPlayLogic();//设置为可播放
                }
            }

            @Override
            public void onItemClick(int position) {

            }


            @Override
            public void onItemInnerClick(String flag, int position) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ties all GSY playback to the fragment lifecycle, pausing here and resuming in onResume.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this player and then every video the manager tracks, so audio stops when the
        // fragment is destroyed.
        if (gsyPlayer != null) {
            gsyPlayer.release();
        }
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecycleViewDivider divider = new RecycleViewDivider(getContext(),DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(myadapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // autoRefresh starts the refresh animation; the load itself happens in the
        // OnRefreshListener registered at the end of this method.
        refreshLayout.autoRefresh();//自动加载一次
        // Only server-backed sources page. The subtitle source loads its whole file in one go, so
        // it gets the single mp3 and no automatic load-more.
        if(!source.equals("可可英语")){
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshlayout) {
                    FLAG = "L";
                    // page is advanced before loading so the skip covers the next block; onError
                    // steps it back if that block fails.
                    page++;
                    lazyLoad();
                }
            });
        }else {
            gsyPlayer.setUp(mp3,true,null,null,mTitle);
            refreshLayout.setEnableAutoLoadMore(false);//不自动上拉加载
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing the list and resetting page and highlight makes a refresh replace the
                // rows, since both load paths only append.
                mList.clear();
                myadapter.notifyDataSetChanged();
                FLAG="R";
                page=1;
                isClicked=false;//重新开始吧
                lazyLoad();
            }
        });
    }

    /**
     * Fields are set directly and also kept in the arguments, from which a fragment the system
     * recreates reads them back in init.
     */
    public static DialogFragment getInstance(String title,String source,String lrc_url,String mp3){
        DialogFragment fragment = new DialogFragment();
        fragment.mTitle = title;
        fragment.source = source;
        fragment.lrc_url = lrc_url;
        fragment.mp3 = mp3;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("source", source);
        args.putString("lrc_url", lrc_url);
        args.putString("mp3", mp3);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void lazyLoad() {
        if(!source.equals("可可英语")){
            final LCQuery<LCObject>query = new LCQuery<>("me_dialogs");
            query.whereContains("movie_course",mTitle);
            query.orderByAscending("updatedAt");//升序
            query.limit(pageSize);
            query.skip(pageSize*(page-1));
            query.findInBackground().subscribe(new Observer<List<LCObject>>() {
                @Override
                public void onSubscribe(Disposable d) {}
                @Override
                public void onNext(List<LCObject> list) {
                    // Appending suits both refresh, where the list was just cleared, and
                    // load-more.
                    mList.addAll(list);
                    myadapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    // Passing false marks the refresh or load-more as failed in the layout.
                    if(FLAG.equals("R")){
                        refreshLayout.finishRefresh(false);//设置为加载失败
                    }else {
                        page--;//下次加载更多仍取这一页
                        refreshLayout.finishLoadMore(false);//设置为加载失败
                    }
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                    if(FLAG.equals("R")){
                        refreshLayout.finishRefresh();//设置为加载完成
                    }else {
                        refreshLayout.finishLoadMore();//设置为加载完成
                    }
                }
            });
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Lrc>myLrc = parse(lrc_url);
                    // handleMessage reads only obj; the what value is not checked.
                    handler.sendMessage(handler.obtainMessage(22,myLrc));
                }
            }).start();
        }

    }
    /**
     * Downloads url and reads it as GBK text. Each [mm:ss.xx] tag makes one Lrc: the English text
     * is the rest of that line and the Chinese text is the next line. Any exception or a non-200
     * response returns whatever was parsed so far, which may be an empty list.
     */
    private List<Lrc> parse(String url) {
        Pattern pattern;
        Matcher matcher;
        Lrc lrc;
        List<Lrc> lrcList = new ArrayList<Lrc>();
        try {
            URL downloadURL = new URL(url);
            URLConnection con = downloadURL.openConnection();
            con.connect();
            // The connection is cast to HttpURLConnection, so url must use http or https.
            if (((HttpURLConnection) con).getResponseCode() == 200) {
                con.getContentLength();
                InputStreamReader isr =
                        new InputStreamReader(con.getInputStream(),"GBK");
                BufferedReader br = new BufferedReader(isr);
                String line;
                // Each of minutes, seconds and fraction takes one or two digits, and the unescaped
                // dot matches any character; "[01:23.45]Hi" gives "01", "23" and "45".
                pattern = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2}).(\\d{1,2})\\]");
                while ((line = br.readLine()) != null) {
                    matcher = pattern.matcher(line);
                    while (matcher.find()) {
                        lrc = new Lrc();
                        long timestamp = LrcUtil.getLongTime(matcher.group(1),
                                matcher.group(2), matcher.group(3)+"0");
                        lrc.setTimestamp((int) timestamp);
                        // For "[01:23.45]Hi" the English text is "Hi", which starts right after
                        // the matched tag.
                        lrc.setEn_dialog(line.substring(matcher.end()));
                        // Reads and uses up the following line as the translation, so it is never
                        // tested as a tag line; a line holding two tags makes two entries and uses
                        // up two following lines.
                        lrc.setCn_dialog(br.readLine());
                        lrcList.add(lrc);
                    }
                }
                isr.close();
            } else {
                System.out.println("无法链接到字幕");
            }
        } catch (Exception e) {
            System.out.println("读取文件出错!");
            e.printStackTrace();
        }
        return lrcList;
    }
    /**
     * Binds both LCObject and Lrc rows. thisPosition together with isClicked picks the single row
     * drawn larger, in text1 colour, with its Chinese line showing.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder>{

        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;
        private OnItemClickListener mClickListener;
        private List<Object>mData;
        public  int getThisPosition() {
            return thisPosition;
        }

        public  void setThisPosition( int thisPosition) {
            this.thisPosition = thisPosition;
        }

        /**
         * Index of the highlighted row; its default of 0 has no effect until isClicked is true.
         */
        private int thisPosition;
        public CustomAdapter(List list) {
            this.mData = list;
        }


        @Override
        public int getItemCount() {
            // Reports zero rows when no list was given, instead of failing.
            return mData!=null?mData.size():0;
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
            if(TYPE_AD != getItemViewType(position)){
                // The element's class decides the text source: d_en and d_cn fields for server
                // rows, Lrc getters otherwise.
                if(mList.get(position) instanceof LCObject){
                    holder.tvDialogEn.setText(((LCObject) mData.get(position)).getString("d_en"));
                    holder.tvDialogCn.setText(((LCObject) mData.get(position)).getString("d_cn"));
                    // Both branches set colour, size and visibility, because holders are recycled;
                    // without the else branch a reused view would keep an old highlight.
                    if(position == getThisPosition() && isClicked){
                        holder.tvDialogEn.setTextColor(getResources().getColor(R.color.text1));
                        holder.tvDialogEn.setTextSize(20);
                        holder.tvDialogCn.setVisibility(View.VISIBLE);
                    }else {
                        holder.tvDialogEn.setTextColor(getResources().getColor(R.color.bottomTextColor));
                        holder.tvDialogEn.setTextSize(18);
                        holder.tvDialogCn.setVisibility(View.GONE);
                    }
                }else {
                    holder.tvDialogEn.setText(((Lrc) mData.get(position)).getEn_dialog());
                    holder.tvDialogCn.setText(((Lrc) mData.get(position)).getCn_dialog());
                    if(position == getThisPosition() && isClicked){
                        holder.tvDialogEn.setTextColor(getResources().getColor(R.color.text1));
                        holder.tvDialogEn.setTextSize(20);
                        holder.tvDialogCn.setVisibility(View.VISIBLE);
                    }else {
                        holder.tvDialogEn.setTextColor(getResources().getColor(R.color.bottomTextColor));
                        holder.tvDialogEn.setTextSize(18);
                        holder.tvDialogCn.setVisibility(View.GONE);
                    }
                }
            }
        };

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = R.layout.item_dialog;
            if(viewType == TYPE_AD){
                layout = R.layout.item_express_ad;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // The listener passed here is the one current when the holder is created; later calls
            // to setOnItemClickListener do not reach existing holders.
            return new DialogFragment.CustomAdapter.CustomViewHolder(view, mClickListener);
        }
        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }
        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private OnItemClickListener mListener;
            public ViewGroup container;
            public FrameLayout flContainer;
            private TextView tvDialogEn,tvDialogCn;
            public CustomViewHolder(@NonNull View itemView, OnItemClickListener listener) {
                super(itemView);
                this.mListener = listener;
                itemView.setOnClickListener(this);
                flContainer = itemView.findViewById(R.id.flContainer);
                tvDialogEn = itemView.findViewById(R.id.tvDialogEn);
                tvDialogCn =itemView.findViewById(R.id.tvDialogCn);
                container = itemView.findViewById(R.id.express_ad_container);
            }

            @Override
            public void onClick(View v) {
                // getPosition can be -1 for an unbound holder; onItemClick in init ignores that
                // value.
                mListener.onItemClick(v,getPosition());
            }
        }
        @Override
        public int getItemViewType(int position) {
            // Every position reports TYPE_DATA, so onCreateViewHolder inflates item_dialog for
            // each row.
            return TYPE_DATA;
        }
    }
}
