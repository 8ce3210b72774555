/*
 * Shows a pull-to-refresh list of areas and hands the tapped area back to the caller before
 * closing. Data comes from a JSON string cached in global settings, or from a LocationTask when
 * that string is absent or was stored under a different app version name. Search filters a
 * snapshot of the loaded list in memory. The isLoading flag makes fetches run one at a time. A
 * non-null searchData marks search mode, and in that mode refresh and load-more only stop their
 * spinners.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.calvoro.DataTaskHelper.LocationTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.AreaBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.CheckVersionUtil;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.ActionBarMenuItem;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.AreaAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class SelectAreaActivity extends BaseFragmentDialog {
    private XRecyclerView listview;
    AreaAdapter mAreaAdapter;
    /**
     * Page index for the next load. When it is 0, workResult empties the adapter list before
     * adding rows; it is set to 0 by a refresh and only grows in onLoadMore.
     */
    private int pageNo = 0;
    private String searchStr = "";
    private boolean showLocal = true;
    private static final int search_button = 0;
    /**
     * searchData is non-null only while search results are shown. allData is the full list, copied
     * from the adapter when a search starts from normal mode, and put back when search collapses.
     */
    private List<AreaBean> searchData, allData;
    private TaskHelper taskHelper;
    private boolean isLoading = false;
    AbstractCallback callback;

    public void setShowLocal(boolean showLocal) {
        this.showLocal = showLocal;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_base_list, null);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString(R.string.ChoseCity));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.createMenu().addItem(search_button, R.drawable.ic_ab_search).setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchExpand() {
            }

            @Override
            public void onSearchCollapse() {
                // Restores the full list only if a search actually ran. Clearing searchData turns
                // refresh back on.
                if (searchData != null) {
                    mAreaAdapter.setList(allData);
                    searchData = null;
                    mAreaAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTextChanged(EditText editText) {
            }

            @Override
            public void onSearchPressed(EditText editText) {
                // The snapshot is taken only on the first search. Later searches filter the full
                // list, not the previous results. For example, with 50 areas loaded, searching
                // "Be" shows 3; then searching "Sh" filters all 50 again.
                if (searchData == null) allData = new ArrayList<>(mAreaAdapter.getList());
                searchStr = editText.getText().toString();
                // With nothing loaded, pressing search does nothing and the screen stays out of
                // search mode.
                if (allData.size() > 0) {
                    showLoading();
                    searchData = new ArrayList<>();
                    for (AreaBean areaBean : allData) {
                        // A case-sensitive substring match on the Chinese name, the English name
                        // or the code. An empty search string matches every row.
                        if (areaBean.name.contains(searchStr) || areaBean.name_en.contains(searchStr) || areaBean.code.contains(searchStr)) {
                            searchData.add(areaBean);
                        }
                    }
                    mAreaAdapter.setList(searchData);
                    mAreaAdapter.notifyDataSetChanged();
                    dismissCurrentDialog();
                }
            }
        }).getSearchField().setHint(LocaleController.getString("Search", R.string.Search));
        findView();
        return fragmentView;
    }

    private void findView() {
        if (fragmentView != null) {
            listview = fragmentView.findViewById(R.id.listview);
            // 设置布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
            listview.setLayoutManager(layoutManager);
            listview.setPullRefreshEnabled(true);
            listview.setLoadingMoreEnabled(false);
            listview.setItemAnimator(null);
            mAreaAdapter = new AreaAdapter(this, null);
            listview.setAdapter(mAreaAdapter);
            // Selecting a row forwards the chosen object to the callback set by setCallback, if
            // there is one. The screen then closes either way.
            mAreaAdapter.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object obj) {
                    super.callback(obj);
                    if (callback != null) {
                        callback.callback(obj);
                    }
                    finishFragment();
                }
            });
            listview.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Stops the spinner without loading while a fetch is running or search results
                    // are shown, so reloading cannot overwrite the filtered list.
                    if (isLoading || searchData != null) {
                        loadComplete();
                        return;
                    }
                    pageNo = 0;
                    getListData();
                }

                @Override
                public void onLoadMore() {
                    if (isLoading || searchData != null) {
                        loadComplete();
                        return;
                    }
                    pageNo++;
                    getListData();
                }
            });
            listview.startRefresh();
        }
    }

    /**
     * The cache branch runs synchronously and clears isLoading itself. The network branch leaves
     * isLoading true until locationCallback runs.
     */
    private synchronized void getListData() {
        if (isLoading) return;
        isLoading = true;
        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }
        String data = MessagesController.getGlobalMainSettings().getString("LocationData", null);
        String version = MessagesController.getGlobalMainSettings().getString("LocationDataVersion", null);
        String currentVersion = CheckVersionUtil.getVersionName(getParentActivity());
        // A stored version of null never equals the current one, so it also forces a fetch. For
        // example, data cached under "1.2.0" while the app reports "1.3.0" goes to the network.
        if (data == null || !currentVersion.equals(version)) {
            taskHelper.execute(new LocationTask(), locationCallback);
        } else {
            KLog.e("json", data);
            // The cached string is parsed with the same ResultBean2<AreaBean> shape the network
            // callback receives, so both paths share workResult.
            ResultBean2<AreaBean> locationBean = JSON.parseObject(data, new TypeReference<ResultBean2<AreaBean>>() {
            });
            workResult(locationBean);
            isLoading = false;
            loadComplete();
        }
    }

    /**
     * isLoading is cleared for every result code, so a failed fetch still allows the next pull to
     * retry. Only SUCCESS changes the list.
     */
    private ICallback<ResultBean2<AreaBean>> locationCallback = new ICallback<ResultBean2<AreaBean>>() {
        @Override
        public void onPostExecute(Object task, Code code, Exception e, ResultBean2<AreaBean> result) {
            loadComplete();
            switch (code) {
                case SUCCESS:
                    workResult(result);
                    break;
            }
            isLoading = false;
        }
    };

    private void workResult(ResultBean2<AreaBean> result) {
        // An unsuccessful or null result leaves the list untouched. The callers stop the spinners
        // themselves.
        if (result == null || !result.success()) return;
        if (pageNo == 0) {
            // Clears the adapter's own list in place. Rows are then added to that same list, not
            // to a new one.
            mAreaAdapter.getList().clear();
        }
        if (result.list != null) {
            // When myPhone has the "86-" prefix and showLocal is true, only the children of the
            // top-level entry with code "001" are shown. If no such entry exists, the list stays
            // empty after the clear. In every other case the top-level list is shown in its
            // received order.
            if (myPhone.startsWith("86-") && showLocal) {
                for (AreaBean areaBean : result.list) {
                    if ("001".equals(areaBean.code)) {
                        mAreaAdapter.getList().addAll(areaBean.children);
                        Collections.sort(mAreaAdapter.getList(), new Comparator<AreaBean>() {
                            @Override
                            public int compare(AreaBean x, AreaBean y) {
                                // String.compareTo is case-sensitive, so English names that start
                                // with uppercase letters sort before lowercase ones.
                                return x.name_en.compareTo(y.name_en);
                            }
                        });
                        break;
                    }
                }
            } else {
                mAreaAdapter.getList().addAll(result.list);
            }
        }
        mAreaAdapter.notifyDataSetChanged();
        loadComplete();
    }

    private void loadComplete() {
        listview.refreshComplete();
        listview.loadMoreComplete();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (taskHelper != null) {
            taskHelper.cancelAll();
        }
    }

}
