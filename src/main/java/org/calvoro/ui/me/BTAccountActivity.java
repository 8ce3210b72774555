/*
 * Shows an account screen made of a header view above a paged record list. The header holds the
 * balance with a show/hide toggle, the payment password status, a month picker, an
 * all/income/expense filter and a scan entry. createView inflates the layout once and calls init,
 * which starts separate background requests for the balance, the password status and the first
 * page of records, all through the shared taskHelper. The filter state, the month text in txt_time
 * and pageNo together make up each list request, and getListData drops answers whose filter or
 * month no longer match the header. Scanning sends a link to a server task and reports the outcome
 * by toast, or opens the link in a browser.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.BtBalanceTask;
import org.calvoro.DataTaskHelper.BtPassWordTask;
import org.calvoro.DataTaskHelper.BtOrderTask;
import org.calvoro.DataTaskHelper.ScanBuTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BTRecordBean;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.beans.UserProfileBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.NumberUtils;
import org.calvoro.common.SharedPreferencesHelper;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.StaggeredGridLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.BTAccountAdapter;
import org.calvoro.ui.Components.LoadingTextView;
import org.calvoro.ui.Components.customdatepick.CustomDatePicker;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.zxing.QRCodeAndPhoto;

/**
 * A fragment dialog that is also the click listener for every tappable header view, and onClick
 * picks the action by view id.
 */
public class BTAccountActivity extends BaseFragmentDialog implements View.OnClickListener {

    private LoadingTextView txt_bt_balance;
    private ImageView icon_num_state;
    private ImageView avatarImage;
    private TextView nameTextView;
    private TextView txt_time;
    private TextView txt_state_all;
    private TextView txt_state_income;
    private TextView txt_state_expense;
    private XRecyclerView listView;
    private TextView Payment_password;
    private BTAccountAdapter adapter;
    private LoadingTextView txt_state_password;

    /**
     * Backing list handed to the adapter in init. It is changed in place and then
     * notifyDataSetChanged is called, so it must stay the same instance.
     */
    private List<BTRecordBean> listBean = new ArrayList<>();


    /**
     * 0 shows the balance and 1 masks it as "****". The value is mirrored in the global settings
     * under "numHide", so the choice lasts beyond this screen.
     */
    private int numHide = 0;
    /**
     * Zero-based page of the record list. It is reset to 0 whenever the filter or month changes,
     * so the next answer replaces the list instead of adding to it.
     */
    private int pageNo;

    /**
     * Stays null until the balance request succeeds, and the show/hide toggle does nothing while
     * it is null.
     */
    private BigDecimal balance;
    /**
     * Holds the status text from the password request. Only the exact string "true" counts as a
     * password already set.
     */
    private String btPassWord;
    /**
     * Record filter sent with each list request: 0 for all, 1 for income and 2 for expense, as set
     * by the three filter tabs in onClick.
     */
    private int state = 0;
    private View headView;

    @Override
    public View createView(Context context) {
        // The view is built only on the first call, and later calls return the same view, so init
        // and its requests run once per fragment view.
        if (fragmentView == null){
            fragmentView = View.inflate(getParentActivity(), R.layout.activity_bt_account,null);
            actionBar.setTitle(LocaleController.getString("bu_account", R.string.bu_account));
            actionBar.setActionModeTopColor(Color.parseColor("#283786"));
            actionBar.setActionModeColor(Color.parseColor("#283786"));
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            listView = ((XRecyclerView) fragmentView.findViewById(R.id.list_view));
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            // Pull-to-refresh is off, so the list only grows by loading more pages at the bottom.
            listView.setPullRefreshEnabled(false);
            listView.setLoadingMoreEnabled(true);
            listView.setItemAnimator(null);
            // The header scrolls with the records. getHeadView must run here because it fills the
            // header fields that init reads next.
            listView.addHeaderView(getHeadView());

            setTextViewRes(headView, R.id.Payment_password,R.string.Payment_password);
            setTextViewRes(headView, R.id.BT_balance,R.string.BT_balance);
            init();

        }
        return fragmentView;
    }

