/*
 * Shows videos cached in the local YxgVideo table as a vertical list without paging. Each refresh,
 * started from getData through autoRefresh or by a pull, empties mList, reads the whole table and
 * adds every row at the front. Tapping a row fetches the full record by object id from the
 * LeanCloud class me_yxg in the background and opens VideoAty with it, while the delete button
 * removes the row from the table and the list.
 */
package com.ralvavia.lookmovieenglish.me.aty;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.bumptech.glide.request.RequestOptions;
import com.hjq.toast.ToastUtils;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.bean.YxgVideo;
import com.ralvavia.lookmovieenglish.dao.YxgVideoDao;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.ralvavia.lookmovieenglish.yx.VideoAty;
import com.ralvavia.lookmovieenglish.yx.YxCacheVideoAdapter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MyVideoAty extends BaseActivity {
    private Toolbar toolbar;
    private RefreshLayout refreshLayout;
    /**
     * Passed to YxCacheVideoAdapter at construction; every change made here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<YxgVideo> mList = new ArrayList<>();
    private YxCacheVideoAdapter myadapter;
    private RecyclerView recyclerView;
    private YxgVideoDao yxgVideoDao;
    private RequestOptions options;

    @Override
    public int getLayoutId() {
        // Reuses the saved-movies layout, so the same toolbar, refreshLayout and recyclerView ids
        // are found here.
        return R.layout.activity_my_movie_aty;
    }

    @Override
    public void initView() {

        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(MyVideoAty.this, 4))
                .dontAnimate()
                .error(R.drawable.img_loading);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_video));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        refreshLayout.setRefreshHeader(new MaterialHeader(this));

        // Load-more is turned off because getCacheData reads the whole table in a single query.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears first because getCacheData only adds rows and would otherwise duplicate
                // every entry.
                mList.clear();
                myadapter.notifyDataSetChanged();
                getCacheData();
            }
        });

    }

    @Override
    public void init() {
        yxgVideoDao = BaseApplication.dbManager.getDaoSession(MyVideoAty.this).getYxgVideoDao();

        myadapter = new YxCacheVideoAdapter(MyVideoAty.this, mList);
        recyclerView.setAdapter(myadapter);
    }

    @Override
    public void getData() {
        // Loads through the refresh listener rather than directly, so the header shows and the
        // list is cleared before rows are added.
        refreshLayout.autoRefresh();
    }

    private void getCacheData() {
        List<YxgVideo> yxgVideoList = yxgVideoDao.queryBuilder().list();
        for (YxgVideo item: yxgVideoList) {
            // Inserting at index 0 reverses the query order: rows A, B, C come back as C, B, A, so
            // the last row returned shows at the top. Each insert shifts the rows already in the
            // list.
            mList.add(0, item);
        }
        myadapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
    }

    @Override
    public void initListener() {

        // The listener is attached to myadapter here, so init must already have created it.
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(position>=0){
                    // Only the object id and category are stored locally; the rest of the record
                    // is fetched from the server before VideoAty opens.
                    getObjAndJump(mList.get(position).getObject_id(), mList.get(position).getCategory());
                }
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemInnerClick(String text, int position) {
                // The DAO key is the object id, so the row is deleted by that id and then the list
                // entry at the same position is removed.
                yxgVideoDao.deleteByKey(mList.get(position).getObject_id());
                mList.remove(position);
                myadapter.notifyDataSetChanged();
                ToastUtils.show(getString(R.string.tip_unsaved_video));
            }
        });
    }

    private void getObjAndJump(String objId, final String title) {
        // The query targets the me_yxg class and is keyed only by objId; onNext receives the
        // single object and onError receives any failure of the fetch.
        LCQuery<LCObject> avQuery = new LCQuery<>("me_yxg");
        avQuery.getInBackground(objId).subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(LCObject obj) {
                if (obj != null){
                    Intent intent = new Intent(MyVideoAty.this, VideoAty.class);
                    // The whole object goes to VideoAty as a JSON string, with the category as its
                    // title and total fixed at "0".
                    intent.putExtra("obj", obj.toJSONString());
                    intent.putExtra("mTitle", title);
                    intent.putExtra("total", "0");

                    startActivity(intent);
                } else {
                    // A null object shows a toast instead of opening VideoAty.
                    ToastUtils.show("你的视频飞走了");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failure only shows a retry toast and prints the stack trace, and the list is
                // left as it was.
                ToastUtils.show("错误，请重试");
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
