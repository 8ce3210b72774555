/*
 * Lists projects in a three-column staggered grid with pull-to-refresh and paging. The page field
 * controls every request: refresh resets it to 0 so the reply replaces the adapter list, load-more
 * increments it so the reply is appended, and a failed or unsuccessful reply steps it back.
 * Tapping a project opens ProjectActivity with that project's id and image.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.calvoro.DataTaskHelper.ProjectListTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.ActionItemBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.StaggeredGridLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.ProjectAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class ProjectListActivity extends BaseFragmentDialog implements View.OnClickListener {
    private XRecyclerView list_ecology;
    private ProjectAdapter ecologyAdapter;
    /**
     * Zero-based page index sent with each request; page 0 means the reply replaces the list
     * instead of extending it.
     */
    private int page = 0;
    /**
     * One shared helper, so a refresh can cancel a page request still in flight.
     */
    TaskHelper taskHelper = new TaskHelper();

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_base_list, null);
        actionBar.setTitle(LocaleController.getString(R.string.Projects));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Starts with no list; the first page reply supplies one through setList.
        ecologyAdapter = new ProjectAdapter(getParentActivity(), null);
        list_ecology = (XRecyclerView) fragmentView.findViewById(R.id.listview);
        // Left and right padding of 11 dp, top padding of 20 dp and none at the bottom.
        list_ecology.setPadding(AndroidUtilities.dp(11), AndroidUtilities.dp(20), AndroidUtilities.dp(11), 0);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        list_ecology.setLayoutManager(gridLayoutManager);
        list_ecology.setItemAnimator(null);
        list_ecology.setAdapter(ecologyAdapter);
        list_ecology.setPullRefreshEnabled(true);
        list_ecology.setLoadingMoreEnabled(true);
        list_ecology.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A page still loading is dropped, so its reply does not replace the new list.
                taskHelper.cancelAll();
                page = 0;
                initData();
            }

            @Override
            public void onLoadMore() {
                // Requests the next page; the page number is stepped back if that request fails.
                ++page;
                initData();
            }
        });
        ecologyAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object object) {
                super.callback(object);
                //跳转项目详情
                ActionItemBean bean = (ActionItemBean) object;
                // The item's image is passed on as the thumbnail for the detail page's share
                // dialog.
                presentFragment(new ProjectActivity(bean.id, bean.img));
            }
        });
        initData();
        return fragmentView;
    }

    /**
     * Requests the page currently in page and applies the reply according to that same field.
     */
    public void initData() {
        taskHelper.execute(new ProjectListTask(page), new ICallback<ResultBean2<ActionItemBean>>() {
            @Override
            public void onPostExecute(Object callerFlag, Code statusCode, Exception exception, ResultBean2<ActionItemBean> resultBean2) {
                switch (statusCode) {
                    case SUCCESS:
                        if (null != resultBean2 && resultBean2.success()) {
                            // A missing list is treated as empty, so the size check and setList
                            // below still work.
                            if (resultBean2.list == null) {
                                resultBean2.list = new ArrayList<>();
                            }
                            if (page == 0) {
                                ecologyAdapter.setList(resultBean2.list);
                                ecologyAdapter.notifyDataSetChanged();
                            } else {
                                // Later pages are appended to the adapter's own list.
                                ecologyAdapter.getList().addAll(resultBean2.list);
                            }
                            ecologyAdapter.notifyDataSetChanged();
                            // A page with fewer than ten items gives loadMoreComplete true, and a
                            // page of ten or more gives false; e.g. a reply of 7 items passes
                            // true.
                            if (resultBean2.list.size() < 10) {
                                list_ecology.loadMoreComplete(true);
                            } else {
                                list_ecology.loadMoreComplete(false);
                            }
                            list_ecology.refreshComplete();
                            break;
                        }
                        // An unsuccessful result counts as a failed request.
                    default:
                        // A failed or unsuccessful response still closes both the refresh and
                        // the load-more indicators, and the next load-more asks for the failed
                        // page again.
                        if (page > 0) {
                            // Page 0 is never lowered, so a failed first load or refresh leaves it
                            // at 0.
                            --page;
                        }
                        list_ecology.refreshComplete();
                        list_ecology.loadMoreComplete();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
