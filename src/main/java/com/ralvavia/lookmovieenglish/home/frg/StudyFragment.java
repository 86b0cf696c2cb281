/*
 * Shows one category of movies from the LeanCloud me_movies table as a three-column grid of
 * posters. Pulling down reloads the first page, pushing up loads the next one, and tapping a
 * poster opens MovieAty with that row. The fragment's mList is shared by reference with
 * CustomAdapter, so getData only appends to it and then notifies the adapter. Refresh and
 * load-more each set FLAG and page, then call getData, whose callback reads FLAG to choose which
 * indicator to finish and how. init must run before initView, because initView installs the
 * adapter that init creates; lazyLoad starts the first load through the refresh header.
 */
package com.ralvavia.lookmovieenglish.home.frg;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseFragment;
import com.ralvavia.lookmovieenglish.home.aty.MovieAty;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StudyFragment extends BaseFragment {

    /**
     * Category label read by getData's switch. It is set by getInstance and read back from the
     * arguments in init when the fragment is recreated and the field is lost.
     */
    private String mTitle; // 电影种类 剧情 电视 动画 演讲 纪录片
    private CustomAdapter myadapter;
    private RequestOptions options;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Rows shown by the grid. CustomAdapter holds this same list object, so it must be changed in
     * place with clear and addAll, never replaced.
     */
    private ArrayList<LCObject> mList;
    private int pageSize = 20;
    /**
     * Page number starting at 1, used by getData to work out how many rows to skip.
     */
    private int page = 1;
    private int total = 0;
    /**
     * The callback in getData reads this when the result arrives, not when the request was made.
     */
    private String FLAG = "R"; //R表示下拉刷新的flag，L表示上拉加载的flag

    /**
     * The title is put in both the field and the arguments Bundle; only the Bundle survives the
     * platform recreating the fragment, which init relies on.
     */
    public static StudyFragment getInstance(String title) {
        StudyFragment fragment = new StudyFragment();
        fragment.mTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is created here, before init, so the adapter and both gesture handlers all work on
     * one instance.
     */
    public StudyFragment() {
        mList=new ArrayList<>();
    }

    @Override
    protected void init() {
       // Fields set by getInstance are gone after recreation, so the title is read back from the
       // arguments.
       if (mTitle == null && getArguments() != null) mTitle = getArguments().getString("title");
       options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(getActivity(), 4))
                .dontAnimate()
                .error(R.drawable.img_loading);
        myadapter = new CustomAdapter(mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //列表单击事件 电影信息跳转
                if (position>=0) {
                    // The check above skips negative positions, such as RecyclerView.NO_POSITION
                    // (-1) from a holder no longer laid out, which mList.get would not accept.
                    Intent intent = new Intent(getActivity(), MovieAty.class);
                    // The whole row is passed as a JSON string because an LCObject cannot be put
                    // into an Intent directly.
                    intent.putExtra("obj", mList.get(position).toJSONString());
                    startActivity(intent);
                }
            }

            // Not used by this grid; CustomViewHolder only fires the (View, int) form.
            @Override
            public void onItemInnerClick(String name, int position) {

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
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));//三列网格布局
        recyclerView.setAdapter(myadapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        //底部上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more advances the page before fetching; onError takes it back if the
                // request fails.
                FLAG = "L";
                page++;
                getData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Old rows are dropped and the adapter is told at once, so the grid is empty while
                // page 1 loads and new rows are not appended after stale ones.
                mList.clear();
                myadapter.notifyDataSetChanged();
                FLAG = "R";
                page = 1;
                getData();
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // autoRefresh plays the header animation and fires the OnRefreshListener above, so the
        // first load takes the same path as a pull.
        refreshLayout.autoRefresh();
    }

    private void getData() {
        //查询电影数据
        LCQuery<LCObject> query = new LCQuery<>("me_movies");
        // An empty cate means no category filter. It stays empty when mTitle is null or is not one
        // of the labels below, so such a tab lists every movie.
        String cate = "";
        if (mTitle != null) {
            switch (mTitle) {
                // This case has no break: it sets story, falls into default and breaks there, so
                // it still maps to story.
                case "剧情":
                    cate = "story";
                default:
                    break;
                case "电视":
                    cate = "tv";
                    break;
                case "动画":
                    cate = "cartoon";
                    break;
                case "演讲":
                    cate = "speech";
                    break;
                case "纪录片":
                    cate = "documentary";
                    break;
            }
        }
        if (!cate.equals("")) query.whereEqualTo("category", cate);
        // Newest rows come first, so skip and limit page from newest to oldest.
        query.orderByDescending("createdAt");
        query.limit(pageSize);
        // With pageSize 20, page 1 skips 0 rows and page 3 skips 40, returning rows 41 to 60.
        query.skip(pageSize * (page - 1));

        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public void onNext(List<LCObject> objects) {
                // On load-more, an empty page puts the footer in its no-more-data state; otherwise
                // the rows are appended after the current ones.
                if (FLAG.equals("L")) {
                    if (objects.size()>0) {
                        mList.addAll(objects);
                        myadapter.notifyDataSetChanged();
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // On refresh the list was cleared before the call, so this fills it from
                    // empty. A page of fewer than 10 rows, for example 7, ends with the
                    // no-more-data state; 10 or more ends a normal refresh.
                    mList.addAll(objects);
                    myadapter.notifyDataSetChanged();
                    if (objects.size()<10) {
                        refreshLayout.finishRefreshWithNoMoreData();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }

            }
            @Override
            public void onError(Throwable throwable) {
                // The gesture's indicator is stopped on failure as well as success, so the spinner
                // never hangs. A failed load-more takes page back, so the next one asks it again.
                if (FLAG.equals("R")) {
                    refreshLayout.finishRefresh(false);
                } else {
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study;
    }

    /**
     * Adapter over the fragment's mList. getItemViewType returns TYPE_DATA for every position, so
     * each row is bound as an LCObject in the item_xvideo layout.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {

        private List<Object> mData;
        private OnItemClickListener mClickListener;

        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;
        /**
         * Keeps the caller's list reference rather than a copy. The raw List parameter lets the
         * fragment's ArrayList<LCObject> be stored as List<Object>.
         */
        public CustomAdapter(List data) {
            mData = data;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_DATA;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            if (mData != null) {
                return mData.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            if (TYPE_AD!= getItemViewType(position)) {
                // Each text is read from the row by field name. Glide loads image_url with the
                // fragment's options, which show img_loading while pending and on error.
                holder.tv.setText(((LCObject) mData.get(position)).getString("cn_title"));
                holder.tvSource.setText(((LCObject) mData.get(position)).getString("en_title"));
                holder.tvLevel.setText(((LCObject) mData.get(position)).getString("level"));
                Glide.with(getActivity()).load(((LCObject) mData.get(position)).getString("image_url")).apply(options).into(holder.imageView);
            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = null;
            int layout=type==TYPE_AD? R.layout.item_express_ad:R.layout.item_xvideo;
            view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
            // Cells are sized from the screen, not the parent: height is 1.5 times a third of the
            // screen width. A 1080 px screen gives a width of 360 and a height of 540 px. Only the
            // height is applied.
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int width =dm.widthPixels/3; // 宽度 view_width
            int height =(int) ( width*1.5); // 高度 view_height

            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            // Each holder copies mClickListener once here, so setOnItemClickListener must be
            // called before the grid creates holders, as init does.
            return new CustomViewHolder(view, mClickListener);

        }


        /**
         * Holds one cell's views and forwards a click anywhere on the cell to the listener, with
         * the cell's position.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private OnItemClickListener mListener;
            private ImageView imageView;
            private TextView tv;
            private TextView tvLevel;
            private TextView tvSource;
            public FrameLayout flContainer;
            public ViewGroup container;



            public CustomViewHolder(View view, OnItemClickListener listener) {
                super(view);
                mListener = listener;
                view.setOnClickListener(this);
                flContainer = view.findViewById(R.id.flContainer);
                tv = view.findViewById(R.id.tv);
                tvLevel = view.findViewById(R.id.tvLevel);
                imageView = view.findViewById(R.id.imgBg);
                tvSource= view.findViewById(R.id.tvSource);
                container = view.findViewById(R.id.express_ad_container);
            }

            @Override
            public void onClick(View v) {
                // getPosition gives the layout position, which can be -1 for a holder being
                // removed; the fragment's listener ignores negative values.
                mListener.onItemClick(v, getPosition());
            }

        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mClickListener = listener;

        }



    }
}
