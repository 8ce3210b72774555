/*
 * Shows a single, unpaged list of coins from CoinListTask, with pull-to-refresh, and opens a web
 * page for a tapped coin. The fragment keeps the rows in its data list, gives that list to
 * MarketAdapter, and each successful result clears and refills it before notifying the adapter.
 * getDataList runs once at creation and again on each refresh. Load-more is switched off. The tap
 * handler builds the page URL from the row's name in data and the saved language setting. One
 * TaskHelper serves every request and is cancelled in onFragmentDestroy.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.CoinListTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.MarketBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.MarketAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;

public class MarketActivity extends BaseFragmentDialog {

    private XRecyclerView listView;
    private MarketAdapter adapter;

    /**
     * This same list object is given to the adapter. After that it is only cleared and refilled,
     * never reassigned.
     */
    private List<MarketBean> data = new ArrayList<>();

    /**
     * Created with the fragment and used for every request, so cancelAll in onFragmentDestroy
     * covers all of them.
     */
    private TaskHelper taskHelper = new TaskHelper<>();

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_market, null);
        actionBar.setTitle(LocaleController.getString(R.string.Market));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackgroundColor(Color.parseColor("#0871E1"));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Item id -1 closes the screen. No other ids are handled.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        listView = fragmentView.findViewById(R.id.list_view);
        adapter = new MarketAdapter(getParentActivity(), data);
        adapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int position) {
                super.callback(position);
                // position indexes data, so the row's name is read from the list the adapter was
                // built with. Name and language fill APP_COIN in that order, and language falls
                // back to an empty string when no setting is saved.
                String name = data.get(position).name;
                String language = MessagesController.getGlobalMainSettings().getString("language", "");
                String url = String.format(AppConfigs.APP_COIN, name, language);
                presentFragment(new NewWebActivity(url, true, null, null));
            }
        });
        listView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        listView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is offered, because the whole list arrives in one response.
        listView.setLoadingMoreEnabled(false);
        listView.setItemAnimator(null);

        // The first request starts before the loading listener is set. Its result is handled by
        // its own callback.
        getDataList();

        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getDataList();
            }

            @Override
            public void onLoadMore() {
                getDataList();
            }
        });
        return fragmentView;
    }

    private void getDataList() {
        taskHelper.execute(new CoinListTask(), new ICallback<ResultBean2<MarketBean>>() {
            @Override
            public void onPostExecute(Object target, Code code, Exception exception, ResultBean2<MarketBean> bean) {
                super.onPostExecute(target, code, exception, bean);
                // A null or unsuccessful response leaves data unchanged. The indicators stop and
                // the current dialog is dismissed in either case.
                if (bean != null && bean.success()) {
                    data.clear();
                    // Each successful response replaces the whole list, so a refresh never
                    // duplicates rows.
                    data.addAll(bean.list);
                    adapter.notifyDataSetChanged();
                }
                listView.refreshComplete();
                listView.loadMoreComplete();
                dismissCurrentDialog();
            }
        });
    }

    @Override
    public void onFragmentDestroy() {
        // Stops any request still running when the screen goes away.
        super.onFragmentDestroy();
        taskHelper.cancelAll();
    }
}
