/*
 * Lists the user's saved addresses from AddressListTask and reloads them from the server after
 * every change. Pull to refresh, a successful delete and a save in AddAddressActivity all call
 * getData. The adapter reports taps through one AbstractCallback: callback(Object) for a picked
 * row and callback(int) for a delete request. setOperation picks the adapter's mode from whether a
 * finish callback was given.
 */
package org.calvoro.ui.wallet;

import android.content.Context;
import android.view.View;

import org.calvoro.DataTaskHelper.AddressListTask;
import org.calvoro.DataTaskHelper.DelAddressTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.beans.AddressInfo;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.WithdrawalAddressAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

/**
 * Saved withdrawal addresses (OLO, as AddAddressActivity saves them). Opened with a finish
 * callback it is a picker: a tapped row goes back through callback(Object) and the screen closes.
 * Without one it manages the list: copy and delete. Both can add an address.
 */
public class WithdrawalAddressActivity extends BaseFragmentDialog {

    private XRecyclerView listView;
    private WithdrawalAddressAdapter adapter;

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_withdrawal_address, null);
        actionBar.setTitle(LocaleController.getString(R.string.AddressManagement));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        listView = (XRecyclerView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));
        // Only pull-to-refresh is used; the whole list comes in one request, so onLoadMore does
        // nothing.
        listView.setLoadingMoreEnabled(false);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter = new WithdrawalAddressAdapter(getParentActivity());
        // Operation mode, with copy and delete, is on only when no finish callback was given.
        adapter.setOperation(getFinishCallback() == null);
        adapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object info) {
                // Hands the tapped row's object to the finish callback, then closes the screen.
                getFinishCallback().callback(info);
                finishFragment();
            }

            @Override
            public void callback(int position) {
                // The adapter reports a position, and the item is looked up in its current list
                // and deleted by coin and name.
                delete(adapter.getList().get(position));
            }
        });
        listView.setAdapter(adapter);
        findViewById(R.id.Sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAddressActivity addAddressActivity = new AddAddressActivity();
                // AddAddressActivity reports a saved address through callback(int); the list is
                // then reloaded from the server instead of adding the item locally.
                addAddressActivity.setFinishCallback(new AbstractCallback() {
                    @Override
                    public void callback(int i) {
                        getData();
                    }
                });
                presentFragment(addAddressActivity);
            }
        });
        // The loading dialog shown here is closed by needHideProgress in getData's callback.
        showLoading();
        getData();
        return fragmentView;
    }

    /**
     * Replaces the adapter's whole list with the server's OLO addresses. Progress and both list
     * indicators are reset before the result is checked, so a failed refresh does not leave a
     * spinner running; on failure the old list stays and an error toast is shown.
     */
    private void getData() {
        taskHelper.execute(new AddressListTask(1, "OLO"), new ICallback<CommonListBean<AddressInfo>>() {
            @Override
            public void onPostExecute(Object o, Code code, Exception e, CommonListBean<AddressInfo> result) {
                super.onPostExecute(o, code, e, result);
                needHideProgress();
                listView.refreshComplete();
                listView.loadMoreComplete(true);
                if (result != null && result.success()) {
                    adapter.setList(result.items);
                    adapter.notifyDataSetChanged();
                } else {
                    toast(AppConfigs.getErrorMessage(result));
                }
            }
        });
    }

    private void delete(AddressInfo info) {
        // On success the list is fetched again rather than edited in place, so the rows always
        // match what the server holds.
        taskHelper.execute(new DelAddressTask(info.coin, info.name), new ICallback<BaseResultBean>() {
            @Override
            public void onPostExecute(Object o, Code code, Exception e, BaseResultBean result) {
                super.onPostExecute(o, code, e, result);
                if (result != null && result.success()) {
                    getData();
                } else {
                    toast(AppConfigs.getErrorMessage(result));
                }
            }
        });
    }
}