    /**
     * Inflates the header once, stores its views in the fields, sends each tappable view to
     * onClick and sets the first labels. The password label reads "not set up" until the status
     * request answers.
     */
    private View getHeadView() {
        if (headView == null) {
            headView = View.inflate(getParentActivity(), R.layout.activity_bt_account_head, null);
            txt_bt_balance = headView.findViewById(R.id.txt_bt_balance);
            txt_state_password = headView.findViewById(R.id.txt_state_password);
            icon_num_state = headView.findViewById(R.id.icon_num_state);
            avatarImage = headView.findViewById(R.id.avatarImage);
            nameTextView = headView.findViewById(R.id.nameTextView);
            txt_time = headView.findViewById(R.id.txt_time);
            txt_state_all = headView.findViewById(R.id.txt_state_all);
            txt_state_income = headView.findViewById(R.id.txt_state_income);
            txt_state_expense = headView.findViewById(R.id.txt_state_expense);
            Payment_password = headView.findViewById(R.id.Payment_password);

            icon_num_state.setOnClickListener(this);
            headView.findViewById(R.id.line_pay_password).setOnClickListener(this);
            txt_state_password.setOnClickListener(this);
            txt_time.setOnClickListener(this);
            txt_state_all.setOnClickListener(this);
            txt_state_income.setOnClickListener(this);
            txt_state_expense.setOnClickListener(this);
            headView.findViewById(R.id.scan_tips).setOnClickListener(this);

            setTextViewRes(Payment_password, R.string.Payment_password);
            setTextViewRes(txt_state_password, R.string.not_setup);
            setTextViewRes(headView, R.id.txt_time_notice, R.string.SelectPeriod);
            setTextViewRes(txt_state_all, R.string.SuggestStickersAll);
            setTextViewRes(txt_state_income, R.string.Income);
            setTextViewRes(txt_state_expense,R.string.Expense);
            setTextViewRes(headView, R.id.DailyScan,R.string.DailyScan);
        }
        return headView;
    }

    private void init() {
        // Creates the helper that runs the balance, password, list and scan requests below.
        taskHelper = new TaskHelper();
        adapter = new BTAccountAdapter(getParentActivity(), listBean);
        listView.setAdapter(adapter);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo = 0;
                listView.setPullRefreshEnabled(false);
                listView.setLoadingMoreEnabled(true);
                getListData();
            }

