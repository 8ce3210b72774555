/*
 * Shows one coin's records in three paged lists: all records, deposits (state 0) and withdrawals
 * (state 1). Only one list is visible at a time. The state field and one shared pageNo decide
 * which task getDataList sends and which list and adapter receive the reply, so state must be set
 * before any fetch. Tapping a tab restyles the tabs, sets state, shows that tab's list and starts
 * its refresh, which reloads from page 0. The two date fields keep the chosen range in their view
 * tags. Once both are set, picking a date reloads the current list from page 0 filtered by that
 * range.
 */
package org.calvoro.ui.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.calvoro.DataTaskHelper.AssetsAllTask;
import org.calvoro.DataTaskHelper.RechargeListTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.AssetsAllBean;
import org.calvoro.DataTaskHelper.beans.AssetsBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.AssertsAddAdapter;
import org.calvoro.ui.Adapters.AssertsAllAdapter;
import org.calvoro.ui.Components.customdatepick.CustomDatePicker;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class AssetsDetailsActivity extends BaseFragmentDialog implements View.OnClickListener {

    private String coin;
    /**
     * -1 all, 0 deposit, 1 withdrawal
     */
    private int state = -1;
    private TextView txt_state_all;

    private TextView txtAddRecord;
    private TextView txtReduceRecord;
    /*begin time*/
    private TextView begin_time;
    /*endtime*/
    private TextView end_time;
    private XRecyclerView list_view;
    /**
     * Zero-based page counter shared by all three lists. Refresh resets it, load-more raises it,
     * and a failed reply lowers it again.
     */
    private int pageNo = 0;
    /**
     * list_view and adapter hold all records, listView0 and addAdapter0 hold deposits, and
     * listView1 and addAdapter1 hold withdrawals; the int passed to each AssertsAddAdapter matches
     * its state.
     */
    private AssertsAllAdapter adapter;
    private XRecyclerView listView0;
    private XRecyclerView listView1;
    private AssertsAddAdapter addAdapter0;
    private AssertsAddAdapter addAdapter1;

    /**
     * Exposes the inherited taskHelper; every request in getDataList is sent through it.
     */
    public TaskHelper getTaskHelper() {
        return taskHelper;
    }


    /**
     * The state given here picks the first tab opened in createView and the first list fetched.
     */
    public AssetsDetailsActivity(int state, String coin) {
        this.state = state;
        this.coin = coin;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_asssets_details, null);
        actionBar.setTitle(LocaleController.getString(R.string.Details));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        list_view = (XRecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager manager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_view.setLayoutManager(manager);
        list_view.setPullRefreshEnabled(true);
        list_view.setLoadingMoreEnabled(true);
        // With no item animator, each notifyDataSetChanged redraws the rows without item
        // animations.
        list_view.setItemAnimator(null);
        adapter = new AssertsAllAdapter(getParentContext(), coin);
        list_view.setAdapter(adapter);
        // All three lists share this refresh and load-more logic: refresh sets pageNo to 0, and
        // load-more asks for the next page. The reply is routed by state, not by which list fired.
        list_view.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo = 0;
                getDataList();
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                getDataList();
            }
        });

        listView0 = (XRecyclerView) findViewById(R.id.list_view0);
        listView1 = (XRecyclerView) findViewById(R.id.list_view1);
        LinearLayoutManager listView0Manager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        listView0.setLayoutManager(listView0Manager);
        listView0.setPullRefreshEnabled(true);
        listView0.setLoadingMoreEnabled(true);
        listView0.setItemAnimator(null);
        listView0.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo = 0;
                getDataList();
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                getDataList();
            }
        });
        addAdapter0 = new AssertsAddAdapter(getParentActivity(), 0, coin);
        listView0.setAdapter(addAdapter0);

        LinearLayoutManager listView1Manager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        listView1.setLayoutManager(listView1Manager);
        listView1.setPullRefreshEnabled(true);
        listView1.setLoadingMoreEnabled(true);
        listView1.setItemAnimator(null);
        listView1.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo = 0;
                getDataList();
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                getDataList();
            }
        });
        addAdapter1 = new AssertsAddAdapter(getParentActivity(), 1, coin);
        listView1.setAdapter(addAdapter1);
        addAdapter1.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object obj) {
                super.callback(obj);
            }
        });
        txtAddRecord = (TextView) findViewById(R.id.addRecord);
        txtReduceRecord = (TextView) findViewById(R.id.reduceRecord);
        txt_state_all = (TextView) findViewById(R.id.txt_state_all);
        findViewById(R.id.addRecord).setOnClickListener(this);
        findViewById(R.id.reduceRecord).setOnClickListener(this);
        findViewById(R.id.txt_state_all).setOnClickListener(this);
        begin_time = (TextView) findViewById(R.id.begin_time);
        end_time = (TextView) findViewById(R.id.end_time);
        begin_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        // Each state fetches its first page once: 0 and 1 through their tab, the rest directly.
        if (state == 0) {
            onClick(findViewById(R.id.addRecord));
        } else if (state == 1) {
            onClick(findViewById(R.id.reduceRecord));
        } else {
            getDataList();
        }
        setTextViewRes(R.id.addRecord, R.string.Deposit);
        setTextViewRes(R.id.reduceRecord, R.string.Withdrawal);
        setTextViewRes(R.id.SelectionPeriod, R.string.SelectionPeriod);
        setTextViewRes(R.id.To, R.string.To);
        setTextViewRes(R.id.txt_state_all, R.string.SuggestStickersAll);
        return fragmentView;
    }

    /**
     * Sends the request for the current state and pageNo, then merges the reply into the matching
     * adapter. The loading shown here is hidden in every callback, on success and failure alike.
     * The date range is sent only when both date views have a tag; with one or none, both bounds
     * are null.
     */
    private void getDataList() {
        showLoading();
        String beginTime = null, endTime = null;
        if (begin_time.getTag() != null && end_time.getTag() != null) {
            beginTime = begin_time.getTag().toString();
            endTime = end_time.getTag().toString();
        }
        // Routing: -1 sends AssetsAllTask to the all-records list, 0 sends RechargeListTask to the
        // deposit list, and any other value takes the last branch.
        if (state == -1) {
            getTaskHelper().execute(new AssetsAllTask(coin, pageNo, beginTime, endTime), new ICallback<CommonListBean<AssetsAllBean>>() {
                @Override
                public void onPostExecute(Object callBackBean, Code result, Exception error, CommonListBean<AssetsAllBean> httpBean) {
                    super.onPostExecute(callBackBean, result, error, httpBean);

                    if (httpBean != null && httpBean.success()) {
                        // A null items list is replaced with an empty one, so the size check and
                        // addAll below do not meet null.
                        if (httpBean.items == null) {
                            httpBean.items = new ArrayList<>();
                        }
                        // On page 0 the old rows are dropped before the new ones are added; later
                        // pages are appended.
                        if (pageNo == 0) {
                            adapter.setList(new ArrayList<>());
                        }
                        // Ten rows is the threshold: a page with 10 or more calls
                        // loadMoreComplete(false), and a shorter page calls
                        // loadMoreComplete(true). For example, 7 rows or an empty page pass true.
                        if (httpBean.items != null && httpBean.items.size() >= 10) {
                            list_view.loadMoreComplete(false);
                        } else {
                            list_view.loadMoreComplete(true);
                        }
                        adapter.getList().addAll(httpBean.items);
                        adapter.notifyDataSetChanged();
                        list_view.refreshComplete();
                    } else {
                        // On failure the current rows stay and both the refresh and load-more
                        // indicators are stopped; a failed page is asked for again on the next
                        // load-more.
                        if (pageNo > 0) {
                            pageNo--;
                        }
                        list_view.loadMoreComplete();
                        list_view.refreshComplete();
                    }
                    // Runs after both outcomes, hiding the loading that getDataList started.
                    needHideProgress();
                }
            });
        } else if (state == 0) {
            // Deposits pass state 0 to RechargeListTask along with the same page and date bounds.
            getTaskHelper().execute(new RechargeListTask(coin, state, pageNo, beginTime, endTime), new ICallback<CommonListBean<AssetsBean>>() {
                @Override
                public void onPostExecute(Object callBackBean, Code result, Exception error, CommonListBean<AssetsBean> httpBean) {
                    super.onPostExecute(callBackBean, result, error, httpBean);

                    if (httpBean != null && httpBean.success()) {
                        if (httpBean.items == null) {
                            httpBean.items = new ArrayList<>();
                        }
                        if (pageNo == 0) {
                            addAdapter0.setList(new ArrayList<>());
                        }
                        if (httpBean.items != null && httpBean.items.size() >= 10) {
                            listView0.loadMoreComplete(false);
                        } else {
                            listView0.loadMoreComplete(true);
                        }
                        addAdapter0.getList().addAll(httpBean.items);
                        addAdapter0.notifyDataSetChanged();
                        listView0.refreshComplete();
                    } else {
                        // Same rollback as the all-records branch, but on the deposit list.
                        if (pageNo > 0) {
                            pageNo--;
                        }
                        listView0.loadMoreComplete();
                        listView0.refreshComplete();
                    }
                    needHideProgress();
                }
            });
        } else {
            // Handles every state other than -1 and 0, passes that state to RechargeListTask, and
            // fills listView1 and addAdapter1.
            getTaskHelper().execute(new RechargeListTask(coin, state, pageNo, beginTime, endTime), new ICallback<CommonListBean<AssetsBean>>() {
                @Override
                public void onPostExecute(Object callBackBean, Code result, Exception error, CommonListBean<AssetsBean> httpBean) {
                    super.onPostExecute(callBackBean, result, error, httpBean);

                    if (httpBean != null && httpBean.success()) {
                        if (httpBean.items == null) {
                            httpBean.items = new ArrayList<>();
                        }
                        if (pageNo == 0) {
                            addAdapter1.setList(new ArrayList<>());
                        }
                        if (httpBean.items != null && httpBean.items.size() >= 10) {
                            listView1.loadMoreComplete(false);
                        } else {
                            listView1.loadMoreComplete(true);
                        }
                        addAdapter1.getList().addAll(httpBean.items);
                        addAdapter1.notifyDataSetChanged();
                        listView1.refreshComplete();
                    } else {
                        // Same rollback on the withdrawal list.
                        if (pageNo > 0) {
                            pageNo--;
                        }
                        listView1.loadMoreComplete();
                        listView1.refreshComplete();
                    }
                    needHideProgress();
                }
            });
        }
    }

    /**
     * Tab views and date fields share this handler. Each tab case restyles all three tabs, hides
     * the other two lists, shows its own list and starts its refresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRecord:
                txt_state_all.setBackground(null);
                txt_state_all.setTextColor(Color.rgb(51, 51, 51));
                txtAddRecord.setBackgroundColor(Color.rgb(0, 129, 255));
                txtAddRecord.setTextColor(Color.rgb(255, 255, 255));
                txtReduceRecord.setBackground(null);
                txtReduceRecord.setTextColor(Color.rgb(51, 51, 51));
                // State is set before startRefresh so the refresh's getDataList sends the deposit
                // task and fills listView0.
                state = 0;
                list_view.setVisibility(View.GONE);
                listView1.setVisibility(View.GONE);
                listView0.setVisibility(View.VISIBLE);
                listView0.startRefresh();
                break;
            case R.id.begin_time:
                showDatePicker(begin_time);
                break;
            case R.id.end_time:
                showDatePicker(end_time);
                break;
            case R.id.reduceRecord:
                txt_state_all.setBackground(null);
                txt_state_all.setTextColor(Color.rgb(51, 51, 51));
                txtAddRecord.setBackgroundResource(R.drawable.bg_border_gray);
                txtAddRecord.setTextColor(Color.rgb(51, 51, 51));
                txtReduceRecord.setBackgroundResource(R.drawable.bg_blue_right);
                txtReduceRecord.setTextColor(Color.rgb(255, 255, 255));
                // Set before the refresh so that getDataList routes to the withdrawal branch.
                state = 1;
                listView0.setVisibility(View.GONE);
                list_view.setVisibility(View.GONE);
                listView1.setVisibility(View.VISIBLE);
                listView1.startRefresh();
                break;
            case R.id.txt_state_all:
                txt_state_all.setBackgroundResource(R.drawable.bg_blue_left);
                txt_state_all.setTextColor(Color.rgb(255, 255, 255));
                txtAddRecord.setBackgroundResource(R.drawable.bg_border_gray);
                txtAddRecord.setTextColor(Color.rgb(51, 51, 51));
                txtReduceRecord.setBackground(null);
                txtReduceRecord.setTextColor(Color.rgb(51, 51, 51));
                // Set before the refresh so that getDataList sends AssetsAllTask to list_view.
                state = -1;
                list_view.setVisibility(View.VISIBLE);
                listView1.setVisibility(View.GONE);
                listView0.setVisibility(View.GONE);
                list_view.startRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Pads a date part to two digits: "3" becomes "03", while "12" and longer strings are
     * unchanged. Null becomes "00".
     */
    private String getTenNum(String num) {
        String result = num;
        if (result == null) {
            result = "00";
        } else {
            if (result.length() == 1) {
                result = "0" + result;
            }
        }
        return result;
    }

    /**
     * Opens a date picker for one of the two date fields, bounded so the range stays ordered, and
     * writes the chosen day back into that field. The picker opens at the shown date, or at today
     * when the field is empty, always at 00:00. The lower bound defaults to ten years before today
     * and the upper bound to the end of today.
     */
    public void showDatePicker(final TextView txt_time) {
        String now = TimeUtils.getDate(System.currentTimeMillis());
        String currentTime = txt_time.getText().toString().length() == 0 ? (now + " 00:00") : (txt_time.getText().toString() + " 00:00");
        // earliest selectable date is ten years before today
        String minTime = "" + (Long.valueOf(TimeUtils.getYearFromStr(now)) - 10l);
        String month = TimeUtils.getMonthFromStr(now);
        String day = TimeUtils.getDayFromStr(now);
        minTime = minTime + "-" + getTenNum(month) + "-" + getTenNum(day) + " 00:00";
        String maxTime = now + " 23:59";
        // The end picker cannot go below the begin date's tag, and the begin picker cannot go
        // above the end date's tag. Each bound applies only once the other field shows text.
        if (txt_time.getId() == R.id.end_time) {
            if (begin_time.getText().toString().length() > 0) {
                minTime = begin_time.getTag().toString();
            }
        } else {
            if (end_time.getText().toString().length() > 0) {
                maxTime = end_time.getTag().toString();
            }
        }

        CustomDatePicker customDatePicker = new CustomDatePicker(getParentContext(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Only the part before the first space is kept and shown. The tag gets the start
                // of the day for the begin field and the end of the day for the end field, so the
                // range covers both whole days.
                String[] starts = time.split(" ");
                String res = starts[0];
                txt_time.setText(res);
                if (txt_time.getId() == R.id.begin_time) {
                    txt_time.setTag(res + " 00:00:00");
                } else {
                    txt_time.setTag(res + " 23:59:59");
                }
                // A fetch runs only when both fields have text, and always from page 0, so the
                // current list's rows are replaced rather than appended.
                if (end_time.getText().toString().length() > 0 && begin_time.getText().toString().length() > 0) {
                    pageNo = 0;
                    getDataList();
                }
            }
        }, minTime, maxTime);
        customDatePicker.setTopTitle("");
        customDatePicker.setIsLoop(true);
        customDatePicker.showSpecificTime(false);
        // Opens the picker positioned at currentTime, within the minTime and maxTime given to the
        // constructor.
        customDatePicker.show(currentTime);
    }
}
