/*
 * Lists the user's saved movies from the local favorites table in a three-column grid, 30 rows per
 * query. Pull-to-refresh empties the shared list and reloads from the start, while load-more
 * appends the next batch; both paths end in getData, which queries the DAO and stops the
 * indicators. The adapter holds the same list object as the activity, so each change to mList is
 * followed by notifyDataSetChanged. Tapping a card opens MovieAty with the favorite's fields as
 * extras, and tapping its delete button removes the row from both the database and the list.
 */
package com.ralvavia.lookmovieenglish.me.aty;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavia.lookmovieenglish.app.AppApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.coorchice.library.SuperTextView;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.bean.Favorite;
import com.ralvavia.lookmovieenglish.dao.FavoriteDao;
import com.ralvavia.lookmovieenglish.home.aty.MovieAty;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyMovieAty extends BaseActivity {
    private Toolbar toolbar;
    private RefreshLayout refreshLayout;
    private int pageSize = 30;
    private int page = 1;
    private String FLAG = "R";
    /**
     * Shared by reference with CustomAdapter and also used as the query offset, so its size must
     * match the rows already read from the table.
     */
    private ArrayList<Favorite> mList = new ArrayList<>();
    private CustomAdapter myadapter;
    private RecyclerView recyclerView;
    private FavoriteDao favoriteDao;
    private RequestOptions options;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_movie_aty;
    }

    @Override
    public void initView() {

        // Reused for every grid cell: the loading drawable serves as both placeholder and error
        // image, corners are rounded through GlideRoundTransform with 4, and dontAnimate disables
        // Glide's transition.
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(MyMovieAty.this, 4))
                .dontAnimate()
                .error(R.drawable.img_loading);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_kc));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three columns; onCreateViewHolder assumes the same count when it sizes each cell, so
        // change both together.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // 自动刷新
        refreshLayout.autoRefresh();

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                FLAG = "L";
                // The next page starts after the rows shown, so a row deleted meanwhile does not
                // make it skip a saved movie.
                page++;
                // Appends after the rows already in mList; the footer is stopped in getData once
                // the batch is added.
                getData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mList.clear();
                // The adapter reads mList directly, so it is told at once, before it can try to
                // bind positions that no longer exist.
                myadapter.notifyDataSetChanged();
                FLAG = "R";
                page =1;
                getData();
            }
        });
    }

    @Override
    public void init() {
        // The refresh and load listeners set in initView use favoriteDao and myadapter, both
        // assigned here, so init must run before either listener fires.
        favoriteDao = BaseApplication.dbManager.getDaoSession(MyMovieAty.this).getFavoriteDao();

        myadapter = new CustomAdapter(mList);
        recyclerView.setAdapter(myadapter);

        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the card is no longer bound, so no activity is
                // started.
                if(position>=0){
                    Intent intent = new Intent(MyMovieAty.this, MovieAty.class);
                    // Each extra comes from the same Favorite, so MovieAty gets the values
                    // themselves rather than a database id.
                    intent.putExtra("en_title", mList.get(position).getEn_title());
                    intent.putExtra("cn_title", mList.get(position).getCn_title());
                    intent.putExtra("image_url", mList.get(position).getImage_url());
                    intent.putExtra("intro", mList.get(position).getIntro());
                    intent.putExtra("words_count", mList.get(position).getWords_count());
                    intent.putExtra("course_count", mList.get(position).getCourse_count());
                    intent.putExtra("source", mList.get(position).getSource());
                    intent.putExtra("tags", mList.get(position).getTags());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemInnerClick(String text, int position) {
                // getPosition can return -1 while the adapter is updating, as on the card path.
                if (position < 0) {
                    return;
                }
                // Deletes the table row by its key first and then the list entry at the same
                // position, so table and grid stay in step.
                favoriteDao.deleteByKey(mList.get(position).getId());
                mList.remove(position);
                Toast.makeText(MyMovieAty.this, getString(R.string.tip_unsaved_movie), Toast.LENGTH_SHORT).show();
                myadapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void getData() {
        // The offset is the number of rows shown (a refresh empties the list first), so page 1
        // reads rows 0 to 29. An empty result adds nothing, but the loading indicators still
        // finish below.
        List<Favorite> favorites = favoriteDao.queryBuilder().offset(mList.size()).limit(pageSize).list();
        // Appends rather than replaces, so a load-more keeps earlier rows. Both indicators are
        // finished because getData does not know which gesture started the call.
        mList.addAll(favorites);
        myadapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }


    /**
     * Binds each Favorite in the activity's list into an item_xvideo_me card and sends card taps
     * and delete-button taps to one OnItemClickListener.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
        private List<Object> mData;

        private OnItemClickListener mClickListener;

        /**
         * The raw List parameter lets the ArrayList<Favorite> be stored as List<Object> without a
         * copy; onBindViewHolder casts each element back to Favorite.
         */
        public CustomAdapter(List data) {
            mData = data;
        }

        @Override
        public int getItemCount() {
            if (mData!=null)
                return mData.size();
            else
                return 0;
        }

        static final int TYPE_DATA = 0;
        static final int TYPE_AD = 1;
        @Override
        public void onBindViewHolder(MyMovieAty.CustomAdapter.CustomViewHolder holder, int position) {
            // getItemViewType returns TYPE_DATA for every position, so each bind takes the data
            // branch and casts its element to Favorite; any other element type would throw
            // ClassCastException.
            if (TYPE_AD == getItemViewType(position)) {
            } else {  //数据item
                holder.tv.setText(((Favorite) mData.get(position)).getCn_title());
                holder.tvSource.setText(((Favorite) mData.get(position)).getEn_title());
                holder.tvLevel.setText(((Favorite) mData.get(position)).getLevel());

                // Glide.with on the activity ties the load to its lifecycle, and into() on a
                // recycled ImageView replaces any load still pending for it.
                Glide.with(MyMovieAty.this)
                        .load(((Favorite) mData.get(position)).getImage_url())
                        .apply(options)
                        .into(holder.imageView);
            }
        }

        @Override
        public MyMovieAty.CustomAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType never returns TYPE_AD, so item_xvideo_me is the layout inflated
            // here.
            int layoutId = (viewType == TYPE_AD) ? R.layout.item_express_ad : R.layout.item_xvideo_me;
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);

            int columns = 3; // 列数
            int width = AppApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            // Cell height is 1.5 times a third of the screen width, with the integer division
            // first: on a 1080-pixel screen 1080 / 3 = 360, then 360 * 1.5 = 540 pixels, and 1081
            // pixels also gives 540. It uses the full display width, not the RecyclerView's, and
            // relies on inflate with a parent having set layout params.
            view.getLayoutParams().height = (int) (width / columns * 1.5);

            // The holder copies mClickListener now, so a listener set later is not seen by holders
            // that already exist.
            return new MyMovieAty.CustomAdapter.CustomViewHolder(view, mClickListener);
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_DATA;
        }

        /**
         * Listens on both the whole card and the delete button, and onClick tells them apart by
         * view id.
         */
        class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private OnItemClickListener mListener;
            public FrameLayout flContainer;
            private TextView tv;
            private TextView tvLevel;
            private TextView tvSource;
            private SuperTextView stvMovieDel;
            private ImageView imageView;
            public ViewGroup container; // 广告数据容器

            public CustomViewHolder(View view, OnItemClickListener listener) {
                super(view);
                mListener = listener;
                view.setOnClickListener(this);

                flContainer = view.findViewById(R.id.flContainer);
                tv = view.findViewById(R.id.tv);
                tvLevel = view.findViewById(R.id.tvLevel);
                imageView = view.findViewById(R.id.imgBg);
                tvSource = view.findViewById(R.id.tvSource);
                stvMovieDel = view.findViewById(R.id.stvMovieDel);
                container = view.findViewById(R.id.express_ad_container);

                stvMovieDel.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.stvMovieDel){
                    // Both paths pass the holder's current position, which the handlers in this
                    // activity check for -1 before using it.
                    mListener.onItemInnerClick("", getPosition());
                }
                else
                    mListener.onItemClick(v, getPosition());
            }
        }

        /**
         * Must be set before any holder is created, because each holder keeps the listener it
         * received at construction; init sets it right after attaching the adapter.
         */
        public void setOnItemClickListener(OnItemClickListener mClickListener) {
            this.mClickListener = mClickListener;
        }
    }
}
