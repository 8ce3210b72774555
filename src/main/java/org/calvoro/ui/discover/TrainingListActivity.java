/*
 * Shows a paged list of trainings of one type in a dialog fragment, and opens
 * TrainingDetailActivity with a training's id when its item is tapped. createView sets up the
 * action bar and the XRecyclerView. Its loading listener resets page to 0 on refresh or increments
 * it on load-more, and then calls initData. initData requests TrainListTask(type, page); page 0
 * replaces the adapter's list and later pages append to it. The response also sets the action bar
 * title and decides whether more pages may follow.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.TrainListTask;
import org.calvoro.DataTaskHelper.beans.TrainListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.TrainingListAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class TrainingListActivity extends BaseFragmentDialog {
    private XRecyclerView list_ecology;
    private TrainingListAdapter ecologyAdapter;
    /**
     * Zero-based page shared by the listener and the callback; the callback reads it when the
     * response arrives, not when the request was sent.
     */
    private int page = 0;
    private int type;

    public TrainingListActivity(int type) {
        super();
        this.type = type;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_hot_group, null);
        actionBar.setTitle(LocaleController.getString(R.string.TrainingZone));
        actionBar.setBackgroundColor(Color.parseColor("#542E99"));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The adapter starts with a null list; the first successful page 0 response installs one
        // through setList.
        ecologyAdapter = new TrainingListAdapter(getParentActivity(), null);
        list_ecology = (XRecyclerView) fragmentView.findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_ecology.setLayoutManager(layoutManager);
        list_ecology.setItemAnimator(null);
        list_ecology.setAdapter(ecologyAdapter);
        list_ecology.setPullRefreshEnabled(true);
        list_ecology.setLoadingMoreEnabled(true);
        list_ecology.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 0, so its result replaces the whole list.
                page = 0;
                initData();
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page, and its items are appended to the current
                // list.
                page++;
                initData();
            }
        });
        ecologyAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int id) {
                super.callback(id);
                // The adapter reports the tapped training's id, which becomes the detail screen's
                // trainId.
                presentFragment(new TrainingDetailActivity(id));
            }
        });
        // The first page loads at once when the view is built, without the pull-to-refresh
        // gesture.
        initData();
        return fragmentView;
    }

    public void initData() {
        new TaskHelper().execute(new TrainListTask(type, page), new ICallback<TrainListBean>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, TrainListBean bean) {
                switch (code) {
                    case SUCCESS:
                        if (bean != null && bean.success()) {
                            // A null item list becomes an empty one, so the size check and addAll
                            // below still work and the page counts as short.
                            if (bean.data.items == null)
                                bean.data.items = new ArrayList<>();
                            if (page == 0) {
                                ecologyAdapter.setList(bean.data.items);
                                ecologyAdapter.notifyDataSetChanged();
                            } else {
                                // Pages after 0 add to the adapter's own list, which a successful
                                // page 0 must have installed first.
                                ecologyAdapter.getList().addAll(bean.data.items);
                            }
                            // true is passed when fewer than 10 items arrive; for example, 7 items
                            // pass true and 10 items pass false, which leaves load-more open.
                            if (bean.data.items.size() < 10) {
                                list_ecology.loadMoreComplete(true);
                            } else {
                                list_ecology.loadMoreComplete(false);
                            }
                            // The title from the response replaces the one set in createView.
                            actionBar.setTitle(bean.data.title);
                            ecologyAdapter.notifyDataSetChanged();
                            list_ecology.refreshComplete();
                            break;
                        }
                        // An unsuccessful result counts as a failed request.
                    default:
                        // For a failed request or an unsuccessful body both spinners are stopped,
                        // so the list stays usable for another attempt, which asks for the
                        // failed page again.
                        if (page > 0) {
                            page--;
                        }
                        list_ecology.refreshComplete();
                        list_ecology.loadMoreComplete();
                        break;
                }
            }
        });
    }
}
