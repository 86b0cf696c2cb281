/*
 * Shows the user's saved words from the local database as a paged list with pull-to-refresh and
 * load-more. initView wires the toolbar, spinner, RecyclerView and the refresh and load callbacks,
 * which rely on wordDao and myadapter being assigned in init. getData reads one page by offset and
 * appends it to mList, and the adapter reads that same list, so each change goes through mList
 * followed by notifyDataSetChanged. isClicked and the adapter's thisPosition together choose the
 * one expanded row, and the note control on a row deletes that word.
 */
package com.ralvavia.lookmovieenglish.me.aty;

import android.graphics.PorterDuff;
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

import com.coorchice.library.SuperTextView;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.bean.Word;
import com.ralvavia.lookmovieenglish.dao.WordDao;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.RecycleViewDivider;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词列表逻辑处理
 */
public class MyWordAty extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CustomAdapter myadapter;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar pbLoading; // 加载进度条
    //查询数据的集合
    private ArrayList<Word> mList = new ArrayList<>();
    //刷新，加载，分页
    private RefreshLayout refreshLayout; //刷新控件
    /**
     * Page size and page number give the query offset, so page 3 skips (3 - 1) * 30 = 60 rows and
     * reads rows 61 to 90.
     */
    private int pageSize = 30; //每页显示30条内容
    private int page = 1; //当前页码
    private int total = 0;
    private boolean isClicked = false;// 是否有单词被点击展开
    //增加和刷新判断
    private String FLAG = "R";

    private WordDao wordDao;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_word_aty;
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_scb)); //设置主标题

        //初始化处理加载进度条
        pbLoading = findViewById(R.id.pbLoading);
        // SRC_ATOP tints only the drawable's drawn pixels, so the spinner takes the textLight
        // colour and keeps its shape.
        pbLoading.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.textLight),
                PorterDuff.Mode.SRC_ATOP);

        //返回上个Activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //刷新组件
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView); //主界面中加载数据的组件，类似于ListView
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(MyWordAty.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(MyWordAty.this, LinearLayoutManager.VERTICAL));
        //设置 Header
        refreshLayout.setRefreshHeader(new MaterialHeader(MyWordAty.this));
        //设置 Footer
        refreshLayout.setRefreshFooter(new ClassicsFooter(MyWordAty.this));
        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //设置加载成功后的数据显示结果
                FLAG = "L";
                // The page number must rise before getData, because getData builds its offset from
                // it, so going from page 1 to page 2 moves the offset from 0 to 30.
                page++; //页码自增
                getData();
            }
        });
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新前先删掉原数据，用于再次刷新时数据从第一条开始
                mList.clear();
                // getData only appends, so the old rows must be cleared first or the reloaded
                // first page would follow them; notifying at once stops the adapter reading
                // positions that no longer exist.
                myadapter.notifyDataSetChanged();
                //设置刷新成功后的数据显示结果
                FLAG = "R";
                // Resetting the page sends the next query back to offset 0, and clearing isClicked
                // stops a stale position from expanding a row in the new data.
                page = 1; //页码变成默认的第一页
                isClicked = false; //恢复未展开状态
                getData();
            }
        });

    }

    @Override
    public void init() {
        //获取单词库的Dao
        wordDao = BaseApplication.dbManager.getDaoSession(MyWordAty.this).getWordDao();
        //传递待处理数据到adapter中
        myadapter = new CustomAdapter(mList);
        //填充recyclerView
        recyclerView.setAdapter(myadapter);

        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemInnerClick(String extra, int position) {
                // The database row is deleted by its id before the list entry at the same index is
                // removed, so both must still point to the same word at this moment.
                wordDao.deleteByKey(mList.get(position).getId());
                mList.remove(position);
                Toast.makeText(MyWordAty.this, getString(R.string.tip_unsaved_word), Toast.LENGTH_SHORT).show();
                myadapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                //设置当前点击的item的最大字体，并弹出详细解释
                if (position >= 0) {
                    isClicked = true;
                    myadapter.setThisPosition(position);
                    myadapter.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * 分页查询本地保存的单词
     */
    @Override
    public void getData() {
        //分页查询数据库内容
        List<Word> dataList = wordDao
                .queryBuilder()
                .offset((page - 1) * pageSize)
                .limit(pageSize)
                .list();
        //将新获取的数据存储到集合中
        mList.addAll(dataList);
        // getData serves both refresh and load-more, so it ends both indicators and the caller
        // does not have to track which one started.
        myadapter.notifyDataSetChanged();
        //刷新成功后调用
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }


    @Override
    public void initListener() {

    }


    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        /**
         * onCreateViewHolder picks the ad layout only when getItemViewType returns TYPE_AD, and
         * getItemViewType always returns TYPE_DATA here.
         */
        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;
        private OnItemClickListener mClickListener;

        public int getThisPosition() {
            return thisPosition;
        }

        /**
         * This defaults to 0, so the activity's isClicked flag also has to be true before any row
         * shows as expanded; without that check row 0 would open on first display.
         */
        private int thisPosition;

        public void setThisPosition(int thisPosition) {
            this.thisPosition = thisPosition;
        }

        /**
         * Holds the activity's mList itself, not a copy, so adds and removes in the activity
         * change what the adapter shows.
         */
        private List<Object> mData;


        public CustomAdapter(List data) {
            this.mData = data;
        }


        @Override
        public int getItemCount() {
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }


        @Override
        public void onBindViewHolder(final CustomViewHolder holder, int position) {
            // Holders are recycled, so both branches set colour, size and visibility every time,
            // and a row that was expanded is reset when its view is reused for another word.
            if (TYPE_AD != getItemViewType(position)) {
                holder.tvWordEn.setText(((Word) mData.get(position)).getW_en());
                holder.tvWordCn.setText(((Word) mData.get(position)).getW_cn());
                holder.tvWordYb.setText(((Word) mData.get(position)).getW_yb());
                holder.stvTags.setText(((Word) mData.get(position)).getTags());

                //判断是否被点击
                if (position == getThisPosition() && isClicked) {
                    //设置最大字体，显示详细释义
                    holder.tvWordEn.setTextColor(getResources().getColor(R.color.text1));
                    holder.tvWordEn.setTextSize(23f);
                    holder.tvWordYb.setVisibility(View.VISIBLE);
                    holder.tvWordCn.setVisibility(View.VISIBLE);
                    holder.stvTags.setVisibility(View.VISIBLE);
                } else {
                    //恢复默认
                    holder.tvWordEn.setTextColor(getResources().getColor(R.color.textLight));
                    holder.tvWordEn.setTextSize(22f);
                    holder.tvWordYb.setVisibility(View.GONE);
                    holder.tvWordCn.setVisibility(View.GONE);
                    // Tags become INVISIBLE rather than GONE, so they keep their space in the
                    // collapsed row while phonetic and Chinese text take none.
                    holder.stvTags.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public CustomAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // For example, viewType 1 inflates item_express_ad, and any other value inflates
            // item_word_scb.
            int layoutId = viewType == TYPE_AD ? R.layout.item_express_ad : R.layout.item_word_scb;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            // Each holder stores the listener that exists when it is created, so
            // setOnItemClickListener has to be called before the list creates its holders.
            CustomViewHolder holder = new CustomViewHolder(view, mClickListener);
            return holder;
        }

        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.mClickListener = clickListener;
        }


        @Override
        public int getItemViewType(int position) {
            //目前只使用数据布局类型
            return TYPE_DATA;
        }


        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tvWordEn;
            private TextView tvWordCn;
            private TextView tvWordYb;
            private TextView tvJzEn;
            private TextView tvJzCn;
            private TextView stvTags;
            //自定义的点击监听
            private OnItemClickListener mListener;
            private SuperTextView stvWordNote;
            //放置广告的容器view
            public FrameLayout flContainer;
            public ViewGroup container;

            /**
             * Both the whole item and the stvWordNote view send clicks to onClick, so the inflated
             * layout must contain stvWordNote or the listener call below fails.
             */
            public CustomViewHolder(View view, OnItemClickListener listener) {
                super(view);
                mListener = listener;
                view.setOnClickListener(this);

                flContainer = view.findViewById(R.id.flContainer);
                tvWordEn = view.findViewById(R.id.tvWordEn);
                tvWordCn = view.findViewById(R.id.tvWordCn);
                tvWordYb = view.findViewById(R.id.tvWordYb);
                stvWordNote = view.findViewById(R.id.stvWordNote);
                // The tags text view is looked up by the stvCet4 id, so a layout change to that id
                // must be made here as well.
                stvTags = view.findViewById(R.id.stvCet4);
                tvJzEn = view.findViewById(R.id.tvJzEn);
                tvJzCn = view.findViewById(R.id.tvJzCn);
                container = view.findViewById(R.id.express_ad_container);
                //自定义的点击监听
                stvWordNote.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The note view's own click becomes an inner click, which init uses to delete the
                // word, and a click anywhere else on the row is passed on as an item click to
                // expand it.
                if (view.getId() == R.id.stvWordNote) {
                    mListener.onItemInnerClick("", getPosition());
                } else {
                    mListener.onItemClick(view, getPosition());
                }
            }
        }

    }

}
