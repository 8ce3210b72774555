/*
 * Shows a paged, pull-to-refresh list of actions in two tabs, fetched page by page with
 * ActionListTask for the current type ("hot" or "over"). createView wires the adapter, the refresh
 * and load-more listener, the row callback and the tab clicks, then loads the first page. The
 * fields page and type are shared by every path: refresh and tab switches start again from page 0,
 * load-more moves one page ahead, and initData's reply either replaces or extends the adapter's
 * list. A tapped row is matched by id and opens an ActionActivity.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.ActionListTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.GoldChainAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class ActionListActivity extends BaseFragmentDialog implements View.OnClickListener {
    private XRecyclerView list_ecology;
    private GoldChainAdapter ecologyAdapter;

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_action_list, null);
        actionBar.setTitle(LocaleController.getString(R.string.Actions));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The adapter starts with no list; the first successful page-0 reply gives it one through
        // setList.
        ecologyAdapter = new GoldChainAdapter(getParentActivity(), null, 1);
        list_ecology = fragmentView.findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_ecology.setLayoutManager(layoutManager);
        // With no item animator, notifyDataSetChanged redraws the rows without change animations.
        list_ecology.setItemAnimator(null);
        list_ecology.setAdapter(ecologyAdapter);
        //设置刷新样式
        list_ecology.setPullRefreshEnabled(true);
        list_ecology.setLoadingMoreEnabled(true);

        list_ecology.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from the first page. Without this reset, the reply would
                // be appended to the old list. A page still loading for the old list is dropped,
                // so its reply does not replace the new one.
                taskHelper.cancelAll();
                page = 0;
                initData();
            }

            @Override
            public void onLoadMore() {
                // The page is moved ahead before the request is made; if the request fails,
                // initData steps it back, so the page count only stays ahead for pages that
                // arrived.
                page++;
                initData();
            }
        });
        // The adapter reports the tapped row's id as an int, and it is matched against the bean's
        // string id by turning the int into text, e.g. 42 matches "42". Only the first match opens
        // an ActionActivity. If no bean matches, nothing happens.
        ecologyAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int id) {
                super.callback(id);
                List<NewListBean> list = ecologyAdapter.getList();
                for (NewListBean newBean : list) {
                    if (newBean.getId().equals(id + "")) {
                        ActionActivity actionActivity = new ActionActivity(Integer.parseInt(newBean.getId()), newBean.getImgUrl());
                        presentFragment(actionActivity);
                        break;
                    }
                }
            }
        });
        setTextViewRes(R.id.txt_hot_action, R.string.PopularEvents);
        setTextViewRes(R.id.txt_futures_action, R.string.PastEvents);
        findViewById(R.id.line_hot).setOnClickListener(this);
        findViewById(R.id.line_futures).setOnClickListener(this);
        // The first load uses the starting state: page 0 of the "hot" type.
        initData();
        return fragmentView;
    }

    /**
     * The page index is zero-based. Page 0 means the list is replaced, and any higher page is
     * appended.
     */
    private int page = 0;
    /**
     * The type sent with each request. It is changed only by the tab clicks in onClick.
     */
    private String type = "hot";

    public void initData() {
        // The request is built from type and page as they are when initData is called.
        taskHelper.execute(new ActionListTask(type, page), new ICallback<ResultBean2<NewListBean>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object taskName, Code code, Exception e, ResultBean2<NewListBean> bean) {
                switch (code) {
                    case SUCCESS:
                        if (bean != null && bean.success()) {
                            // A reply with a null list is treated as empty, so the size check and
                            // addAll below still work.
                            if (bean.list == null) {
                                bean.list = new ArrayList<NewListBean>();
                            }
                            // Page 0 replaces the adapter's list with the reply. Later pages are
                            // added to the end of the list already held.
                            if (page == 0) {
                                ecologyAdapter.setList(bean.list);
                                ecologyAdapter.notifyDataSetChanged();
                            } else {
                                ecologyAdapter.getList().addAll(bean.list);
                            }
                            // A page with fewer than 10 items ends load-more. For example, 7 items
                            // call loadMoreComplete(true), while 10 or more leave load-more
                            // available.
                            if (bean.list.size() < 10) {
                                //数据加载完毕
                                list_ecology.loadMoreComplete(true);
                            } else {
                                list_ecology.loadMoreComplete(false);
                            }
                            // This call also covers the append branch, which changes the list in
                            // place without notifying.
                            ecologyAdapter.notifyDataSetChanged();
                            // The refresh indicator is stopped on every success, whether the
                            // request came from a refresh or from load-more.
                            list_ecology.refreshComplete();
                            break;
                        }
                        // An unsuccessful result counts as a failed request.
                    default:
                        // The failed page is asked for again by the next load-more.
                        if (page > 0) {
                            page--;
                        }
                        // Both indicators are stopped because a failed request may have come from
                        // either a refresh or a load-more.
                        list_ecology.refreshComplete();
                        list_ecology.loadMoreComplete();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab shows its own underline, hides the other one, sets the type for the next
        // request and asks the list to refresh. The page is reset in onRefresh, not here.
        switch (v.getId()) {
            case R.id.line_hot:
                findViewById(R.id.view_bottom_hot).setVisibility(View.VISIBLE);
                findViewById(R.id.view_bottom_futures).setVisibility(View.INVISIBLE);
                type = "hot";
                list_ecology.startRefresh();
                break;
            case R.id.line_futures:
                findViewById(R.id.view_bottom_hot).setVisibility(View.INVISIBLE);
                findViewById(R.id.view_bottom_futures).setVisibility(View.VISIBLE);
                type = "over";
                list_ecology.startRefresh();
                break;
            default:
                break;
        }
    }
}