            @Override
            public void onLoadMore() {
                // The next page number is taken before the request is made, and given back if
                // the request fails.
                pageNo++;
                getListData();
            }
        });

        // Restores the saved show/hide choice before the balance arrives, so the icon is right
        // while the balance is still loading.
        numHide = MessagesController.getGlobalMainSettings().getInt("numHide", 0);
        if (numHide == 1) {
            icon_num_state.setImageResource(R.drawable.icon_num_hide);
        } else {
            icon_num_state.setImageResource(R.drawable.icon_num_show);
        }
        txt_bt_balance.setLoadingVisible();
        txt_state_password.setLoadingVisible();
        // On a failed or empty answer, the balance keeps its loading indicator and balance stays
        // null.
        taskHelper.execute(new BtBalanceTask(myPhone), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object taskId, Code result, Exception exception, BtResultBean resultBean) {
                if (resultBean != null && resultBean.success()) {
                    balance = resultBean.balance;
                    txt_bt_balance.setLoading(false);
                    txt_bt_balance.setText(numHide == 1 ? "****" : NumberUtils.getThousandSplit(balance));
                }
            }
        });
        // As with the balance, a failed answer leaves the password label loading, and that also
        // blocks both password taps in onClick.
        taskHelper.execute(new BtPassWordTask(myPhone), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object taskId, Code result, Exception exception, BtResultBean resultBean) {
                if (resultBean != null && resultBean.success()) {
                    btPassWord = resultBean.msg;
                    txt_state_password.setLoading(false);
                    initBtPassword();
                }
            }
        });
        String date = TimeUtils.getDate(System.currentTimeMillis());
        String year = TimeUtils.getYearFromStr(date);
        String month = TimeUtils.getMonthFromStr(date);
        // Pads a one-digit month so the label reads YYYY-MM; for example, month 3 becomes 03.
        // getListData and the date picker both append to this text and depend on that form.
        if (month.length() == 1) {
            month = "0" + month;
        }
        txt_time.setText(year + "-" + month);
        pageNo = 0;
        getListData();
    }

    /**
     * Styles the password label dark when the status is "true", and grey with the "not set up"
     * text otherwise.
     */
    private void initBtPassword() {
        if ("true".equals(btPassWord)) {
            setTextViewRes(txt_state_password, R.string.Setup_completed);
            txt_state_password.setTextColor(Color.rgb(51, 51, 51));
            Payment_password.setTextColor(Color.rgb(51, 51, 51));
        } else {
            setTextViewRes(txt_state_password, R.string.not_setup);
            txt_state_password.setTextColor(Color.rgb(153, 153, 153));
            Payment_password.setTextColor(Color.rgb(153, 153, 153));
        }
    }

    /**
     * Sends one page request for the current filter, page and month. The month label plus "-01
     * 00:00:00" is turned into milliseconds, so a label YYYY-MM asks for records from the first of
     * that month.
     */
    private void getListData() {
        needShowProgress();
        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }
        // Filter and month are captured when the request is made, so the callback can tell whether
        // the user switched either one while the request was running.
        final int requestState = state;
        final String requestMonth = txt_time.getText().toString();
        taskHelper.execute(new BtOrderTask(myPhone, state, pageNo,
                TimeUtils.strToMillis(requestMonth + "-01 00:00:00")), new ICallback<BtAccountResult>() {
            @Override
            public void onPostExecute(Object user, Code code, Exception e, BtAccountResult btAccountResult) {

                listView.refreshComplete();
                needHideProgress();
                // An answer for a filter or month no longer shown is dropped; the request for the
                // current one fills the list.
                if (requestState != state || !requestMonth.equals(txt_time.getText().toString())) {
                    return;
                }
                if (btAccountResult != null && btAccountResult.success()) {
                    // Page 0 replaces the list, and later pages are appended to it.
                    if (pageNo == 0) {
                        listBean.clear();
                    }
                    if (btAccountResult.list != null) {
                        listBean.addAll(btAccountResult.list);
                    }
                    adapter.notifyDataSetChanged();
                    // A page with ten or more records passes false to loadMoreComplete, and a
                    // shorter or missing page passes true.
                    if (btAccountResult.list != null && btAccountResult.list.size() >= 10) {
                        listView.loadMoreComplete(false);
                    } else {
                        listView.loadMoreComplete(true);
                    }
                } else {
                    // On failure, the list keeps what it had and only the load-more state ends.
                    // A failed later page is asked for again on the next load more.
                    if (pageNo > 0) {
                        pageNo--;
                    }
                    listView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_num_state:
                // Ignored until a balance has loaded, so the masked text never replaces the
                // loading indicator.
                if (!txt_bt_balance.isLoading() && balance != null) {
                    // Flips 0 to 1 and 1 to 0. commit writes the setting synchronously before the
                    // display changes.
                    numHide++;
                    numHide = numHide % 2;
                    MessagesController.getGlobalMainSettings().edit().putInt("numHide", numHide).commit();
                    if (numHide == 1) {
                        icon_num_state.setImageResource(R.drawable.icon_num_hide);
                        txt_bt_balance.setText("****");
                    } else {
                        icon_num_state.setImageResource(R.drawable.icon_num_show);
                        txt_bt_balance.setText(NumberUtils.getThousandSplit(balance));
                    }
                }
                break;
            case R.id.line_pay_password:
                if (!txt_state_password.isLoading()) {
                    // The password screen is told whether a password exists. Its callback marks
                    // the status as set, restyles the label and confirms by toast, without asking
                    // the server again.
                    presentFragment(new BTPasswordActivity("true".equals(btPassWord), new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            btPassWord = "true";
                            initBtPassword();
                            toast(R.string.YourPasswordSuccess);
                        }
                    }));
                }
                break;
            case R.id.txt_state_password:
                if (!txt_state_password.isLoading()) {
                    // Same action as the password row, so tapping the status label opens the same
                    // screen.
                    presentFragment(new BTPasswordActivity("true".equals(btPassWord), new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            btPassWord = "true";
                            initBtPassword();
                            toast(R.string.YourPasswordSuccess);
                        }
                    }));
                }
                break;
            case R.id.txt_time:
                showDatePicker();
                break;
            case R.id.txt_state_all:
                txt_state_all.setBackgroundResource(R.drawable.bg_blue_left);
                txt_state_all.setTextColor(Color.rgb(255, 255, 255));
                txt_state_income.setBackgroundResource(R.drawable.bg_border_gray);
                txt_state_income.setTextColor(Color.rgb(51, 51, 51));
                txt_state_expense.setBackground(null);
                txt_state_expense.setTextColor(Color.rgb(51, 51, 51));
                // Each filter tab restyles all three tabs, sets state and restarts from page 0, so
                // the answer replaces the current list.
                state = 0;
                pageNo = 0;
                getListData();
                break;
            case R.id.txt_state_income:
                txt_state_all.setBackground(null);
                txt_state_all.setTextColor(Color.rgb(51, 51, 51));
                txt_state_income.setBackgroundColor(Color.rgb(0, 129, 255));
                txt_state_income.setTextColor(Color.rgb(255, 255, 255));
                txt_state_expense.setBackground(null);
                txt_state_expense.setTextColor(Color.rgb(51, 51, 51));
                state = 1;
                pageNo = 0;
                getListData();
                break;
            case R.id.txt_state_expense:
                txt_state_all.setBackground(null);
                txt_state_all.setTextColor(Color.rgb(51, 51, 51));
                txt_state_income.setBackgroundResource(R.drawable.bg_border_gray);
                txt_state_income.setTextColor(Color.rgb(51, 51, 51));
                txt_state_expense.setBackgroundResource(R.drawable.bg_blue_right);
                txt_state_expense.setTextColor(Color.rgb(255, 255, 255));
                state = 2;
                pageNo = 0;
                getListData();
                break;
            case R.id.scan_tips:

                // Records the scan tap as a behaviour event. The null callback means its result is
                // not used.
                new TaskHelper().execute(new BehaviorTask("Bt账户","qrcode_scan_click",""),null);

                presentFragment(new QRCodeAndPhoto(new AbstractCallback() {
                    @Override
                    public void callback(Object obj) {
                        super.callback(obj);
                        // The scan screen delivers an Intent whose "result" extra carries the
                        // decoded text.
                        Intent data = (Intent) obj;
                        String result = data.getStringExtra("result");
                        // Only text starting with "http" goes to the server. Anything else,
                        // including a null result, is shown in a toast as it is.
                        if (result != null && result.startsWith("http")) {
                            showLoading();
                            taskHelper.execute(new ScanBuTask(result), new ICallback<ResultBean2<String>>() {

                                @Override
                                public void onPostExecute(Object o, Code code, Exception e, ResultBean2<String> resultBean) {
                                    super.onPostExecute(o, code, e, resultBean);
                                    // The loading dialog closes after a 250 ms delay, and then the
                                    // answer picks one toast. Success shows the amount from data
                                    // followed by " BT", code 1 shows the server message, and
                                    // codes 2014 and 2015 show fixed strings.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissCurrentDialog();
                                            if (resultBean!=null&&resultBean.success()){
                                                toast(getParentActivity().getResources().getString(R.string.Getting)+resultBean.data+" BT");
                                            }else if(resultBean!=null&&resultBean.code==1){
                                                toast(resultBean.msg);
                                            }else if(resultBean!=null&&resultBean.code==2014){
                                                toast(R.string.ParseFailed);
                                            }else if(resultBean!=null&&resultBean.code==2015){
                                                toast(R.string.NoGetting);
                                            }else{
                                                // Any other answer, including no answer at all,
                                                // opens the scanned link in the browser.
                                                Browser.openUrl(getParentActivity(),result);
                                            }
                                        }
                                    },250);
                                }
                            });
                        }else {
                            toast(getParentActivity().getResources().getString(R.string.ScanResults)+" ："+result);
                        }
                    }
                }));

                break;
        }
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
        // Shows the "result" extra as a toast only for request code 201 with result code 116 and
        // non-null data.
        if (requestCode==201) {
            if (resultCode==116&&data!=null) {
                String result = data.getStringExtra("result");
                toast(result);
            }
        }
    }

    /**
     * Opens a year-month picker that runs from the same day ten years ago up to today, opened at
     * the month now in the label.
     */
    public void showDatePicker() {
        String today = TimeUtils.getDate(System.currentTimeMillis());
        String selectedTime = txt_time.getText().toString() + "-01 00:00";
        //创建一个开始时间
        String beginTime;
        //创建一个结束时间
        String endTime;

        long year = Long.valueOf(TimeUtils.getYearFromStr(today));
        //获取到开始的年份
        beginTime = (year - 10) + "";
        String month = TimeUtils.getMonthFromStr(today);
        String day = TimeUtils.getDayFromStr(today);


        beginTime = beginTime + "-" + month + "-" + day + " " + "00:00";
        endTime = today + " " + "00:00";

        CustomDatePicker customDatePicker1 = new CustomDatePicker(getParentContext(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picker returns text like "YYYY-MM-DD hh:mm". Dropping the time and the part
                // after the last "-" leaves "YYYY-MM" for the label, and the list then reloads
                // from page 0.
                String date = time.split(" ")[0];
                String datePrefix = date.substring(0, date.lastIndexOf("-"));
                txt_time.setText(datePrefix);
                pageNo = 0;
                getListData();
            }
        }, beginTime, endTime);

        customDatePicker1.setTopTitle("");
        customDatePicker1.setIsLoop(true); // 允许循环滚动
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.setDayDisable();
        customDatePicker1.show(selectedTime);
    }

    @Override
    public void onResume() {
        // The name and avatar are refreshed on every resume, so changes made elsewhere show when
        // the user returns.
        super.onResume();
        updateUserData();
    }

    private void updateUserData() {
        // The profile is stored as a serialized string. Without it, the header keeps its current
        // name and avatar.
        String strUserProfile = MessagesController.getGlobalMainSettings().getString("UserProfile", null);
        if (strUserProfile != null) {
            try {
                UserProfileBean bean = (UserProfileBean) SharedPreferencesHelper.deSerialization(strUserProfile);

                if (!TextUtils.isEmpty(bean.nickname)) {
                    nameTextView.setText(bean.nickname);
                } else {
                    // With no nickname, the last five characters of myPhone are shown as the name.
                    // Any exception in this block, including one from a shorter string or a failed
                    // deserialization, is swallowed and leaves the header as it was.
                    nameTextView.setText(myPhone.substring(myPhone.length() - 5));
                }
                if (!TextUtils.isEmpty(bean.avatar)) {
                    // The avatar loads through Glide with a placeholder, and an empty avatar value
                    // leaves the image as it is.
                    Glide.with(getParentActivity()).load(bean.avatar).placeholder(R.drawable.nophotos).into(avatarImage);
                }
            } catch (Exception e) {
            }

        }
    }

}
