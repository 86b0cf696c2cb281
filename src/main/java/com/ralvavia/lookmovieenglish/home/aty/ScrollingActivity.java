/*
 * Lists the courses for one movie in a two-column grid, loading them one page at a time from the
 * me_courses LeanCloud class. onCreate reads the movie object from the intent and connects the
 * pull-to-refresh layout and the adapter to the shared mList. It then calls autoRefresh, which
 * starts the first load through the refresh listener. Refresh and load-more both set FLAG and page
 * before calling getData. The async callbacks in getData append the results to mList and use FLAG
 * to close the matching spinner.
 */
package com.ralvavia.lookmovieenglish.home.aty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavia.lookmovieenglish.app.AppApplication;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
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

public class ScrollingActivity extends AppCompatActivity {
    private LCObject object;
    private Toolbar toolbar;
    private RequestOptions options;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CustomAdapter myadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The "obj" extra must hold a serialized LCObject; its "en_title" later selects which
        // courses this screen lists.
        object = LCObject.parseLCObject(getIntent().getStringExtra("obj"));

        // Shared Glide options for every grid image: the loading drawable shows while the image is
        // fetched and again if the fetch fails, and GlideRoundTransform rounds the corners.
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(this, 4))
                .error(R.drawable.img_loading);

        toolbar = findViewById(R.id.toolbar);

        // The navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter keeps the same mList reference, so rows that getData adds show up after
        // notifyDataSetChanged. mList is already non-null here because field initializers run
        // before onCreate.
        myadapter = new CustomAdapter(mList);
        // This must be set before any holder is created, since each holder copies the listener in
        // its constructor. All three callbacks are empty, so tapping an item does nothing.
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
            }

            @Override
            public void onItemClick(int pos) {
            }

            @Override
            public void onItemInnerClick(String title, int pos) {
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                // Moving to the next page shifts the query window: with pageSize 20, page 2 skips
                // the first 20 rows and fetches rows 21 to 40, which are appended to mList.
                FLAG = "L";
                page++;
                getData();
                myadapter.notifyDataSetChanged();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                // A refresh starts over: the old rows are dropped and page goes back to 1, so the
                // query skips nothing.
                mList.clear();
                myadapter.notifyDataSetChanged();
                FLAG = "R";
                page = 1;
                getData();
                myadapter.notifyDataSetChanged();
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(myadapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(AppApplication.getAppContext()));
        // Shows the header and fires the refresh listener, which performs the first load.
        refreshLayout.autoRefresh();

    }

    private ArrayList<LCObject> mList = new ArrayList<>();
    /**
     * Rows per request, and also the step of the skip offset in getData.
     */
    private int pageSize = 20;
    private int page = 1;
    private int total = 0;
    // "R" while refreshing, "L" while loading more
    private String FLAG = "R";

    /**
     * Builds a query for me_courses rows whose movie_title equals the passed movie's en_title,
     * oldest first and limited to one page, then runs it in the background. The method returns
     * before any rows arrive.
     */
    public void getData() {
        LCQuery<LCObject> query = new LCQuery<>("me_courses");
        query.whereEqualTo("movie_title", object.getString("en_title"));
        query.orderByAscending("createdAt");
        query.limit(pageSize);
        query.skip(pageSize * (page - 1));

        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(List<LCObject> avObjects) {
                mList.addAll(avObjects);
                myadapter.notifyDataSetChanged();
            }

            // Errors still close the spinner chosen by FLAG, so the layout does not stay in its
            // loading state. Rows already in mList are kept.
            public void onError(Throwable throwable) {
                if (FLAG.equals("R"))
                    refreshLayout.finishRefresh();
                else
                    refreshLayout.finishLoadMore();
                throwable.printStackTrace();
            }

            public void onComplete() {
                // FLAG records which gesture started this request, so only the matching refresh or
                // load-more indicator is finished.
                if (FLAG.equals("R"))
                    refreshLayout.finishRefresh();
                else
                    refreshLayout.finishLoadMore();
            }
        });
    }

    //----------________________________自定义适配器开始________________________________________________
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        /**
         * Items are cast to LCObject when bound, so only AVObjects may be put in this list.
         */
        private List<Object> mData;
        private OnItemClickListener mClickListener;
        /**
         * getItemViewType only ever returns TYPE_DATA, so every row uses the course layout and the
         * course binding.
         */
        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;

        public CustomAdapter(List datas) {
            this.mData = datas;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_DATA;
        }

        @Override
        public int getItemCount() {
            return mData != null ? mData.size() : 0;
        }

        public void onBindViewHolder(CustomViewHolder holder, final int position) {
            if (TYPE_AD != getItemViewType(position)) {
                // Each row reads title and image_url from the LCObject at its position. Any other
                // object type in mData throws ClassCastException here.
                holder.tv.setText(((LCObject) mData.get(position)).getString("title"));
                Glide.with(ScrollingActivity.this).load(((LCObject) mData.get(position)).getString("image_url")).apply(options).into(holder.imageView);

            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            int layout = type == TYPE_AD ? R.layout.item_express_ad : R.layout.item_course;

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
            int screenWidth = AppApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            // Each cell's height is a third of the screen width, for example 360 px on a 1080 px
            // wide screen.
            view.getLayoutParams().height = screenWidth / 3;
            return new CustomViewHolder(view, mClickListener);
        }

        /*自定义的ViewHolder，持有每个Item的的所有界面元素*/
        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tv;
            private TextView tvSource;
            private ImageView imageView;
            private OnItemClickListener mListener;
            public FrameLayout flContainer;
            public ViewGroup container;

            public CustomViewHolder(View view, OnItemClickListener listener) {
                super(view);
                mListener = listener;
                view.setOnClickListener(this);
                flContainer = view.findViewById(R.id.flContainer);
                tv = view.findViewById(R.id.tvName);
                imageView = view.findViewById(R.id.imgBg);

            }

            @Override
            public void onClick(View view) {
                // Passes the tap and this holder's position to the listener captured when the
                // holder was created.
                mListener.onItemClick(view, getPosition());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mClickListener = listener;
        }
    }

    //----------________________________自定义适配器结束________________________________________________


}
