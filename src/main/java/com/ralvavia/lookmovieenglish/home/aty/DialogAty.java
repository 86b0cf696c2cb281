/*
 * Shows a list of dialogue lines for one title and plays audio for the line the user taps. The
 * "source" intent extra picks one of two paths. Rows come either from paged LeanCloud queries on
 * "me_dialogs", where each row has its own mp3 URL, or from an LRC-style subtitle file that is
 * downloaded and parsed on a worker thread, where all rows share one mp3 and the player seeks
 * within it. Both row kinds live in one Object list shared with the inner adapter, which reads
 * fields by instanceof and highlights the tapped row. Pull-to-refresh clears the list and reloads
 * from page one; load-more (query path only) appends the next page, and FLAG records which of the
 * two animations to finish.
 */
package com.ralvavia.lookmovieenglish.home.aty;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.bean.Lrc;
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

public class DialogAty extends BaseActivity {


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Holds LCObject or Lrc rows. The adapter is given this same list object, so appending here
     * and then calling notifyDataSetChanged is how new rows appear.
     */
    private ArrayList<Object> mList = new ArrayList<>();
    private CustomAdapter myadapter;
    private String mTitle;
    /**
     * Together with the 1-based page it drives paging: page 3 skips 30*(3-1)=60 records and
     * fetches the next 30.
     */
    private int pageSize=30;
    private int page=1;
    /**
     * Gates the highlight, so after a refresh no row is marked even though the adapter's
     * thisPosition still holds an old value.
     */
    private boolean isClicked=false;
    private ProgressBar pbLoading;
    private StandardGSYVideoPlayer gsyPlayer;
    /**
     * "R" after a refresh and "L" after a load-more; the load-finish code reads it to close either
     * the header or the footer.
     */
    private String FLAG="R";
    /**
     * Compared with a fixed string in init and getDialog to choose the data path; it must be
     * non-null because equals is called on it.
     */
    private String source;
    private String lrc_url;
    private String mp3;

    @Override
    public void initView() {
        // init and the load callbacks dereference these views, so they must be bound before those
        // run.
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        pbLoading = this.findViewById(R.id.pbLoading);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //recyclerViewInfo
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(myadapter);

        // The header shows during a refresh and the footer during a load-more; whichever one FLAG
        // names is finished when a load ends.
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

    }

