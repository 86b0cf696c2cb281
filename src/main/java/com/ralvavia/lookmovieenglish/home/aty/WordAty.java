/*
 * Shows one movie course's words in a paged list from the LeanCloud class "me_words". Tapping a
 * row expands it and plays its audio, and tapping a row's note icon copies the word into the local
 * word book through WordDao. getData starts a refresh. The refresh listener resets page to 1 and
 * calls getWord, and the load-more listener increments page and calls getWord. getWord appends
 * each result to mList, marks it "saved" or "unsave" by looking it up locally, and notifies the
 * adapter. FLAG is shared between the listeners and getWord's callbacks so that the matching
 * indicator gets closed, and isClicked is shared with the adapter to decide whether a row is shown
 * expanded.
 */
package com.ralvavia.lookmovieenglish.home.aty;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.coorchice.library.SuperTextView;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.bean.Word;
import com.ralvavia.lookmovieenglish.dao.WordDao;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.DateUtils;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 影片课程单词列表界面
 */
public class WordAty extends BaseActivity {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private RefreshLayout refreshLayout;
    private CustomAdapter myadapter;
    private LinearLayoutManager linearLayoutManager;
    private StandardGSYVideoPlayer gsyPlayer;
    private ProgressBar loading;

    /**
     * Backing list for the adapter; CustomAdapter stores this same reference, so clearing or
     * appending here changes getItemCount directly and only a notify call is needed afterwards.
     */
    private ArrayList<Word> mList = new ArrayList<>();
    private String mTitle;
    private int pageSize = 30;
    /**
     * One-based page index; getWord skips pageSize * (page - 1) rows, so page 3 with pageSize 30
     * skips 60 and returns rows 61 to 90.
     */
    private int page = 1;
    /**
     * Gates the adapter's expanded style, so the adapter's default thisPosition of 0 is not
     * highlighted before any tap.
     */
    private boolean isClicked = false;
    /**
     * "R" marks a refresh and "L" a load-more; getWord's callbacks read it to call finishRefresh
     * or finishLoadMore respectively.
     */
    private String FLAG = "R";
    private WordDao wordDao;


