/*
 * Shows a paged list of words for one movie course, fetched from a LeanCloud query. Tapping a row
 * expands it and plays its audio, and tapping a row's note icon stores the word in the local
 * database through WordDao. init builds the player, the adapter and the click handlers. initView
 * wires the RecyclerView and the refresh layout, whose refresh and load-more listeners set page
 * and FLAG before calling lazyLoad. lazyLoad appends results to mList, the same list the adapter
 * counts and binds, so every change to it is followed by a notify call.
 */
package com.ralvavia.lookmovieenglish.home.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.coorchice.library.SuperTextView;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.base.BaseFragment;
import com.ralvavia.lookmovieenglish.bean.Word;
import com.ralvavia.lookmovieenglish.dao.WordDao;
import com.ralvavia.lookmovieenglish.home.aty.StudyAty;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.DateUtils;
import com.ralvavia.lookmovieenglish.utils.RecycleViewDivider;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WordFragment extends BaseFragment {

    /**
     * The adapter receives this same list object, so clearing or appending here changes what it
     * shows once a notify call follows.
     */
    private ArrayList<Word> mList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Fixed page length, used both as the query limit and to compute how many rows to skip.
     */
    private int pageSize = 30;
    /**
     * One-based page number: skip is pageSize * (page - 1), so page 3 skips 60 rows and asks for
     * rows 61 to 90.
     */
    private int page = 1;


    private StandardGSYVideoPlayer gsyPlayer;
    private CustomAdapter myadapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True once a row has been tapped, so the adapter highlights the row at thisPosition; a
     * refresh resets it so a stale position highlights nothing in the new data.
     */
    private boolean isClicked = false;

    private WordDao wordDao;
    private String mTitle;
    /**
     * Holds the hosting activity for its loading indicator; the cast in init requires this
     * fragment to be hosted by StudyAty.
     */
    private StudyAty parentAty;

    public WordFragment() {

    }

    /**
     * The title both filters the server query and labels playback. It is also kept in the
     * arguments, so a fragment the system recreates through the empty constructor reads it back
     * in init.
     */
    public static WordFragment getInstance(String title) {
        WordFragment fragment = new WordFragment();
        fragment.mTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        // A fragment recreated through the empty constructor has no mTitle field set, so it is
        // read back from the arguments.
        if (mTitle == null && getArguments() != null) mTitle = getArguments().getString("title");
        wordDao = BaseApplication.dbManager.getDaoSession(getActivity()).getWordDao();
        parentAty = (StudyAty) getActivity();
        // The player is created in code and used only to play each word's audio URL; its callbacks
        // toggle the activity's loading indicator.
        gsyPlayer = new GSYADVideoPlayer(getActivity());
        gsyPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                // Shown while the audio is being prepared and hidden again in onPrepared.
                parentAty.pbLoading.setVisibility(View.VISIBLE);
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
            public void onPrepared(String url, Object... objects) {
                parentAty.pbLoading.setVisibility(View.INVISIBLE);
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
                // Position is negative when the holder no longer maps to an adapter item, so such
                // taps are ignored.
                if (position >= 0) {
                    isClicked = true;
                    myadapter.setThisPosition(position);
                    // A full refresh is needed because two rows change: the one losing the
                    // highlight and the one gaining it.
                    myadapter.notifyDataSetChanged();
                    // Plays the tapped word's mp3 URL, passing the course title as the playback
                    // title.
                    gsyPlayer.setUp(mList.get(position).getW_mp3(), true, null, null, mTitle);
                    gsyPlayer.startPlayLogic();
                }
            }

            @Override
            public void onItemInnerClick(String tag, int position) {
                // Same guard as in onItemClick: a negative position would make mList.get throw.
                if (position < 0) {
                    return;
                }
                // Rows built by lazyLoad always carry "saved" or "unsave" here, so a word already
                // stored is never saved twice from this list.
                if (!mList.get(position).getW_jz_en().equals("saved")) {
                    // Copies the visible fields into a new entity with a null id and today's date
                    // formatted as yyyy-MM-dd.
                    Word word = new Word(null, mList.get(position).getW_en(),
                            mList.get(position).getW_cn(), mList.get(position).getW_yb(),
                            mList.get(position).getW_mp3(), mList.get(position).getTags(), null, null, null,
                            mList.get(position).getMoviw_course(), DateUtils.dateToStr(new Date(), "yyyy-MM-dd"));
                    wordDao.save(word);
                    // Marks the row in memory so the adapter tints its note icon without querying
                    // the database again.
                    mList.get(position).setW_jz_en("saved");
                    Toast.makeText(getActivity(), getString(R.string.tip_saved_word), Toast.LENGTH_SHORT).show();
                    myadapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemClick(int position) {

            }
        });
    }

    @Override
    protected void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Rows are laid out vertically, with a divider drawn between items.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(myadapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // The first page is loaded through a refresh rather than a direct lazyLoad call, so the
        // header indicator runs and onRefresh sets FLAG and page.
        refreshLayout.autoRefresh();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                FLAG = "L";
                // The page advances before the query; onError steps it back if the load fails.
                ++page;
                lazyLoad();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing first keeps the reloaded first page from being appended after the old
                // rows.
                mList.clear();
                myadapter.notifyDataSetChanged();
                FLAG = "R";
                page = 1;
                isClicked = false;
                lazyLoad();
            }
        });

    }

    // "R" while refreshing, "L" while loading more
    private String FLAG = "R";
    @Override
    protected void lazyLoad() {
        // Matches every word whose movie_course contains the title as a substring, newest first,
        // one page at a time.
        LCQuery<LCObject> words = new LCQuery<>("me_words");
        words.whereContains("movie_course", mTitle);
        words.orderByDescending("createdAt");
        words.limit(pageSize);
        words.skip(pageSize * (page - 1));
        words.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            // Each result is converted to a Word and checked against the local database by its
            // English text, which decides the initial saved state and carries over the local id.
            public void onNext(List<LCObject> list) {
                for (int i = 0; i < list.size(); i++) {
                    Word word = new Word();
                    word.setW_en(list.get(i).getString("w_en"));
                    word.setW_cn(list.get(i).getString("w_cn"));
                    word.setTags(list.get(i).getString("tags"));
                    word.setW_yb(list.get(i).getString("w_yb"));
                    word.setW_mp3(list.get(i).getString("w_mp3"));
                    word.setMoviw_course(list.get(i).getString("movie_course"));
                    // One local lookup per row, so a page of 30 results costs 30 queries.
                    Word savedWord = wordDao.queryBuilder().where(WordDao.Properties.W_en.eq(list.get(i).getString("w_en"))).unique();
                    if (savedWord != null) {
                        word.setW_jz_en("saved");
                        word.setId(savedWord.getId());
                    } else {
                        word.setW_jz_en("unsave");
                    }
                    // Rows are appended, so on load-more the new page follows the existing rows.
                    mList.add(word);
                }
                // A single notify after the whole batch, instead of one per row.
                myadapter.notifyDataSetChanged();
            }

            public void onError(Throwable throwable) {
                // An error still has to close whichever indicator FLAG says is running, or the
                // refresh header or load-more footer stays visible.
                // A failed load-more takes page back, so the next one asks for the same words.
                if (FLAG.equals("R")) refreshLayout.finishRefresh(false);
                else {
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
                throwable.printStackTrace();
            }

            // Closes the indicator that FLAG says is running, after onNext has already appended
            // the rows.
            public void onComplete() {
                if (FLAG.equals("R")) refreshLayout.finishRefresh();
                else refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Binds rows from the outer mList and reads the outer isClicked flag, while mData, which is
     * the same list, supplies the count.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        static final int TYPE_DATA = 0;

        static final int TYPE_AD = 1;
        private List<Object> mData;
        private OnItemClickListener mClickListener;
        /**
         * Index of the last tapped row; it only takes effect while isClicked is true.
         */
        private int thisPosition;

        public int getThisPosition() {
            return thisPosition;
        }

        public void setThisPosition(int thisPosition) {
            this.thisPosition = thisPosition;
        }

        public CustomAdapter(List mData) {
            this.mData = mData;
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty instead of throwing.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, final int position) {
            // The text views are filled only for data rows.
            if (TYPE_AD != getItemViewType(position)) {
                holder.tvWordEn.setText(mList.get(position).getW_en());
                holder.tvWordCn.setText(mList.get(position).getW_cn());
                holder.tvWordYb.setText(mList.get(position).getW_yb());
                holder.stvTags.setText(mList.get(position).getTags());
                // The note icon is tinted yellow for saved words and in the default text colour
                // otherwise.
                if (mList.get(position).getW_jz_en().equals("saved")) {
                    holder.stvWordNote.setDrawableTint(getResources().getColor(R.color.yellow));
                } else {
                    holder.stvWordNote.setDrawableTint(getResources().getColor(R.color.textcolor3));
                }
                // Views are recycled, so the else branch must reset size, colour and visibility,
                // or a reused view would keep another row's expanded state.
                if (position == getThisPosition() && isClicked) {
                    holder.tvWordEn.setTextColor(getResources().getColor(R.color.text1));
                    holder.tvWordEn.setTextSize(23);
                    holder.tvWordYb.setVisibility(View.VISIBLE);
                    holder.tvWordCn.setVisibility(View.VISIBLE);
                    holder.stvTags.setVisibility(View.VISIBLE);
                } else {
                    holder.tvWordEn.setTextColor(getResources().getColor(R.color.textLight));
                    holder.tvWordEn.setTextSize(22);
                    holder.tvWordYb.setVisibility(View.GONE);
                    holder.tvWordCn.setVisibility(View.GONE);
                    // Tags stay INVISIBLE rather than GONE, keeping their space in the layout
                    // while the row is collapsed.
                    holder.stvTags.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type selects the inflated layout; it is inflated without attaching, as
            // RecyclerView requires.
            final int layoutId = (TYPE_AD == viewType ? R.layout.item_express_ad : R.layout.item_word);
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    layoutId, parent, false);
            return new CustomViewHolder(view, mClickListener);
        }

        public void setOnItemClickListener(OnItemClickListener mClickListener) {
            this.mClickListener = mClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports TYPE_DATA, so every row is inflated from item_word.
            return TYPE_DATA;
        }

        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private OnItemClickListener mListener;
            //赞助商广告
            public FrameLayout flContainer;
            private TextView tvWordEn, tvWordCn, tvWordYb;
            private TextView stvTags;
            private SuperTextView stvWordNote;
            private TextView tvJzEn, tvJzCn;
            public ViewGroup container;

            /**
             * Every lookup runs on whichever layout was inflated; stvWordNote must exist in it,
             * since it gets a click listener below.
             */
            public CustomViewHolder(View itemView, OnItemClickListener listener) {
                super(itemView);
                mListener = listener;
                itemView.setOnClickListener(this);
                flContainer = itemView.findViewById(R.id.flContainer);
                tvWordEn = itemView.findViewById(R.id.tvWordEn);
                tvWordCn = itemView.findViewById(R.id.tvWordCn);
                tvWordYb = itemView.findViewById(R.id.tvWordYb);
                stvWordNote = itemView.findViewById(R.id.stvWordNote);
                // The tags view is looked up under the stvCet4 id.
                stvTags = itemView.findViewById(R.id.stvCet4);
                tvJzEn = itemView.findViewById(R.id.tvJzEn);
                tvJzCn = itemView.findViewById(R.id.tvJzCn);
                container = itemView.findViewById(R.id.express_ad_container);
                // The note icon has its own listener, so tapping it goes to onItemInnerClick
                // rather than to the row click.
                stvWordNote.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Routes clicks by view id: the note icon saves the word, and any other click on
                // the row selects it and plays its audio.
                if (view.getId() == R.id.stvWordNote) {
                    // The position may be negative while the adapter is changing; both listener
                    // methods check for that.
                    mListener.onItemInnerClick("", getPosition());
                } else {
                    mListener.onItemClick(view, getPosition());
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain the refreshLayout and recyclerView ids that initView looks up.
        return R.layout.fragment_study;
    }
}
