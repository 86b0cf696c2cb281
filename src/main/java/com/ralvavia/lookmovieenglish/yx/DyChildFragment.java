/*
 * Shows the posts of the authors the user has subscribed to: a horizontal strip of those authors,
 * read from the local AuthorDao table, above a two-column grid of posts fetched from the LeanCloud
 * class "me_yxg". A refresh can be started by lazyLoad, by onResume or by a pull. Each refresh
 * reloads the authors, counts their posts with getTotal and, if there are any, fetches one page
 * with getData; load-more also calls getData. getData picks a random page from total through
 * getPage, so total must hold the count before a page is fetched. Tapping a post opens VideoAty
 * with the post's JSON, and tapping an author fetches the matching "me_yxg_zj" object and opens
 * ZjAty.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.hjq.toast.ToastUtils;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseApplication;
import com.ralvavia.lookmovieenglish.base.BaseFragment;
import com.ralvavia.lookmovieenglish.bean.Author;
import com.ralvavia.lookmovieenglish.dao.AuthorDao;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DyChildFragment extends BaseFragment {
    private String TAG = "DyChildFragment";
    private String mTitle;
    private RecyclerView recyclerView,recyclerViewDy;
    private YxChildAdapter myadapter;
    private DyAdapter dyAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Posts shown in the grid. myadapter holds this same list, so it is changed in place and then
     * notified, never replaced.
     */
    private ArrayList<LCObject> mList = new ArrayList<>();
    private RelativeLayout rlEmpty;
    /**
     * page and total describe the grid's remote query; total is 0 until a refresh's count
     * arrives.
     */
    private int pageSize = 10;
    private Random random;
    private int page = 1;
    private int total = 0;
    /**
     * Number of rows added by the last non-empty getData result, used as the insert count for the
     * grid.
     */
    private int eachDataCount = 0;
    /**
     * Subscribed authors from the local database, and the source of the author names that both
     * remote queries filter on; a new list is read on each refresh.
     */
    private List<Author> mAuthorList;
    private AuthorDao authorDao;

    /**
     * The title is only set through this factory (and kept in the arguments for a recreated
     * fragment) and is passed on to VideoAty as the "mTitle" extra.
     */
    public static DyChildFragment getInstance(String title) {
        DyChildFragment fragment = new DyChildFragment();
        fragment.mTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        // A fragment recreated by the system is built without the factory, so the title is read
        // back from the arguments.
        if (mTitle == null) mTitle = getArguments().getString("title");
        random = new Random();
        // The local table of subscribed authors, queried again on each refresh.
        authorDao = BaseApplication.dbManager.getDaoSession(getActivity()).getAuthorDao();
        myadapter = new YxChildAdapter(getActivity(), mList);
        myadapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // RecyclerView reports -1 for a row that is being removed or laid out, which
                // mList.get would reject.
                if (position >= 0) {
                    Intent intent = new Intent(getActivity(), VideoAty.class);
                    intent.putExtra("obj", mList.get(position).toJSONString());
                    intent.putExtra("mTitle", mTitle);
                    intent.putExtra("total", String.valueOf(total));//数据库中总数据
                    startActivity(intent);
                }

            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemInnerClick(String operation, int position) {

            }

        });
    }

    @Override
    protected void initView() {
        rlEmpty=rootView.findViewById(R.id.rlEmpty);
        rootView.findViewById(R.id.ivMyDy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),MyDyAty.class);
                startActivity(intent);
            }
        });
        //刷新控件
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The grid is emptied first, so afterwards it holds only posts fetched for the
                // author list read below.
                mList.clear();
                myadapter.notifyDataSetChanged();
                // The subscriptions may have changed, so their posts are counted anew.
                total = 0;
                // On the first refresh there is no author list or strip adapter yet; later
                // refreshes empty the old strip before its adapter is replaced.
                if(mAuthorList!=null){
                    mAuthorList.clear();
                    dyAdapter.notifyDataSetChanged();
                }
                // Sorted by Object_id in descending order; an empty table yields an empty list,
                // which is handled below.
                mAuthorList=authorDao.queryBuilder().orderDesc(AuthorDao.Properties.Object_id).list();
                // A new adapter wraps the list just read; its listener looks up the tapped author
                // in mAuthorList by position and opens that subscription through getObjAndJump.
                dyAdapter = new DyAdapter(getActivity(), mAuthorList);
                dyAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position >= 0) {
                            getObjAndJump(mAuthorList.get(position).getObject_id());
                        }
                    }

                    @Override
                    public void onItemClick(int position) {

                    }

                    @Override
                    public void onItemInnerClick(String operation, int position) {

                    }
                });
                recyclerViewDy.setAdapter(dyAdapter);
                dyAdapter.notifyDataSetChanged();
                if(mAuthorList.size()>0){
                    // The count was reset above, so each refresh counts before getData.
                    if(total==0){
                        getTotal();
                    }else {
                        getData();
                    }
                } else {
                    // With no subscriptions no query runs, so the empty view is shown and the
                    // refresh is finished here instead of in a query callback.
                    rlEmpty.setVisibility(View.VISIBLE);
                    refreshLayout.finishRefresh();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                getData();
            }
        });
        // recyclerViewDy is assigned after the refresh listener that uses it; the listener reads
        // the field only when a refresh runs.
        recyclerViewDy = rootView.findViewById(R.id.recyclerViewDy);
        recyclerViewDy.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDy.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false));

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(myadapter);
    }

    @Override
    protected void lazyLoad() {
        // autoRefresh plays the header animation and calls onRefresh, which starts the first load.
        refreshLayout.autoRefresh();
    }

    // 随机选取一页（页码从1开始）
    private void getPage(){
        // For example, with pageSize 10 and total 25, (25 + 9) / 10 rounds up to 3 pages, so
        // nextInt(3) + 1 gives page 1, 2 or 3. With total 7, less than one full page, page is 1.
        if(total>=pageSize){
            page=random.nextInt((total+pageSize-1)/pageSize)+1;
        }else {
            page=1;
        }
    }

    private void getObjAndJump(String objId) {
        // Looks up the object with the author's Object_id in the "me_yxg_zj" class.
        LCQuery<LCObject> query = new LCQuery<>("me_yxg_zj");
        query.getInBackground(objId).subscribe(new Observer<LCObject>() {
            public void onSubscribe(Disposable disposable) {}
            public void onNext(LCObject object) {
                // A found object is passed on as JSON; a null result shows a toast instead of
                // opening ZjAty.
                if(object!=null){
                    Intent intent = new Intent(getActivity(), ZjAty.class);
                    intent.putExtra("obj", object.toJSONString());
                    startActivity(intent);
                }else {
                    ToastUtils.show("你的订阅不见了");
                }

            }
            // A failed lookup shows a retry toast and prints the trace, and nothing is opened.
            public void onError(Throwable throwable) {
                ToastUtils.show("错误，请重试");
                throwable.printStackTrace();
            }
            public void onComplete() {}
        });
    }

    public void getData() {
        getPage();
        // oldPos is the grid's size before loading, so new rows start at oldPos.
        eachDataCount = 0;
        int oldPos = mList.size();
        LCQuery<LCObject> query = new LCQuery<LCObject>("me_yxg");
        List<String> authorNames=new ArrayList<>();
        for(Author author:mAuthorList){
            authorNames.add(author.getAuthor());
        }
        // Only posts whose author field equals a subscribed author's name are fetched.
        query.whereContainedIn("author",authorNames);
        // Newest updates come first. With pageSize 10 and page 3, the query skips 20 rows and
        // returns up to 10.
        query.orderByDescending("updatedAt");
        query.limit(pageSize);
        query.skip(pageSize * (page - 1));
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCObject> avObjects) {
                // An empty page leaves the grid as it is; the refresh or load-more still ends in
                // onComplete.
                if (avObjects.size() > 0) {
                    mList.addAll(avObjects);
                    eachDataCount = avObjects.size();
                    // For example, with 10 rows already shown and 8 returned, rows 10 to 17 are
                    // inserted.
                    myadapter.notifyItemRangeInserted(oldPos, eachDataCount);
                    rlEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the indicator stops and the empty view replaces the grid, even if
                // rows from earlier pages are present.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                rlEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // Ends whichever of refresh or load-more is running, since onNext does not stop
                // the indicator.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void getTotal() {
        // Uses the same author filter as getData, so total counts the same set of posts that
        // getData pages through.
        LCQuery<LCObject> query = new LCQuery<LCObject>("me_yxg");
        List<String> authorNames=new ArrayList<>();
        for(Author author:mAuthorList){
            authorNames.add(author.getAuthor());
        }
        query.whereContainedIn("author",authorNames);
        query.countInBackground().subscribe(new Observer<Integer>() {
            public void onSubscribe(Disposable disposable) {}
            public void onNext(Integer count) {
                // A positive count is stored before getData runs, because getData picks its page
                // from total.
                if(count>0){
                    total=count;
                    getData();
                }else {
                    // With no posts the empty view is shown and no page is fetched.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    rlEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            // A failed count ends the refresh and shows the empty view in place of the grid.
            public void onError(Throwable throwable) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                rlEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            public void onComplete() {}
        });
    }




    /**
     * 每次回到页面时重新刷新订阅内容
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLayout.autoRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dy_child;
    }
}
