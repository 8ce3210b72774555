/*
 * Shows a paged list of earnings records for one `state` value, optionally narrowed to a date
 * range picked through two text views. `createView` builds the list and wires pull-to-refresh and
 * load-more to `getDataList`. `getDataList` sends `pageNo`, the range read from the two views'
 * tags, and `state` to `UnionEarningsListTask`; its callback either replaces or extends the
 * adapter list. The date picker writes the chosen day into a view's text and a full timestamp into
 * its tag. Once both ends are set, it reloads from page zero, so `pageNo` and the two tags are the
 * state every request reads.
 */
package org.calvoro.ui.union;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.UnionEarningsListTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.UnionEarningsBean;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.UnionEarningsAdapter;
import org.calvoro.ui.Components.customdatepick.CustomDatePicker;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class IncomeDetailsActivity extends BaseFragmentDialog implements View.OnClickListener {

    private XRecyclerView listView;
    /**
     * Passed unchanged to every `UnionEarningsListTask`; `title` only prefixes the action bar
     * title.
     */
    private int state = 0;
    /**
     * Zero-based page index; zero tells the callback to replace the list rather than append to it.
     */
    private int pageNo = 0;
    private UnionEarningsAdapter adapter;
    private TextView begin_time;
    private TextView end_time;
    private String title;

    public IncomeDetailsActivity(int state, String title) {
        this.state = state;
        this.title = title;
    }

    public TaskHelper getTaskHelper() {
        return taskHelper;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_income_details, null);
        actionBar.setTitle(title+LocaleController.getString(R.string.Detail));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 is the back button set just above, so it closes this screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        listView = (XRecyclerView) findViewById(R.id.list_view0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setPullRefreshEnabled(true);
        listView.setLoadingMoreEnabled(true);
        listView.setItemAnimator(null);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to zero makes the callback clear the old rows before adding the fresh
                // first page.
                pageNo = 0;
                getDataList();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; the failure branch in the callback steps it
                // back.
                pageNo++;
                getDataList();
            }
        });
        adapter = new UnionEarningsAdapter(getParentActivity(), null);
        listView.setAdapter(adapter);
        begin_time = (TextView) findViewById(R.id.begin_time);
        end_time = (TextView) findViewById(R.id.end_time);
        begin_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        // The first load runs before any date is picked, so both tags are null and no range is
        // sent.
        getDataList();
        setTextViewRes(R.id.addRecord, R.string.Deposit);
        setTextViewRes(R.id.reduceRecord, R.string.Withdrawal);
        setTextViewRes(R.id.SelectionPeriod, R.string.SelectionPeriod);
        setTextViewRes(R.id.To, R.string.To);
        return fragmentView;
    }

    private void getDataList() {
        showLoading();
        String begins = null, ends = null;
        // The range is used only when both tags are set; a single picked end is ignored and both
        // bounds stay null.
        if (begin_time.getTag() != null && end_time.getTag() != null) {
            begins = begin_time.getTag().toString();
            ends = end_time.getTag().toString();
        }
        taskHelper.execute(new UnionEarningsListTask(pageNo, TimeUtils.strToMillis(begins),
                TimeUtils.strToMillis(ends), state), new ICallback<CommonListBean<List<UnionEarningsBean>>>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<List<UnionEarningsBean>> listCommonListBean) {
                listView.refreshComplete();
                listView.loadMoreComplete();
                needHideProgress();
                if (listCommonListBean != null && listCommonListBean.success()) {
                    if (pageNo == 0) {
                        adapter.setList(new ArrayList());
                    }
                    if (listCommonListBean.data != null) {
                        adapter.getList().addAll(listCommonListBean.data);
                    }
                    adapter.notifyDataSetChanged();
                    // Ten rows is the page size: a page of ten or more passes false, while a
                    // shorter, empty or missing page passes true and is treated as the last.
                    if (listCommonListBean.data != null && listCommonListBean.data.size() >= 10) {
                        listView.loadMoreComplete(false);
                    } else {
                        listView.loadMoreComplete(true);
                    }
                } else if (pageNo > 0) {
                    // A failed page is asked for again on the next load-more.
                    pageNo--;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.begin_time) {
            showDatePicker(begin_time);
        } else if (id == R.id.end_time) {
            showDatePicker(end_time);
        }
    }

    /**
     * Pads a month or day to two digits, for example "3" becomes "03"; null gives "00" and longer
     * strings are returned as they are.
     */
    private String getTenNum(String str) {
        if (str == null) {
            str = "00";
        } else if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    public void showDatePicker(final TextView txt_time) {
        String s = TimeUtils.getDate(System.currentTimeMillis());
        // The picker opens on the date already in the field, or on today when the field is empty.
        String currentTime = txt_time.getText().toString().length() == 0 ? s + " 00:00" :
                txt_time.getText().toString() + " 00:00";
        // The earliest selectable day is the same month and day ten years before today, at 00:00.
        String minDatetime = (Long.valueOf((TimeUtils.getYearFromStr(s))) - 10) + "";
        String m = TimeUtils.getMonthFromStr(s);
        String d = TimeUtils.getDayFromStr(s);
        minDatetime = minDatetime + "-" + getTenNum(m) + "-" + getTenNum(d) + " 00:00";
        String maxDatetime = s + " 23:59";
        // Each end limits the other: the end picker cannot go before the chosen begin, and the
        // begin picker cannot go past the chosen end, both read from the other view's tag.
        if (txt_time.getId() == R.id.end_time) {//end time
            if (begin_time.getText().toString().length() > 0) {
                minDatetime = begin_time.getTag().toString();
            }
        } else {//begin time
            if (end_time.getText().toString().length() > 0) {
                maxDatetime = end_time.getTag().toString();
            }
        }
        CustomDatePicker customDatePicker = new CustomDatePicker(getParentContext(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // Only the date part before the first space is kept.
                time = time.split(" ")[0];
                txt_time.setText(time);
                // The begin tag starts at 00:00:00 and the end tag stops at 23:59:59, so the end
                // day is included in full.
                if (txt_time.getId() == R.id.begin_time) {
                    txt_time.setTag(time + " 00:00:00");
                } else {
                    txt_time.setTag(time + " 23:59:59");
                }
                // Reloads from the first page only once both ends have a value.
                if (end_time.getText().toString().length() > 0 && begin_time.getText().toString().length() > 0) {
                    pageNo = 0;
                    getDataList();
                }
            }
        }, minDatetime, maxDatetime); // 日期格式：yyyy-MM-dd HH:mm
        customDatePicker.setTopTitle("");
        customDatePicker.setIsLoop(true); // 设置是否循环滚动
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.show(currentTime);
    }

}