    @Override
    public int getLayoutId() {
        return R.layout.activity_word_aty;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        loading = findViewById(R.id.pbLoading);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator()); //设置默认动画
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);  //垂直布局
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));

        refreshLayout.setRefreshHeader(new MaterialHeader(WordAty.this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Set before the query because the indicator is only closed when onComplete or
                // onError reads FLAG.
                FLAG = "L";
                page++;
                getWord();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Old rows are removed and the view is notified before re-querying, since getWord
                // only appends; without the clear, a refresh would duplicate every row.
                mList.clear();
                myadapter.notifyDataSetChanged();
                FLAG = "R";
                page = 1;
                // Resetting this collapses all rows after reload, even though the adapter keeps
                // its old thisPosition value.
                isClicked = false;
                getWord();
            }
        });

    }

    @Override
    public void initListener() {


    }

    @Override
    public void init() {
        //获取单词本数据库
        wordDao = BaseApplication.dbManager.getDaoSession(this).getWordDao();
        // The course title is used both as the substring filter on movie_course in getWord and as
        // the title handed to the player.
        mTitle = getIntent().getStringExtra("title");

        //配置播放控制器参数
        gsyPlayer = new GSYADVideoPlayer(this);
        gsyPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                // The spinner is visible from the start of preparation until onPrepared hides it;
                // every other callback below is left empty.
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                loading.setVisibility(View.INVISIBLE);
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
        myadapter = new CustomAdapter(mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getPosition returns -1 when the holder is not bound to an adapter position, so
                // such taps are ignored.
                if (position >= 0) {
                    isClicked = true;//开启放大功能
                    myadapter.setThisPosition(position);
                    // A full rebind is used so that both the previously expanded row and the newly
                    // tapped one are redrawn.
                    myadapter.notifyDataSetChanged();
                    // Plays the tapped row's w_mp3 URL, passing mTitle as the title.
                    gsyPlayer.setUp(mList.get(position).getW_mp3(), true, null,null,mTitle);
                    gsyPlayer.startPlayLogic();
                }

            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemInnerClick(String action, int position) {
                //尚未收藏时保存到单词本
                if (!mList.get(position).getW_jz_en().equals("saved")) {
                    // A null id lets the DAO assign the key; the last argument is today's date
                    // formatted with the pattern yyyy-MM-dd.
                    Word word = new Word(null,
                            mList.get(position).getW_en(),
                            mList.get(position).getW_cn(),
                            mList.get(position).getW_yb(),
                            mList.get(position).getW_mp3(),
                            mList.get(position).getTags(),
                            null,
                            null,
                            null,
                            mList.get(position).getMoviw_course(),
                            DateUtils.dateToStr(new Date(), "yyyy-MM-dd")
                    );
                    wordDao.save(word);
                    // The in-memory item is marked too, so the rebind below tints its icon yellow
                    // and a second tap is ignored.
                    mList.get(position).setW_jz_en("saved");
                    Toast.makeText(WordAty.this, getString(R.string.tip_saved_word), Toast.LENGTH_SHORT).show();
                    myadapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(myadapter);
    }

    @Override
    public void getData() {
        // autoRefresh fires the refresh listener set in initView, which performs the first page
        // load.
        refreshLayout.autoRefresh();
    }

    private void getWord() {
        LCQuery<LCObject> query = new LCQuery<>("me_words");
        // whereContains matches any movie_course containing mTitle as a substring, not only an
        // exact match.
        query.whereContains("movie_course", mTitle);
        // A fixed newest-first order keeps skip-based pages consistent from one request to the
        // next.
        query.orderByDescending("createdAt");
        query.limit(pageSize);
        query.skip(pageSize * (page - 1));
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {

            }

            // Each remote object is copied into a Word. Its saved state comes from a local lookup
            // by English text, because the remote rows do not carry it.
            public void onNext(List<LCObject> list) {
                for (int i = 0; i < list.size(); i++) {
                    Word word = new Word();
                    word.setW_en(list.get(i).getString("w_en"));
                    word.setW_cn(list.get(i).getString("w_cn"));
                    word.setTags(list.get(i).getString("tags"));
                    word.setW_yb(list.get(i).getString("w_yb"));
                    word.setW_mp3(list.get(i).getString("w_mp3"));
                    word.setMoviw_course(list.get(i).getString("movie_course"));

                    // greenDAO's unique() expects at most one local row per English word; a null
                    // result means the word is not in the word book.
                    Word savedWord = wordDao.queryBuilder().where(WordDao.Properties.W_en.eq(list.get(i).getString("w_en"))).unique();
                    if (savedWord != null) {
                        word.setW_jz_en("saved");
                        // Copies the local key so the displayed item refers to the stored record.
                        word.setId(savedWord.getId());
                    } else {
                        word.setW_jz_en("unsave");
                    }
                    mList.add(word);
                }
                // A single notify call is made after the whole page is appended, rather than one
                // per word.
                myadapter.notifyDataSetChanged();
            }

            // The indicator is closed just as on success, so the spinner does not hang; rows
            // appended before the error stay in the list.
            public void onError(Throwable throwable) {
                if (FLAG.equals("R"))
                    refreshLayout.finishRefresh();
                else
                    refreshLayout.finishLoadMore();
                throwable.printStackTrace();
            }

            public void onComplete() {
                if (FLAG.equals("R"))
                    refreshLayout.finishRefresh();
                else
                    refreshLayout.finishLoadMore();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this activity's player, then every player GSYVideoManager still tracks, so
        // audio stops once the screen is gone.
        if (gsyPlayer != null)
            gsyPlayer.release();
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * Inner class so binding can read the activity's mList, isClicked and resources directly.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {

        /**
         * getItemViewType returns TYPE_DATA for every position, so every row inflates item_word
         * and the TYPE_AD branches are never taken.
         */
        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;
        private OnItemClickListener mClickListener;
        private List<Object> mData;
        /**
         * Index of the last tapped row; it only has an effect while isClicked is true.
         */
        private int thisPosition;

        public int getThisPosition() {
            return thisPosition;
        }

        public void setThisPosition(int thisPosition) {
            this.thisPosition = thisPosition;
        }

        /**
         * Keeps the caller's list reference rather than copying it; here that is mList, the same
         * list onBindViewHolder reads.
         */
        public CustomAdapter(List data) {
            this.mData = data;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_DATA;
        }

        @Override
        public int getItemCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.item_word;
            if (viewType == TYPE_AD)
                layout = R.layout.item_express_ad;

            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new CustomViewHolder(v, mClickListener);
        }


        @Override
        public void onBindViewHolder(CustomViewHolder h, int position) {
            if (TYPE_AD != getItemViewType(position)) {
                h.tvWordEn.setText(mList.get(position).getW_en());
                h.tvWordCn.setText(mList.get(position).getW_cn());
                h.tvWordYb.setText(mList.get(position).getW_yb());
                h.stvTags.setText(mList.get(position).getTags());
                // getWord sets W_jz_en to "saved" or "unsave" on every item it adds, so this
                // equals call has a value to compare.
                if (mList.get(position).getW_jz_en().equals("saved")) {
                    h.stvWordNote.setDrawableTint(getResources().getColor(R.color.yellow));
                } else {
                    h.stvWordNote.setDrawableTint(getResources().getColor(R.color.textcolor3));
                }
                // Both branches set every property because holders are recycled; a collapsed row
                // reused for a former expanded one would otherwise keep the larger text and
                // visible fields.
                if (position == getThisPosition() && isClicked) {
                    h.tvWordEn.setTextColor(getResources().getColor(R.color.text1));
                    h.tvWordEn.setTextSize(23);
                    h.tvWordYb.setVisibility(View.VISIBLE);
                    h.tvWordCn.setVisibility(View.VISIBLE);
                    h.stvTags.setVisibility(View.VISIBLE);
                }//点击放大效果
                else {
                    h.tvWordEn.setTextColor(getResources().getColor(R.color.textLight));
                    h.tvWordEn.setTextSize(22);
                    h.tvWordYb.setVisibility(View.GONE);
                    h.tvWordCn.setVisibility(View.GONE);
                    // Tags use INVISIBLE rather than GONE, so they keep their space while the
                    // phonetic and meaning rows collapse.
                    h.stvTags.setVisibility(View.INVISIBLE);
                }
            }
        }

        public void setOnItemClickListener(OnItemClickListener mListener) {
            this.mClickListener = mListener;
        }

        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public FrameLayout flContainer;
            private TextView tvWordEn;
            private TextView tvWordCn;
            private TextView tvWordYb;
            private TextView tvJzEn;
            private TextView tvJzCn;
            private SuperTextView stvWordNote;
            private TextView stvTags;

            private OnItemClickListener mListener;
            public ViewGroup container;

            /**
             * The listener passed in is the one set on the adapter when this holder is created, so
             * setOnItemClickListener must be called before the first rows are built.
             */
            public CustomViewHolder(View itemView, OnItemClickListener clickListener) {
                super(itemView);
                this.mListener = clickListener;
                itemView.setOnClickListener(this);
                flContainer = itemView.findViewById(R.id.flContainer);
                tvWordEn = itemView.findViewById(R.id.tvWordEn);
                tvWordCn = itemView.findViewById(R.id.tvWordCn);
                tvWordYb = itemView.findViewById(R.id.tvWordYb);
                stvWordNote = itemView.findViewById(R.id.stvWordNote);
                stvTags = itemView.findViewById(R.id.stvCet4);
                tvJzEn = itemView.findViewById(R.id.tvJzEn);
                tvJzCn = itemView.findViewById(R.id.tvJzCn);
                container = itemView.findViewById(R.id.express_ad_container);
                // The note icon gets its own click handling, so a tap on it goes to
                // onItemInnerClick instead of the row's onItemClick.
                stvWordNote.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The clicked view's id decides the route: the note icon saves the word, and any
                // other click expands the row and plays its audio.
                if (v.getId() == R.id.stvWordNote) {
                    mListener.onItemInnerClick("", getPosition());
                } else {
                    mListener.onItemClick(v, getPosition());
                }
            }
        }
    }
}
