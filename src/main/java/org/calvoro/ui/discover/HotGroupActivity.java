/*
 * Lists groups from HotGroupTask ten per page, with pull-to-refresh, load-more and a search field
 * in the action bar. createView builds the action bar and search item, then calls findView, which
 * configures the list and starts a refresh. Every request goes through getListData. The isLoading
 * flag allows only one request at a time: getListData returns at once while it is set, the
 * listeners just close their indicators, and groupCallback clears it when the result arrives.
 * pageNo and searchStr are read when the task is built, and groupCallback uses pageNo to decide
 * between clearing and appending. onFragmentDestroy cancels any outstanding task.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.calvoro.DataTaskHelper.HotGroupTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.ActionBarMenu;
import org.calvoro.ui.ActionBar.ActionBarMenuItem;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.Adapters.HotGroupAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class HotGroupActivity extends BaseFragment {
    /**
     * Menu id of the search item in the action bar.
     */
    private final static int search_button = 0;

    private XRecyclerView listview;
    /**
     * Zero-based page index. 0 makes the callback clear the list before adding rows.
     */
    private int pageNo = 0;
    /**
     * Text of the last submitted search. It is sent with every page request and changes only in
     * onSearchPressed.
     */
    private String searchStr = "";

    /**
     * Created on the first request and reused after that, so cancelAll reaches the tasks started
     * through it.
     */
    private TaskHelper taskHelper;
    /**
     * True from the start of a request until groupCallback has handled its result.
     */
    private boolean isLoading = false;

    HotGroupAdapter mHotGroupAdapter;

    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_hot_group, null);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("hotGroup", R.string.hotGroup));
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
        ActionBarMenu menu = actionBar.createMenu();
        // Only onSearchPressed starts a query. Expanding, collapsing or typing in the field does
        // not.
        ActionBarMenuItem item = menu.addItem(search_button, R.drawable.ic_ab_search).setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchExpand() {

            }

            @Override
            public void onSearchCollapse() {

            }

            @Override
            public void onTextChanged(EditText editText) {

            }

            @Override
            public void onSearchPressed(EditText editText) {
                // A new search starts again at page 0 so its results replace the list. searchStr
                // is kept and reused for later pages. A page still loading for the old text is
                // dropped, so its rows do not replace the results.
                searchStr = editText.getText().toString();
                pageNo = 0;
                if (isLoading) {
                    taskHelper.cancelAll();
                    isLoading = false;
                }
                getListData();
            }

        });
        item.getSearchField().setHint(LocaleController.getString("Search", R.string.Search));

        // findView does nothing while fragmentView is null, so it must run after the inflate
        // above.
        findView();

        return fragmentView;
    }

    //find view
    private void findView() {
        if (fragmentView != null) {
            listview = (XRecyclerView) fragmentView.findViewById(R.id.listview);
            LinearLayoutManager manager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
            listview.setLayoutManager(manager);
            listview.setPullRefreshEnabled(true);
            listview.setLoadingMoreEnabled(true);
            listview.setItemAnimator(null);
            mHotGroupAdapter = new HotGroupAdapter(this, null);
            listview.setAdapter(mHotGroupAdapter);
            listview.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // A refresh during a request only closes the indicator. pageNo is left as it
                    // is and no second request starts.
                    if (!isLoading) {
                        pageNo = 0;
                        getListData();
                    } else {
                        loadComplete();
                    }
                }

                @Override
                public void onLoadMore() {

                    // A load-more during a request does not advance pageNo, so no page is skipped.
                    if (!isLoading) {
                        pageNo++;
                        getListData();
                    } else {
                        loadComplete();
                    }

                }
            });
            // Called after the loading listener is set, so a refresh started here can reach it. No
            // other code in this class loads the first page.
            listview.startRefresh();

        }
    }

    /**
     * The flag is set before the task starts and cleared only in groupCallback. The page size of
     * 10 matches the full-page check there.
     */
    private synchronized void getListData() {
        if (isLoading) return;
        isLoading = true;
        if (taskHelper == null) {
            taskHelper = new TaskHelper<>();
        }
        taskHelper.execute(new HotGroupTask(pageNo, 10, searchStr), groupCallback);
    }

    private ICallback<ResultBean> groupCallback = new ICallback<ResultBean>() {
        @Override
        public void onPostExecute(Object target, Code code, Exception exception, ResultBean bean) {
            // Both indicators close first, for every result code.
            loadComplete();
            switch (code) {
                case SUCCESS:
                    if (bean != null && bean.success()) {
                        // Page 0 clears the old rows, so a refresh or a new search replaces the
                        // list instead of extending it.
                        if (pageNo == 0) {
                            mHotGroupAdapter.getList().clear();
                        }
                        if (bean.groupList != null) {
                            mHotGroupAdapter.getList().addAll(bean.groupList);
                        }
                        mHotGroupAdapter.notifyDataSetChanged();
                        // Exactly 10 rows means another page may follow. Fewer rows, for example
                        // 7, or no list at all marks the end and stops load-more.
                        if (bean.groupList != null && bean.groupList.size() == 10) {
                            listview.loadMoreComplete(false);
                        } else {
                            listview.loadMoreComplete(true);
                        }
                        break;
                    }
                    // An unsuccessful result counts as a failed request.
                default:
                    // The failed page is asked for again by the next load-more.
                    if (pageNo > 0) {
                        pageNo--;
                    }
                    break;
            }
            // Cleared only after pageNo has its final value, so the next getListData builds its
            // task from the corrected page.
            isLoading = false;
        }
    };

    //load complete
    private void loadComplete() {
        listview.refreshComplete();
        listview.loadMoreComplete();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // taskHelper is null if no request was ever made, so there is nothing to cancel.
        if (taskHelper != null) {
            taskHelper.cancelAll();
        }
    }

}