    @Override
    public void initListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dialog_aty;
    }

    @Override
    public void init() {
         mTitle = getIntent().getStringExtra("title");
         source = getIntent().getStringExtra("source");

         lrc_url = getIntent().getStringExtra("lrc_url");
         mp3 = getIntent().getStringExtra("mp3");

        gsyPlayer = new GSYADVideoPlayer(this);
        // Only the two prepare callbacks do anything: the spinner appears when preparation starts
        // and hides once the media is prepared.
        gsyPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                pbLoading.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {

            }

            @Override
            public void onClickStartError(String url, Object... objects) {

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {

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
            public void onEnterSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String s, Object... objects) {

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
        });
        // The adapter receives mList itself. Its click listener is set before the adapter is
        // attached below, because each holder keeps the listener it was given when it was created.
        myadapter = new CustomAdapter(mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // getPosition returns -1 when the holder has no adapter position; this guard skips
                // highlighting and playback in that case.
                if (position>=0){
                    isClicked=true;
                    // Rebinding every row clears the previous highlight and draws the new one in a
                    // single pass.
                    myadapter.setThisPosition(position);
                    myadapter.notifyDataSetChanged();

                    // Query rows carry their own clip URL in d_mp3, so the player is set up anew.
                    // Subtitle rows share the mp3 set up in init, so only the start offset changes
                    // to the line's timestamp before startPlayLogic restarts playback.
                    if (mList.get(position) instanceof LCObject){
                        gsyPlayer.setUp(((LCObject)mList.get(position)).getString("d_mp3"), true, null, null, mTitle);

                    }else{
                        gsyPlayer.setSeekOnStart(((Lrc)mList.get(position)).getTimestamp());
                    }

                    gsyPlayer.startPlayLogic();
                }
            }

            @Override
            public void onItemInnerClick(String type, int position) {

            }

            @Override
            public void onItemClick(int position) {

            }
        });
        recyclerView.setAdapter(myadapter);

        // Load-more is wired only for the query path. The subtitle file is loaded in one piece, so
        // the shared mp3 is set up once here and auto load-more is turned off.
        if (!source.equals("可可英语")){
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {

                    // FLAG is set before the fetch so that the finishing callback closes the
                    // footer, not the header.
                    FLAG="L";
                    page++;
                    getDialog();

                }
            });
        }else {
            gsyPlayer.setUp(mp3, true, null, null, mTitle);
            refreshLayout.setEnableAutoLoadMore(false);
        }

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Rows are cleared and the view notified before fetching, so stale rows disappear
                // at once and page 1 lands in an empty list. isClicked is reset so the new list
                // starts with nothing highlighted.
                mList.clear();
                myadapter.notifyDataSetChanged();
                FLAG="R";
                page=1;
                isClicked=false;
                getDialog();

            }
        });
    }



    @Override
    public void getData() {
        // autoRefresh fires the refresh listener registered in init, so the first load takes the
        // same path as a pull-to-refresh.
        refreshLayout.autoRefresh();
    }

    /**
     * Appends rows to mList; callers set page and FLAG first. The subtitle path ignores page and
     * re-parses the whole file each time.
     */
    private void getDialog() {
        if (!source.equals("可可英语")){
            LCQuery<LCObject> query = new LCQuery<>("me_dialogs");
            // Matches records whose movie_course contains mTitle as a substring. The ascending
            // updatedAt order gives the skip-based pages a fixed sequence.
            query.whereContains("movie_course",mTitle);
            query.orderByAscending("updatedAt");
            query.limit(pageSize);
            query.skip(pageSize*(page-1));
            query.findInBackground().subscribe(new Observer<List<LCObject>>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(List<LCObject> avObjects) {

                    // Rows are appended rather than replaced: a refresh has already emptied the
                    // list, and a load-more extends it. An empty page adds nothing and still
                    // finishes through onComplete.
                    mList.addAll(avObjects);
                    myadapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable throwable) {
                    // Errors also close the header or footer, so the spinner does not keep
                    // running; no rows are added.
                    if (FLAG.equals("R")){
                        refreshLayout.finishRefresh();
                    }else{
                        refreshLayout.finishLoadMore();
                    }
                    throwable.printStackTrace();
                }

                @Override
                public void onComplete() {
                    if (FLAG.equals("R")){
                        refreshLayout.finishRefresh();
                    }else{
                        refreshLayout.finishLoadMore();
                    }
                }
            });

        }else{
            // Android does not allow network I/O on the main thread, so the download runs here and
            // its result goes back through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    List<Lrc> lrcList=parse(lrc_url);

                    handler.sendMessage(handler.obtainMessage(22,lrcList));
                }
            }).start();
        }
    }
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread during activity construction. handleMessage therefore runs where the RecyclerView and
     * refresh layout may be touched. Every message's obj is treated as a List<Lrc>, and the what
     * code is not checked.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            List<Lrc> mData=(List<Lrc>)msg.obj;
            mList.addAll(mData);
            myadapter.notifyDataSetChanged();
            if (FLAG.equals("R")){
                refreshLayout.finishRefresh();
            }else{
                refreshLayout.finishLoadMore();
            }
        }
    };

    /**
     * Downloads the subtitle text as GBK and builds one Lrc per time tag. It never throws. A
     * non-200 response returns an empty list, and any exception (a malformed or null URL, a
     * connection that fails the HttpURLConnection cast, a read error) is caught and returns the
     * rows parsed so far.
     */
    private List<Lrc> parse(String lrcUrl){
        List<Lrc> lrcList=new ArrayList<Lrc>();
        try{
            URL url = new URL(lrcUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            if(httpConnection.getResponseCode()!=200){
                System.out.println("无法链接到字幕");
                return lrcList;
            }
            connection.getContentLength();
            InputStreamReader isr=new InputStreamReader(connection.getInputStream(),"GBK");
            BufferedReader br=new BufferedReader(isr);
            String line;
            // Example: "[01:23.45]Hello" yields the groups "01", "23" and "45". The third becomes
            // "450" before it is passed to LrcUtil.getLongTime, and the English text is "Hello",
            // everything after the closing bracket.
            Pattern pattern = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2}).(\\d{1,2})\\]");

            while ((line = br.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                // Each tag found on a line yields one row, and each row consumes one more line for
                // its Chinese text. If the file ends right after a tagged line, readLine returns
                // null and the Chinese text is null.
                while (matcher.find()){
                    Lrc lrc=new Lrc();
                    lrc.setTimestamp((int) LrcUtil.getLongTime(matcher.group(1),matcher.group(2),matcher.group(3)+"0"));
                    lrc.setEn_dialog(line.substring(matcher.end()));
                    // the line after a timed English line holds its Chinese translation
                    lrc.setCn_dialog(br.readLine());
                    lrcList.add(lrc);
                }
            }
            isr.close();
        }catch(Exception e){
            System.out.println("读取文件出错!");
            e.printStackTrace();
        }
        return lrcList;
    }
    /**
     * Binds both row kinds into item_dialog. A row is highlighted only when its position equals
     * thisPosition and the activity's isClicked is also true.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder>{
        private OnItemClickListener mClickListener;
        private List<Object> mData;
        private int thisPosition;

        public int getThisPosition() {
            return thisPosition;
        }

        public void setThisPosition(int thisPosition) {
            this.thisPosition = thisPosition;
        }

        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;

        public CustomAdapter(List data){
            mData=data;
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows instead of failing.
            if (mData!=null){
                return mData.size();
            }
            return  0;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_DATA;
        }

        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tvDialogEn;
            private TextView tvDialogCn;
            public FrameLayout flContainer;
            private OnItemClickListener mListener;
            public ViewGroup container;

            public CustomViewHolder(View itemView, OnItemClickListener listener) {
                super(itemView);
                mListener = listener;
                itemView.setOnClickListener(this);
                flContainer= itemView.findViewById(R.id.flContainer);
                tvDialogEn = itemView.findViewById(R.id.tvDialogEn);
                tvDialogCn = itemView.findViewById(R.id.tvDialogCn);
                container = itemView.findViewById(R.id.express_ad_container);

            }
            @Override
            public void onClick(View view) {
                // Passes the clicked row's position to the activity's listener, which must have
                // been set before this holder was created.
                mListener.onItemClick(view,getPosition());
            }
        }


        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.item_dialog;
            if (viewType == TYPE_AD) {
                layout = R.layout.item_express_ad;
            }

            // attachToRoot is false because RecyclerView attaches item views itself. Passing the
            // parent lets the item root's layout params apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

            return new CustomViewHolder(view,mClickListener);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            if(TYPE_AD == getItemViewType(position)){
                return;
            }

            // mList and mData are the same list object, so checking one and reading the other
            // refer to the same row.
            if (mList.get(position) instanceof LCObject){
                holder.tvDialogEn.setText(((LCObject)mData.get(position)).getString("d_en"));
                holder.tvDialogCn.setText(((LCObject)mData.get(position)).getString("d_cn"));

                // The tapped row shows English in text1 at 20sp with the Chinese visible. Every
                // other row is reset to bottomTextColor at 18sp with the Chinese hidden. The reset
                // is needed because holders are recycled and would otherwise keep an old
                // highlight.
                if (position==getThisPosition()&&isClicked){
                    holder.tvDialogEn.setTextColor(getResources().getColor(R.color.text1));
                    holder.tvDialogEn.setTextSize(20);
                    holder.tvDialogCn.setVisibility(View.VISIBLE);
                }else{
                    holder.tvDialogEn.setTextColor(getResources().getColor(R.color.bottomTextColor));
                    holder.tvDialogEn.setTextSize(18);
                    holder.tvDialogCn.setVisibility(View.GONE);
                }
            }else{
                // Subtitle rows use the same highlight rules as query rows, but their text comes
                // from the parsed Lrc fields.
                holder.tvDialogEn.setText(((Lrc)mData.get(position)).getEn_dialog());
                holder.tvDialogCn.setText(((Lrc)mData.get(position)).getCn_dialog());
                if (position==getThisPosition()&&isClicked){
                    holder.tvDialogEn.setTextColor(getResources().getColor(R.color.text1));
                    holder.tvDialogEn.setTextSize(20);
                    holder.tvDialogCn.setVisibility(View.VISIBLE);
                }else{
                    holder.tvDialogEn.setTextColor(getResources().getColor(R.color.bottomTextColor));
                    holder.tvDialogEn.setTextSize(18);
                    holder.tvDialogCn.setVisibility(View.GONE);
                }
            }

        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener){
            mClickListener=itemClickListener;
        }
    }
    /**
     * Releases this screen's player and then every player the library manages, so audio stops when
     * the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gsyPlayer != null) {
            gsyPlayer.release();
        }
        GSYVideoManager.releaseAllVideos();
    }

}
