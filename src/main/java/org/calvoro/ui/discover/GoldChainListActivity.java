/*
 * Shows a paged list of news items of one type, loaded with NewListTask, with pull-to-refresh and
 * load-more, and opens a web page for a tapped item. createView builds the action bar and list,
 * then loads the first page through initData. The loading listener resets or advances the shared
 * page field before calling initData again. The result callback replaces the adapter's list on
 * page 0 or appends to it on later pages, and closes the indicators. After a failure it steps page
 * back. The callback reads page when the result arrives, not when the request was sent.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.view.View;

import org.calvoro.DataTaskHelper.NewListTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.GoldChainAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;

/**
 * The title and list type come only from the constructor. type is sent unchanged with every
 * request, and title is shown in the action bar.
 */
public class GoldChainListActivity extends BaseFragmentDialog implements View.OnClickListener {

    private XRecyclerView list_ecology;

    private String title;
    private GoldChainAdapter ecologyAdapter;

    /**
     * Passed as the first argument of every NewListTask.
     */
    private int type;
    /**
     * Zero-based page index. Page 0 replaces the list and any higher page appends to it.
     */
    private int page = 0;

    public GoldChainListActivity(String title, int type) {
        this.type = type;
        this.title = title;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_base_list, null);
        actionBar.setTitle(title);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Item id -1 closes the screen. No other ids are handled.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The adapter starts with no list. A successful page-0 result supplies one through
        // setList.
        ecologyAdapter = new GoldChainAdapter(getParentActivity(), null, 1);
        list_ecology = (XRecyclerView) fragmentView.findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_ecology.setLayoutManager(linearLayoutManager);
        // With no animator, replacing or extending the rows does not animate individual items.
        list_ecology.setItemAnimator(null);
        list_ecology.setAdapter(ecologyAdapter);
        list_ecology.setPullRefreshEnabled(true);
        list_ecology.setLoadingMoreEnabled(true);
        list_ecology.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Back to page 0, so the callback replaces the list instead of appending to it.
                page = 0;
                initData();
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request. If the request fails, the callback steps
                // it back, so a failed page 2 leaves page at 1 and the next load-more asks for 2
                // again.
                page++;
                initData();
            }
        });
        ecologyAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int id) {
                super.callback(id);
                // The clicked item's id is formatted into the URL together with the current
                // account's phone. It is also passed to NewWebActivity as a string.
                String url = String.format(AppConfigs.BT_CONSULT_PAGE, id, UserConfig.getInstance(UserConfig.selectedAccount).getMyClientPhone());
                presentFragment(new NewWebActivity(url, true, "share_news", id + ""));
            }
        });
        // The first request runs with page still 0.
        initData();
        return fragmentView;
    }

    /**
     * 获取当前页的列表数据
     */
    public void initData() {
        // NewListTask gets the list type, the current page and 1. The same callback handles every
        // page, and it decides between replacing and appending by the value page holds when the
        // result arrives.
        new TaskHelper<>().execute(new NewListTask(type, page, 1), new ICallback<ResultBean>() {
            @Override
            public void onPostExecute(Object target, Code code, Exception exception, ResultBean bean) {
                // Only SUCCESS with a successful bean updates the list.
                switch (code) {
                    case SUCCESS:
                        if (bean != null && bean.success()) {
                            if (bean.news != null) {
                                // On page 0 a fresh list replaces whatever was shown.
                                if (page == 0) {
                                    ecologyAdapter.setList(bean.news);
                                    ecologyAdapter.notifyDataSetChanged();
                                } else {
                                    // Later pages are added in place to the list the adapter
                                    // already holds.
                                    ecologyAdapter.getList().addAll(bean.news);
                                }
                                ecologyAdapter.notifyDataSetChanged();
                                // The threshold is 10 items per page. A shorter page is the last
                                // one; a full page may have more after it.
                                if (bean.news.size() < 10) {
                                    list_ecology.loadMoreComplete(true);
                                } else {
                                    list_ecology.loadMoreComplete(false);
                                }
                            } else {
                                // A successful result with no news list is treated as the last
                                // page, so load-more stops.
                                list_ecology.loadMoreComplete(true);
                            }
                            // The pull indicator ends after every successful result, whatever the
                            // page.
                            list_ecology.refreshComplete();
                            break;
                        }
                        // An unsuccessful result counts as a failed request.
                    default:
                        // Both indicators end, and the next load-more asks for the failed page
                        // again.
                        if (page > 0) {
                            page--;
                        }
                        list_ecology.refreshComplete();
                        list_ecology.loadMoreComplete();
                        break;
                }
            }

            // Nothing needs to happen before the request starts or while it runs.
            @Override
            public void onPreExecute(Object target) {

            }

            @Override
            public void onProgress(Object target, int progress, long total, long speed, Object extra) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
