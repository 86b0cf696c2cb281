/*
 * Shows one author's card from the record in the "obj" extra and pages that author's videos into a
 * two-column grid. init parses the record, fills the header and builds YxChildAdapter around
 * mList. getData only starts autoRefresh; the refresh listener resets page to 1, clears mList and
 * calls getVideos, while load-more raises page first. getVideos queries me_yxg rows whose author
 * equals the card's author, newest createdAt first, appends them and closes the refresh or
 * load-more in onComplete or onError. A tap passes the chosen record as JSON, the album category
 * and a total of "0" to VideoAty.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.toast.ToastUtils;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * One album (author) of short videos: extra "obj" is its me_yxg_zj record as JSON. Shows the
 * author card and the author's me_yxg videos, newest first, a page at a time; a video opens
 * VideoAty.
 */
public class ZjAty extends BaseActivity {
    /**
     * Rows asked for per request; a reply shorter than this marks the end of the data.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Parsed in init; its author string is the only filter getVideos applies, and its category
     * goes to VideoAty.
     */
    private LCObject zj;
    private Toolbar toolbar;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private final ArrayList<LCObject> mList = new ArrayList<>();
    private YxChildAdapter myadapter;
    /**
     * One-based: skip is PAGE_SIZE * (page - 1), so page 1 skips 0 rows and page 3 skips 40.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zj_aty;
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    @Override
    public void init() {
        // The "obj" extra must hold a record's JSON; MyDyAty puts toJSONString there.
        zj = LCObject.parseLCObject(getIntent().getStringExtra("obj"));
        toolbar.setTitle(zj.getString("author"));
        ((TextView) findViewById(R.id.tvAuthor)).setText(zj.getString("author"));
        ((TextView) findViewById(R.id.tvAuthorDesc)).setText(zj.getString("desc"));
        Glide.with(this).load(zj.getString("image_url"))
                .apply(new RequestOptions().placeholder(R.drawable.img_loading)
                        .transform(new GlideRoundTransform(this, 4)).error(R.drawable.img_loading))
                .into((ImageView) findViewById(R.id.ivImage));
        myadapter = new YxChildAdapter(this, mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0) {
                    Intent intent = new Intent(ZjAty.this, VideoAty.class);
                    intent.putExtra("obj", mList.get(position).toJSONString());
                    // A missing category is sent as an empty string, so VideoAty receives a
                    // non-null "mTitle"; "total" is passed as the string "0".
                    intent.putExtra("mTitle", zj.getString("category") == null ? "" : zj.getString("category"));
                    intent.putExtra("total", "0");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemInnerClick(String s, int position) {
            }
        });
        recyclerView.setAdapter(myadapter);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(layout -> {
            // Page and list are reset before the request, so the first page replaces the old rows
            // instead of being appended after them.
            page = 1;
            mList.clear();
            myadapter.notifyDataSetChanged();
            getVideos();
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // Raised before the query, so after page 1 the request skips 20 rows and asks for rows
            // 21 to 40.
            page++;
            getVideos();
        });
    }

    @Override
    public void getData() {
        // autoRefresh shows the header and calls the refresh listener, which does the first load;
        // getData does not call getVideos itself.
        refreshLayout.autoRefresh();
    }

    private void getVideos() {
        LCQuery<LCObject> query = new LCQuery<>("me_yxg");
        // Matches on the author string itself, so a video's author field must equal the card's
        // author text exactly.
        query.whereEqualTo("author", zj.getString("author"));
        query.orderByDescending("createdAt");
        query.limit(PAGE_SIZE);
        // Example: page 2 gives skip(20) with limit(20), the 21st to 40th newest videos.
        query.skip(PAGE_SIZE * (page - 1));
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<LCObject> list) {
                // After a refresh the list was just cleared, so this is the whole list; after
                // load-more it goes on after the existing rows.
                mList.addAll(list);
                myadapter.notifyDataSetChanged();
                // A short page, such as 13 rows on page 2, means nothing is left and load-more is
                // turned off. A last page of exactly 20 leaves it on; the next load returns 0
                // rows, which then turns it off.
                if (list.size() < PAGE_SIZE) {
                    refreshLayout.setNoMoreData(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                // One observer serves both refresh and load-more, so both are finished, with false
                // marking the attempt as failed.
                ToastUtils.show("加载失败，请重试");
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onComplete() {
                // The same pairing on success, since this observer cannot tell whether a refresh
                // or a load-more started it.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
