/*
 * Shows a pull-to-refresh list of groups fetched by GoldChainTask, keeping only groups whose item
 * list is non-empty. createView sets up the action bar, the adapter and the XRecyclerView, then
 * calls initData. A pull to refresh calls initData again, which replaces the whole list. The
 * adapter has two callbacks: an object click opens GoldChainListActivity for a group, and an int
 * click reports a "read_news" event and opens the web page for that news id.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.GoldChainTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.beans.GoldChainBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.GoldChainGroupAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;

public class GoldChainActivity extends BaseFragmentDialog implements View.OnClickListener {

    private XRecyclerView listView;
    private GoldChainGroupAdapter ecologyAdapter;
    /**
     * The adapter starts with this list, but each successful load replaces the field with a new
     * list and hands that list to the adapter.
     */
    private List<GoldChainBean> data = new ArrayList<>();

    @Override
    public View createView(Context context) {

        fragmentView = View.inflate(getParentActivity(), R.layout.activity_base_list, null);
        actionBar.setTitle(LocaleController.getString(R.string.JoinTOOLGlobal));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ecologyAdapter = new GoldChainGroupAdapter(getParentActivity(), data);


        listView = (XRecyclerView) fragmentView.findViewById(R.id.listview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity(),
                LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);
        listView.setItemAnimator(null);
        listView.setAdapter(ecologyAdapter);
        // Loading more is disabled, so pull-to-refresh is the only way the listener fires. Both
        // listener methods reload the full list anyway.
        listView.setLoadingMoreEnabled(false);
        listView.setPullRefreshEnabled(true);
        ecologyAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object obj) {
                super.callback(obj);
                GoldChainBean itemBean = (GoldChainBean) obj;
                presentFragment(new GoldChainListActivity(itemBean.name, itemBean.newsType));
            }

            @Override
            public void callback(int id) {
                super.callback(id);
                taskHelper.execute(new GatherCollectTask("read_news", "" + id, myPhone), null);
                // The URL template takes the news id and the phone of the selected account. The id
                // is also passed as a string for sharing.
                final String url = String.format(AppConfigs.BT_CONSULT_PAGE, id, UserConfig.getInstance(UserConfig.selectedAccount).getMyClientPhone());
                presentFragment(new NewWebActivity(url, true, "share_news", id + ""));
            }
        });
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                initData();
            }
        });

        initData();

        return fragmentView;
    }

    public void initData() {

        taskHelper.execute(new GoldChainTask(), new ICallback<ResultBean2<List<GoldChainBean>>>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, ResultBean2<List<GoldChainBean>> mResultBean) {

                switch (code) {
                    // On EXCEPTION the previous list stays on screen.
                    case EXCEPTION:
                        break;
                    case SUCCESS:
                        if (mResultBean != null) {
                            if (mResultBean.success()) {
                                if (mResultBean.data != null) {
                                    // A fresh list on each load means a refresh replaces the
                                    // groups instead of appending to them.
                                    data = new ArrayList<GoldChainBean>();
                                    data.addAll(mResultBean.data);

                                    // Removes groups with a null or empty list, and the i-- keeps
                                    // the index on the element that shifted down. For [A(empty),
                                    // B, C(null)]: A is removed at i = 0 and i goes back to 0, B
                                    // is kept, then C at index 1 is removed, leaving [B].
                                    for (int i = 0; i < data.size(); i++) {
                                        GoldChainBean goldChainBean = data.get(i);
                                        if (goldChainBean.list == null || goldChainBean.list.size() == 0) {
                                            data.remove(goldChainBean);
                                            i--;
                                        }
                                    }

                                    ecologyAdapter.setList(data);
                                    ecologyAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                }
                // Ends the refresh indicator for every result, a failed request included.
                listView.refreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
