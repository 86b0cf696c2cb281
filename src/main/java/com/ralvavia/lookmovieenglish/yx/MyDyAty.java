/*
 * Lists the Author rows stored in the local database and lets the user drop one or open its album.
 * loadAuthors refills the single mList that DyCacheAdapter was built on, both on first load and on
 * pull-to-refresh, and then notifies the adapter. A delete removes the row from mList and from the
 * database in one step; a tap fetches the me_yxg_zj record with the stored object id from
 * LeanCloud and passes it as JSON to ZjAty.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.hjq.toast.ToastUtils;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.bean.Author;
import com.ralvavia.lookmovieenglish.dao.AuthorDao;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * My subscriptions: the authors saved on the device. Delete unsubscribes; a tap loads the
 * author's me_yxg_zj record and opens ZjAty.
 */
public class MyDyAty extends BaseActivity {
    private Toolbar toolbar;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Taken in init from the database manager's session; loadAuthors reads through it and the
     * delete handler writes through it.
     */
    private AuthorDao authorDao;
    /**
     * Final and owned by the activity; it is changed in place by clear, addAll and remove, each
     * followed by a notify call on the adapter built on it.
     */
    private final List<Author> mList = new ArrayList<>();
    private DyCacheAdapter myadapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_movie_aty;
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的订阅");
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        // Pull-down refresh only, because loadAuthors reads the whole table at once and there are
        // no pages.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void init() {
        authorDao = BaseApplication.dbManager.getDaoSession(this).getAuthorDao();
        myadapter = new DyCacheAdapter(this, mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position is ignored so mList.get is not called with it.
                if (position >= 0) {
                    openZj(mList.get(position).getObject_id());
                }
            }

            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemInnerClick(String s, int position) {
                if (position >= 0) {
                    // remove returns the Author it took out, and delete receives that same object:
                    // with [A, B, C] and position 1, B is deleted from the database and the list
                    // becomes [A, C]. notifyItemRemoved then updates just that row instead of
                    // rebinding the whole list.
                    authorDao.delete(mList.remove(position));
                    myadapter.notifyItemRemoved(position);
                    ToastUtils.show("已取消订阅");
                }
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
        // greenDAO's list() reads synchronously, so the refresh can be finished as soon as
        // loadAuthors returns.
        refreshLayout.setOnRefreshListener(layout -> {
            loadAuthors();
            layout.finishRefresh();
        });
    }

    @Override
    public void getData() {
        loadAuthors();
    }

    private void loadAuthors() {
        mList.clear();
        // Replaces the whole contents, sorted by the Object_id string descending: ids "b2" and
        // "a9" show as b2 then a9.
        mList.addAll(authorDao.queryBuilder().orderDesc(AuthorDao.Properties.Object_id).list());
        myadapter.notifyDataSetChanged();
    }

    private void openZj(String objectId) {
        // Looks the record up by object id through RxJava. onNext starts ZjAty with the record
        // serialized under "obj", which ZjAty parses back with parseLCObject; any error only shows
        // a toast and leaves the list as it is.
        new LCQuery<>("me_yxg_zj").getInBackground(objectId).subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(LCObject object) {
                Intent intent = new Intent(MyDyAty.this, ZjAty.class);
                intent.putExtra("obj", object.toJSONString());
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show("你的订阅不见了");
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
