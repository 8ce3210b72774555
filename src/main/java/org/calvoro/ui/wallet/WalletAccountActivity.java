/*
 * Shows a wallet account's verification, transaction-password and freeze states and sends taps to
 * the pages that change them. getData loads the states through AccountStatusTask into three
 * fields. setData turns those fields into labels, colours and arrow icons, and onClick reads the
 * same fields to pick the next page. Callbacks from child pages update the fields locally and call
 * setData, except the recertification path, which reloads through getData.
 */
package org.calvoro.ui.wallet;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import org.calvoro.DataTaskHelper.AccountStatusTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.RealNameStatus;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.me.CertificationActivity;
import org.calvoro.ui.me.CertificationStateActivity;
import org.calvoro.ui.me.CertificationSubmitActivity;
import org.calvoro.ui.me.FeedbackActivity;

public class WalletAccountActivity extends BaseFragmentDialog implements View.OnClickListener {
    /**
     * Verification state from the server; setData labels 0, 1, 2 and 7 separately and treats every
     * other value as needing recertification, and onClick acts only on 0, 1, 3 and 7.
     */
    private       int        cerState        = 0;
    private       boolean    isPwdSet        = false;
    /**
     * setData renders any value other than 0 or 1 as permanently frozen.
     */
    private       int        freeze_state    = 0;
    private       TextView   txt_cer_state;
    private       TextView   txt_pwd_state;
    private       TextView   txt_freeze_state;
    TaskHelper taskHelper = new TaskHelper();

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_wallet_account, null);
        actionBar.setTitle(LocaleController.getString(R.string.Account));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        findViewById(R.id.txt_cer_state).setOnClickListener(this);
        findViewById(R.id.txt_pwd_state).setOnClickListener(this);
        findViewById(R.id.txt_freeze_state).setOnClickListener(this);
        txt_cer_state = (TextView) findViewById(R.id.txt_cer_state);
        txt_pwd_state = (TextView) findViewById(R.id.txt_pwd_state);
        txt_freeze_state = (TextView) findViewById(R.id.txt_freeze_state);
        getData();
        setTextViewRes(R.id.Identification, R.string.Identification);
        setTextViewRes(R.id.TransactionPassword, R.string.TransactionPassword);
        setTextViewRes(R.id.AccountStatus, R.string.AccountStatus);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the loading indicator and hides it again on any response. Only a successful bean
     * copies the three states and re-renders, so a failure keeps the previous values and labels.
     */
    private void getData() {
        showLoading();
        taskHelper.execute(new AccountStatusTask(), new ICallback<ResultBean2<RealNameStatus>>() {
            @Override
            public void onPostExecute(Object result, Code code, Exception e, ResultBean2<RealNameStatus> bean) {
                super.onPostExecute(result, code, e, bean);
                needHideProgress();
                if (bean != null && bean.success()) {
                    cerState = bean.state.nameVerified;
                    isPwdSet = bean.state.setPassword;
                    freeze_state = bean.state.status;
                    setData();
                    // Fires on every successful load with state 2, including reloads after
                    // recertification.
                    if (cerState == 2 && getFinishCallback() != null) {
                        getFinishCallback().callback();
                    }
                }
            }
        });
    }

    /**
     * Both arrows are made visible first and then hidden per state, so a repeated call never keeps
     * an arrow hidden from an earlier state. Example: cerState 3 falls to the last branch, which
     * shows the recertification text in parentheses, in red, with the arrow hidden.
     */
    private void setData() {
        findViewById(R.id.icon_right_cer).setVisibility(View.VISIBLE);
        findViewById(R.id.icon_right_freeze).setVisibility(View.VISIBLE);
        if (cerState == 0) {
            txt_cer_state.setText(LocaleController.getString(R.string.Unverified));
            txt_cer_state.setTextColor(Color.parseColor("#9B9B9B"));
        } else if (cerState == 1) {
            txt_cer_state.setText(LocaleController.getString(R.string.UnderReview));
            txt_cer_state.setTextColor(Color.parseColor("#0081FF"));
        } else if (cerState == 2) {
            txt_cer_state.setText(LocaleController.getString(R.string.Verified));
            txt_cer_state.setTextColor(Color.parseColor("#09AF20"));
            findViewById(R.id.icon_right_cer).setVisibility(View.INVISIBLE);
        } else if (cerState == 7) {
            txt_cer_state.setText(LocaleController.getString(R.string.VoipDeclineCall));
            txt_cer_state.setTextColor(Color.parseColor("#FB362F"));
        } else {
            txt_cer_state.setText("( " + LocaleController.getString(R.string.Recertification) + " )");
            txt_cer_state.setTextColor(Color.parseColor("#FB362F"));
            findViewById(R.id.icon_right_cer).setVisibility(View.INVISIBLE);
        }
        if (isPwdSet) {
            txt_pwd_state.setText(LocaleController.getString(R.string.Update));
        } else {
            txt_pwd_state.setText(LocaleController.getString(R.string.NotSet));
        }
        // A normal account hides the arrow because tapping it does nothing.
        if (freeze_state == 0) {
            txt_freeze_state.setText(LocaleController.getString(R.string.Normal));
            txt_freeze_state.setTextColor(Color.parseColor("#9B9B9B"));
            findViewById(R.id.icon_right_freeze).setVisibility(View.INVISIBLE);
        } else if (freeze_state == 1) {
            txt_freeze_state.setText(LocaleController.getString(R.string.Freeze));
            txt_freeze_state.setTextColor(Color.parseColor("#FB362F"));
        } else {
            txt_freeze_state.setText(LocaleController.getString(R.string.FreezePermanently));
            txt_freeze_state.setTextColor(Color.parseColor("#FB362F"));
            findViewById(R.id.icon_right_freeze).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cer_state:
                // After submission the state is set to 1 locally without a reload and re-rendered
                // at once. The status page follows 750 ms later through a Handler bound to the
                // current thread's looper.
                if (cerState == 0) {
                    presentFragment(new CertificationSubmitActivity(new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            cerState = 1;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    presentFragment(new CertificationStateActivity());
                                }
                            }, 750);
                            setData();
                        }
                    }));
                } else if (cerState == 3) {
                    CertificationActivity page = new CertificationActivity();
                    page.setCallback(new AbstractCallback() {
                        @Override
                        public void callback(int value) {
                            getData();
                        }
                    });
                    presentFragment(page);
                } else if (cerState == 1 || cerState == 7) {
                    presentFragment(new CertificationStateActivity(cerState));
                }
                break;

            case R.id.txt_pwd_state:
                // Passes whether a password already exists. On success the label switches to the
                // update text without a reload.
                presentFragment(new WalletPasswordActivity(isPwdSet, new AbstractCallback() {
                    @Override
                    public void callback() {
                        super.callback();
                        isPwdSet = true;
                        setData();
                    }
                }));
                break;

            case R.id.txt_freeze_state:
                //0：正常 1：冻结 2：永久冻结
                if (freeze_state == 1) {
                    presentFragment(new WalletFreezeActivity(new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            freeze_state = 0;
                            setData();
                        }
                    }));
                } else if (freeze_state == 2) {
                    FeedbackActivity.toActivity(this);
                }
                break;
        }
    }

}
