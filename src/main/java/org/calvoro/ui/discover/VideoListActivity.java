/*
 * Shows a paged video list in a two-column staggered grid and opens a video's web page when an
 * item is tapped. createView builds the views and asks for page 0. Pull-to-refresh and load-more
 * both change pageNo and call getData, and the reply callback reads that same field to decide what
 * to do. On page 0 the adapter's list is replaced, and on later pages the new items are appended.
 * A failed reply moves pageNo back one page.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.VideoListTask;
import org.calvoro.DataTaskHelper.beans.ActionItemBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.StaggeredGridLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.ActionAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;

public class VideoListActivity extends BaseFragmentDialog {

    private int pageNo = 0;

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_base_list, null);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString(R.string.video_zone));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // Only id -1, which the back button sends, closes the fragment; other menu ids do nothing.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        list_action = (XRecyclerView) findViewById(R.id.listview);
        // Two columns that scroll vertically; the staggered layout lets cells of different heights
        // sit side by side.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        list_action.setLayoutManager(layoutManager);
        // Item animations are off, so the frequent notifyDataSetChanged calls redraw the list
        // without animating it.
        list_action.setItemAnimator(null);

        actionAdapter = new ActionAdapter(getParentContext(), null);
        actionAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int id) {
                super.callback(id);
                // The item id is put into the AppConfigs.OFFICIAL_VIDEO format string; for id 42
                // String.format fills in 42. The id is also passed as a string next to the
                // "share_video" tag.
                presentFragment(new NewWebActivity(String.format(AppConfigs.OFFICIAL_VIDEO, id), true, "share_video", "" + id));
            }
        });

        list_action.setAdapter(actionAdapter);
        list_action.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes the callback replace the list instead of appending to
                // it. A page still loading is dropped, so its reply does not replace the new list.
                taskHelper.cancelAll();
                pageNo = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page number moves forward before the request is sent; the failure branch in
                // getData moves it back.
                pageNo += 1;
                getData();
            }
        });
        // The loading indicator shown here is hidden by needHideProgress when the first reply
        // arrives.
        showLoading();
        getData();
        return fragmentView;
    }

    private XRecyclerView list_action;
    private ActionAdapter actionAdapter;

    /**
     * The callback reads pageNo when the reply arrives, not when the request was sent, so any
     * change to pageNo in between also changes whether the reply replaces or appends.
     */
    public void getData() {
        taskHelper.execute(new VideoListTask(pageNo),
                new ICallback<CommonListBean<CommonListBean<ActionItemBean>>>() {
                    @Override
                    public void onPostExecute(Object task, Code code, Exception exception, CommonListBean<CommonListBean<ActionItemBean>> response) {
                        switch (code) {
                            case SUCCESS:
                                if (response != null && response.success()) {
                                    // A null data object or item list becomes an empty one, so the
                                    // size and addAll calls below never get null.
                                    if (response.data == null) {
                                        response.data = new CommonListBean<>();
                                    }
                                    if (response.data.items == null) {
                                        response.data.items = new ArrayList<>();
                                    }
                                    // Page 0 makes the reply's list the adapter's own list, which
                                    // later pages then grow.
                                    if (pageNo == 0) {
                                        actionAdapter.setList(response.data.items);
                                        actionAdapter.notifyDataSetChanged();
                                    } else {
                                        // Later pages are appended in place to the list the
                                        // adapter already holds; the notify further down redraws
                                        // it.
                                        actionAdapter.getList().addAll(response.data.items);
                                    }
                                    // A page with fewer than 10 items passes true to
                                    // loadMoreComplete, and a page of 10 or more passes false. For
                                    // example, 7 items gives true and 10 items gives false.
                                    if (response.data.items.size() < 10) {
                                        list_action.loadMoreComplete(true);
                                    } else {
                                        list_action.loadMoreComplete(false);
                                    }
                                    actionAdapter.notifyDataSetChanged();
                                    // The refresh state is ended here on success, and again in the
                                    // failure branch.
                                    list_action.refreshComplete();
                                    break;
                                }
                                // An unsuccessful result counts as a failed request.
                            default:
                                // The failed page is asked for again by the next load-more.
                                if (pageNo > 0) {
                                    pageNo -= 1;
                                }
                                list_action.refreshComplete();
                                list_action.loadMoreComplete();
                                break;
                        }
                        // This runs after every reply, whatever its code.
                        needHideProgress();
                    }

                });
    }


}
