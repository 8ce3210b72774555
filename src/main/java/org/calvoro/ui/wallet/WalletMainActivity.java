/*
 * Shows the wallet's asset list together with OLO and USDT totals. Loading happens in two stages:
 * WalletConfigTask returns the coin list, which replaces assetsList. WalletListTask then returns
 * balances, which are copied into the matching entries by coin and summed into the totals before
 * setData updates the adapter and labels. Swipe refresh, the list's own refresh listener, and
 * onResume after an asset screen reports back all rerun getDataList. Tapping an asset opens
 * AssetsManagerActivity for its coin.
 */
package org.calvoro.ui.wallet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.WalletConfigTask;
import org.calvoro.DataTaskHelper.WalletListTask;
import org.calvoro.DataTaskHelper.beans.AssetsBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.NumberUtils;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.AssetsAccountAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

/*
 * 钱包主页面
 */
public class WalletMainActivity extends BaseFragmentDialog implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private XRecyclerView listView;
    private AssetsAccountAdapter adapter;
    private TextView usdt_total, olo_total;
    /**
     * Set by the AssetsManagerActivity finish callback; onResume clears it and reloads once.
     */
    private boolean shouldRefresh = false;
    @Override
    public View createView(Context context) {
        // Unlike a cached view, a new view is built and a load is started on every call.
        fragmentView = View.inflate(getParentActivity(),R.layout.activity_wallet_main,null);
        actionBar.setTitle(LocaleController.getString(R.string.DigitalWallet));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new WalletAccountActivity());
                }
            }
        });
        actionBar.createMenu().addItem(1, R.drawable.icon_ren);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView = (XRecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(),LinearLayoutManager.VERTICAL,false);
        listView.setLayoutManager(layoutManager);
        // XRecyclerView's own pull-refresh and load-more are turned off, so the SwipeRefreshLayout
        // gesture drives refreshing through onRefresh.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(false);
        listView.setItemAnimator(null);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getDataList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new AssetsAccountAdapter(getParentActivity());
        adapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int index) {
                super.callback(index);
            }

            @Override
            public void callback(Object data) {
                super.callback(data);
                // The adapter passes the tapped AssetsBean, and its coin chooses which asset
                // screen to open.
                AssetsBean bean = (AssetsBean) data;
                AssetsManagerActivity assetsManagerActivity = new AssetsManagerActivity(bean.coin);
                assetsManagerActivity.setFinishCallback(new AbstractCallback() {
                    @Override
                    public void callback(int index) {
                        WalletMainActivity.this.shouldRefresh = true;
                    }
                });
                presentFragment(assetsManagerActivity);
            }
        });
        listView.setAdapter(adapter);
        // The spinner is turned on before the first load and turned off by setRefreshed in the
        // callbacks.
        swipeRefreshLayout.setRefreshing(true);
        usdt_total = (TextView) findViewById(R.id.usdt_total);
        olo_total = (TextView) findViewById(R.id.olo_total);
        getDataList();
        setTextViewRes(R.id.TotalAssets, R.string.TotalAssets);
        setTextViewRes(R.id.Assets, R.string.Assets);
        showLoading();
        return fragmentView;
    }

    TaskHelper taskHelper = new TaskHelper();
    private List<AssetsBean> assetsList = new ArrayList<>();

    private void getDataList() {
        // Stage one decides which coins are listed and in what order. An empty or failed result
        // leaves assetsList unchanged and shows a failure toast, and the balance request is
        // skipped.
        taskHelper.execute(new WalletConfigTask(), new ICallback<CommonListBean<AssetsBean>>() {
            @Override
            public void onPostExecute(Object o, Code code, Exception e, CommonListBean<AssetsBean> result) {
                super.onPostExecute(o, code, e, result);
                needHideProgress();
                if (result != null && result.success()) {
                    if (result.items != null && result.items.size() > 0) {
                        // Replacing the list instead of appending keeps repeated refreshes from
                        // duplicating coins.
                        assetsList.clear();
                        assetsList.addAll(result.items);
                        taskHelper.execute(new WalletListTask(), new ICallback<CommonListBean<AssetsBean>>() {
                            @Override
                            public void onPostExecute(Object o, Code code, Exception e, CommonListBean<AssetsBean> result) {
                                super.onPostExecute(o, code, e, result);
                                // Totals restart at zero on each load. If the balance request
                                // fails, the config list is still shown and both totals read zero.
                                oloTotal = new BigDecimal(0);
                                valueUSDTTotal = new BigDecimal(0);
                                if (result != null && result.success() && result.items != null && result.items.size() > 0) {
                                    for (AssetsBean item : assetsList) {
                                        for (AssetsBean item2 : result.items) {
                                            // Matching is by coin and requires a non-null coin on
                                            // each config entry. For example, config coins A and B
                                            // with balances for B and C update only B, and only
                                            // B's valueOLO and valueUSDT are added to the totals.
                                            if (item.coin.equals(item2.coin)) {
                                                item.balance = item2.balance;
                                                item.valueRMB = item2.valueRMB;
                                                item.valueUSDT = item2.valueUSDT;
                                                item.valueOLO = item2.valueOLO;
                                                item.frozen = item2.frozen;
                                                oloTotal = oloTotal.add(new BigDecimal(item.valueOLO));
                                                valueUSDTTotal = valueUSDTTotal.add(new BigDecimal(item.valueUSDT));
                                            }
                                        }
                                    }
                                }
                                // Runs only after the balance stage, so the adapter never shows
                                // coins without a chance at their balances.
                                setData();
                                setRefreshed();
                            }
                        });
                    }else
                        toast(R.string.VoipFailed);
                }else {
                    toast(R.string.VoipFailed);
                }
                setRefreshed();
            }
        });
        setRefreshed();
    }

    private BigDecimal oloTotal = new BigDecimal(0), valueUSDTTotal = new BigDecimal(0);

    private void setData() {
        adapter.setList(assetsList);
        adapter.notifyDataSetChanged();
        listView.loadMoreComplete(true);
        listView.refreshComplete();
        olo_total.setText(NumberUtils.getPrettyNumber(oloTotal, 8));
        usdt_total.setText(NumberUtils.getPrettyNumber(valueUSDTTotal, 8));
    }

    private void setRefreshed() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so one report from the asset screen causes exactly one
        // reload.
        if (shouldRefresh) {
            shouldRefresh = false;
            showLoading();
            getDataList();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture reruns both stages, including the coin config request.
        getDataList();
    }
}
