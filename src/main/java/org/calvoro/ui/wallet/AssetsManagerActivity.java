/*
 * Shows one coin's wallet as a fragment dialog with two panes: a deposit pane with the wallet
 * address and its QR code, and a withdrawal pane with address, amount, fee and to-account fields.
 * createView builds the views and calls getData, which starts four separate requests whose
 * callbacks fill the fee and minimum amount, the balances and address, the verification and
 * password flags, and the activation flag. Tapping Sure runs withdraw, which checks those flags
 * and the inputs in turn and then opens a six-digit password dialog. A full password calls
 * doWithdraw, which sends the request and, on success, reloads the data and can save the address.
 * Shared fields carry state between these steps, so withdraw relies on the getData callbacks
 * having run.
 */
package org.calvoro.ui.wallet;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import org.calvoro.DataTaskHelper.AccountStatusTask;
import org.calvoro.DataTaskHelper.AddAddressTask;
import org.calvoro.DataTaskHelper.AddressListTask;
import org.calvoro.DataTaskHelper.AutoHomeTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.WalletConfigTask;
import org.calvoro.DataTaskHelper.WalletInfoTask;
import org.calvoro.DataTaskHelper.WalletWithdrawTask;
import org.calvoro.DataTaskHelper.beans.AddressInfo;
import org.calvoro.DataTaskHelper.beans.AssetsBean;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.BtHomeData;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.RealNameStatus;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.ImageUtils;
import org.calvoro.common.NumberUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.ActionBarMenuItem;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.ActionBar.ConfirmDialog;
import org.calvoro.ui.zxing.QRCodeAndPhoto;

/**
 * Handles every tap through the single onClick switch. It also stores the results of the
 * background requests in fields, which the withdrawal checks read later.
 */
public class AssetsManagerActivity extends BaseFragmentDialog implements View.OnClickListener {
    private TextView addRecord;
    private TextView reduceRecord;
    private TextView limitPerDay, limitPerTime, limitToday;
    private TextView usdt_total, olo_total, frozen_assets, available_assets, available_assets2;
    /**
     * add_address and add_num hold the withdrawal target and amount. password only has the
     * keyboard hidden from it; the withdrawal password is read from txtPassword in the dialog
     * instead.
     */
    private EditText add_address, verify_code, password, add_num;
    private TextView address, text_fee, notice_add_min, txt_to_account;
    private TextView time_button;
    private ImageView image_code;
    /**
     * Holds 0 while the deposit pane is shown and 1 for the withdrawal pane. It is passed to
     * AssetsDetailsActivity, so the details screen opens on the current tab.
     */
    private int state = 0;//0增加,1.减少
    private String coin;
    private AssetsBean walletInfoBean;
    /**
     * Set from nameVerified. Only the value 2 lets withdraw go past the verification dialog, and
     * it starts at 0, so until AccountStatusTask answers, every tap on Sure shows that dialog.
     */
    private int cerState = 0;
    /**
     * Becomes true from AccountStatusTask or when WalletPasswordActivity calls back. While it is
     * false, withdraw sends the user to set a password instead of withdrawing.
     */
    private boolean isPwdSet = false;
    /**
     * Copied from the account status response's status field alongside the other two flags.
     */
    private int freeze_state = 0;
    /**
     * Withdrawal fee as the decimal string from WalletConfigTask. It stays null until that request
     * succeeds. It is subtracted for the to-account preview and sent with the withdrawal request.
     */
    private String fee;
    /**
     * Minimum withdrawal amount string from WalletConfigTask. withdraw treats null as config not
     * loaded yet and reloads instead of checking the amount.
     */
    private String withdrawMinAmount;
    private ImageView img_address_add;
    /**
     * Toggled by the checkbox row. When true, a successful withdrawal also saves the typed address
     * to the address list.
     */
    private boolean addAddress;
    /**
     * Starts true and is replaced by whether AutoHomeTask's data.status equals 1. It gates the low
     * remaining balance warning for the "OLO" coin in withdraw.
     */
    private boolean isActivation = true;

    /**
     * The coin code is used in the title and labels and in every request this screen sends.
     */
    public AssetsManagerActivity(String coin) {
        this.coin = coin;
    }

    /**
     * Exposes the inherited taskHelper so the code below can run requests through either the
     * getter or the field; both reach the same object.
     */
    public TaskHelper getTaskHelper() {
        return taskHelper;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_assets_manager, null);

        actionBar.setTitle(coin + LocaleController.getString(R.string.WalletName));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // Id -1 is the back button. Ids 1 and 2 match the two sub-items added to the overflow menu
        // below.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {//提币地址管理
                    presentFragment(new WithdrawalAddressActivity());
                } else if (id == 2) {//明细
                    presentFragment(new AssetsDetailsActivity(state, coin));
                }
            }
        });
        // Item 0 is the overflow icon. Its sub-item ids must match the cases handled in
        // onItemClick above.
        ActionBarMenuItem item = actionBar.createMenu().addItem(0, R.drawable.ic_ab_other);
        item.addSubItem(1, LocaleController.getString(R.string.AddressManagement));
        item.addSubItem(2, LocaleController.getString(R.string.Details));

        addRecord = (TextView) findViewById(R.id.addRecord);
        reduceRecord = (TextView) findViewById(R.id.reduceRecord);
        add_address = (EditText) findViewById(R.id.add_address);
        add_num = (EditText) findViewById(R.id.add_num);
        password = (EditText) findViewById(R.id.password);
        address = (TextView) findViewById(R.id.address);
        notice_add_min = (TextView) findViewById(R.id.notice_add_min);
        verify_code = (EditText) findViewById(R.id.verify_code);
        time_button = (TextView) findViewById(R.id.time_button);
        txt_to_account = (TextView) findViewById(R.id.txt_to_account);
        text_fee = (TextView) findViewById(R.id.text_fee);

        limitPerDay = (TextView) findViewById(R.id.limitPerDay);
        limitPerTime = (TextView) findViewById(R.id.limitPerTime);
        limitToday = (TextView) findViewById(R.id.limitToday);
        img_address_add = (ImageView) findViewById(R.id.img_address_add);

        usdt_total = (TextView) findViewById(R.id.usdt_total);
        olo_total = (TextView) findViewById(R.id.balance);
        frozen_assets = (TextView) findViewById(R.id.frozen_assets);
        available_assets = (TextView) findViewById(R.id.available_assets);
        available_assets2 = (TextView) findViewById(R.id.available_assets2);

        findViewById(R.id.addRecord).setOnClickListener(this);
        findViewById(R.id.reduceRecord).setOnClickListener(this);
        findViewById(R.id.copy).setClickable(false);
        findViewById(R.id.copy).setOnClickListener(this);
        findViewById(R.id.ForgetPassword).setOnClickListener(this);//忘记密码
        findViewById(R.id.Sure).setOnClickListener(this);//确认
        findViewById(R.id.all_num).setOnClickListener(this);//全部金额
        findViewById(R.id.time_button).setOnClickListener(this);
        findViewById(R.id.manager_address).setOnClickListener(this);//提币地址管理
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.line_add_address).setOnClickListener(this);//保存到提币列表
        findViewById(R.id.save_photo).setOnClickListener(this);
        findViewById(R.id.frozen_ask).setOnClickListener(this);
        findViewById(R.id.text_fee).setOnClickListener(this);

        image_code = (ImageView) findViewById(R.id.qr_code);

        ((TextView) findViewById(R.id.coin)).setText(coin);
        ((TextView) findViewById(R.id.txtCoin2)).setText(coin);
        ((TextView) findViewById(R.id.txtCoin3)).setText(coin);
        // getData runs before the amount watcher is attached, but its callbacks arrive later.
        // Until WalletConfigTask answers, fee is null and the to-account preview falls back to
        // "0".
        getData();

        // Recomputes the to-account amount on each edit and caps the fraction at 8 digits.
        add_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keep at most 8 decimal places
                if (s.toString().contains(".")) {
                    // The text is split at the first dot. For "1.123456789", lValue is "1" and
                    // rValue is "123456789", which is longer than 8 characters.
                    int len = s.toString().indexOf(".");
                    String lValue = s.toString().substring(0, len);
                    String rValue = s.toString().substring(len + 1);
                    if (rValue.length() > 8) {
                        rValue = rValue.substring(0, 8);
                        // Writes back "1.12345678". That setText fires onTextChanged again, but
                        // the fraction is now exactly 8 long, so the second pass does not rewrite
                        // the text and there is no loop.
                        add_num.setText(lValue + "." + rValue);
                        // Puts the cursor at the end: 1 + 1 + 8 = 10 for the example above.
                        add_num.setSelection(lValue.length() + 1 + rValue.length());
                    }
                }

                // Reads the field again rather than s, because the truncation above may have
                // replaced the text.
                try {
                    BigDecimal bigDecimal = new BigDecimal(add_num.getText().toString().trim());
                    // Amount minus fee. For example, amount 5 and fee 0.5 show 4.5, formatted by
                    // getThousandSplit.
                    txt_to_account.setText(NumberUtils.getThousandSplit(bigDecimal.subtract(new BigDecimal(fee))));
                } catch (Exception e) {
                    // Covers empty or non-numeric input and a null fee before the config has
                    // loaded. new BigDecimal throws in each of these cases, so the preview shows
                    // 0.
                    txt_to_account.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((TextView) findViewById(R.id.CurrentBalance)).setText(coin + LocaleController.getString(R.string.Balance));
        setTextViewRes(R.id.AvailableAssets, R.string.AvailableAssets);
        setTextViewRes(R.id.FrozenAssets, R.string.FrozenAssets);
        setTextViewRes(R.id.addRecord, R.string.Deposit);
        setTextViewRes(R.id.reduceRecord, R.string.Withdrawal);
        setTextViewRes(R.id.CashAddress, R.string.WithdrawalAddress);
        setTextViewRes(R.id.add_address, R.string.EnterOrPasteAddress);
        setTextViewRes(R.id.AddWithdrawalAddressTo, R.string.AddWithdrawalAddressTo);
        setTextViewRes(R.id.all_num, R.string.TransferAll);
        setTextViewRes(R.id.fee, R.string.HandlingFee);
        setTextViewRes(R.id.ToAccount, R.string.ActualAccount);
        setTextViewRes(R.id.Sure, R.string.ConfirmWithdrawal);
        setTextViewRes(R.id.WithdrawalTips, R.string.Tips);
        setTextViewRes(R.id.TipsWithdrawalOne, R.string.TipsWithdrawalOneAdd);
        setTextViewRes(R.id.TipsWithdrawalTwo, R.string.TipsWithdrawalTwo);
        setTextViewRes(R.id.AddressName, R.string.AddressName);
        setTextViewRes(R.id.address_name, R.string.EnterAddressNameOptional);
        setTextViewRes(R.id.save_photo, R.string.SaveQRCode);
        setTextViewRes(R.id.copy, R.string.CopyAddress);
        setTextViewRes(R.id.WithdrawalAmount, R.string.WithdrawalAmount);
        setTextViewRes(R.id.AvailableBalance, R.string.AvailableBalance);
        // Stays unfocusable until WalletConfigTask fills in the fee and switches it back on.
        text_fee.setFocusable(false);
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRecord://增加
                // Hides the keyboard from the password field after a 50 ms post to the UI thread,
                // then shows the deposit pane.
                AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(password), 50);
                addRecord.setTextColor(Color.parseColor("#ffffff"));
                addRecord.setBackgroundResource(R.drawable.bg_blue_left);
                reduceRecord.setTextColor(Color.parseColor("#1C1C1D"));
                reduceRecord.setBackground(null);
                findViewById(R.id.line_add).setVisibility(View.VISIBLE);
                findViewById(R.id.line_reduce).setVisibility(View.GONE);
                // Switching panes only changes which layout is visible and the tip text. The
                // withdrawal field contents are kept.
                state = 0;
                setTextViewRes(R.id.TipsWithdrawalOne, R.string.TipsWithdrawalOneAdd);
                break;
            case R.id.reduceRecord://减少
                addRecord.setTextColor(Color.parseColor("#1C1C1D"));
                addRecord.setBackground(null);
                reduceRecord.setTextColor(Color.parseColor("#ffffff"));
                reduceRecord.setBackgroundResource(R.drawable.bg_blue_right);
                findViewById(R.id.line_add).setVisibility(View.GONE);
                findViewById(R.id.line_reduce).setVisibility(View.VISIBLE);
                state = 1;
                setTextViewRes(R.id.TipsWithdrawalOne, R.string.TipsWithdrawalOne);
                break;
            case R.id.Sure:
                withdraw();
                break;
            case R.id.ForgetPassword:
                presentFragment(new WalletPasswordActivity(true, new AbstractCallback() {
                    @Override
                    public void callback(Object obj) {
                        super.callback(obj);
                    }
                }));
                break;
            case R.id.all_num:
                // Copies the displayed available balance into the amount field. This fires the
                // watcher, so the to-account preview updates as well.
                add_num.setText(available_assets2.getText().toString());
                add_num.setSelection(add_num.getText().toString().length());
                add_num.requestFocus();
                break;
            // The time button only shows the progress indicator; it starts no request.
            case R.id.time_button:
                needShowProgress();
                break;
            case R.id.manager_address:
                WithdrawalAddressActivity addressActivity = new WithdrawalAddressActivity();
                // The address list screen returns the chosen AddressInfo through this callback.
                // The object is cast without a type check.
                addressActivity.setFinishCallback(new AbstractCallback() {
                    @Override
                    public void callback(Object obj) {
                        AddressInfo info = (AddressInfo) obj;
                        add_address.setText(info.address);
                        add_address.setSelection(info.address.length());
                    }
                });
                presentFragment(addressActivity);
                break;
            case R.id.scan:
                // The scanner returns an Intent whose "result" extra is trimmed and used as the
                // withdrawal address. Blank or missing results are ignored.
                presentFragment(new QRCodeAndPhoto(new AbstractCallback() {
                    @Override
                    public void callback(Object obj) {
                        super.callback(obj);
                        Intent intent = (Intent) obj;
                        String result = intent.getStringExtra("result");
                        if (result != null && result.trim().length() > 0) {
                            add_address.setText(result.trim());
                            add_address.setSelection(result.trim().length());
                        }
                    }
                }));
                break;
            case R.id.line_add_address:
                // Each tap flips the flag, swaps the checkbox icon, and shows or hides the address
                // name row that doAddressName reads from.
                addAddress = !addAddress;
                if (addAddress) {
                    img_address_add.setImageResource(R.drawable.icon_checkbox_2);
                    findViewById(R.id.line_address_name).setVisibility(View.VISIBLE);
                } else {
                    img_address_add.setImageResource(R.drawable.icon_checkbox_3);
                    findViewById(R.id.line_address_name).setVisibility(View.GONE);
                }
                break;
            case R.id.save_photo:
                Bitmap bmp = ImageUtils.getFullWebViewSnapshot(image_code);
                ImageUtils.saveImageToGallery(getParentActivity(), bmp, true);
                break;
            case R.id.copy:
                // The tag is set only once WalletInfoTask succeeds, so a tap before that copies
                // nothing.
                if (address.getTag() != null) {
                    String txt = address.getTag().toString();
                    ClipboardManager cmb = (ClipboardManager) getParentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("addtext", txt));
                    Toast.makeText(getParentActivity(), LocaleController.getString(R.string.copy_success), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.frozen_ask:
                AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getParentActivity());
                dialog_builder.setTitle(LocaleController.getString(R.string.AssetsQuestion));
                dialog_builder.setMessage(LocaleController.getString(R.string.AssetsQuestionContent));
                dialog_builder.setNegativeButton(LocaleController.getString(R.string.get_it), null);
                showDialog(dialog_builder.create());
                break;
            case R.id.text_fee:
                ConfirmDialog.Builder dialog_builder1 = new ConfirmDialog.Builder(getParentActivity());
                dialog_builder1.setTitle(LocaleController.getString(R.string.QuestionFee));
                // The current fee label text, for example "0.5 " followed by the coin, is
                // formatted into the QuestionFeeContent string.
                dialog_builder1.setMessage(String.format(LocaleController.getString(R.string.QuestionFeeContent), text_fee.getText().toString()));
                dialog_builder1.setNegativeButton(LocaleController.getString(R.string.get_it), null);
                showDialog(dialog_builder1.create());
                break;
        }
    }

    /**
     * Starts four requests one after another without waiting for any of them. Their callbacks can
     * arrive in any order and each one sets only its own fields. It is also called again by
     * withdraw and after a successful withdrawal to refresh the screen.
     */
    private void getData() {
        // showLoading is paired with needHideProgress in the wallet info and account status
        // callbacks, whichever of them runs.
        showLoading();
        taskHelper.execute(new WalletConfigTask(coin), new ICallback<CommonListBean<AssetsBean>>() {
            @Override
            public void onPostExecute(Object taskRequest, Code result, Exception error, CommonListBean<AssetsBean> response) {
                super.onPostExecute(taskRequest, result, error, response);
                if (response != null && response.success()) {
                    // Only the first config item is read, for both the fee and the minimum amount.
                    fee = response.items.get(0).withdrawFee;
                    withdrawMinAmount = response.items.get(0).withdrawMinAmount;
                    // The fee is shown through getPrettyNumber with 8 passed, plus the coin code.
                    // The field becomes focusable again so its click opens the fee explanation.
                    text_fee.setText(NumberUtils.getPrettyNumber(new BigDecimal(fee), 8) + " " + coin);
                    text_fee.setFocusable(true);
                    // The hint is also reused as the error toast when the amount is below the
                    // minimum.
                    add_num.setHint(LocaleController.getString(R.string.AmountGreater) + withdrawMinAmount);
                }
            }
        });
        // Loads the balances and the deposit address. If it fails, a toast is shown and the screen
        // closes two seconds later.
        getTaskHelper().execute(new WalletInfoTask(coin), new ICallback<CommonListBean<AssetsBean>>() {
            @Override
            public void onPostExecute(Object taskRequest, Code result, Exception error, CommonListBean<AssetsBean> response) {
                super.onPostExecute(taskRequest, result, error, response);
                if (response != null && response.success()) {
                    walletInfoBean = response.data;
                    // The total is balance plus frozen. For balance 12.5 and frozen 2.5, 15 is
                    // shown.
                    olo_total.setText(NumberUtils.getPrettyNumber(new BigDecimal(walletInfoBean.balance).add(new BigDecimal(walletInfoBean.frozen)), 8));
                    usdt_total.setText(NumberUtils.getPrettyNumber(new BigDecimal(walletInfoBean.valueUSDT), 8));
                    frozen_assets.setText(NumberUtils.getPrettyNumber(new BigDecimal(walletInfoBean.frozen), 8));
                    available_assets.setText(NumberUtils.getPrettyNumber(new BigDecimal(walletInfoBean.balance), 8));
                    // The withdrawal pane's available balance mirrors the deposit pane's text.
                    // withdraw later parses available_assets back into a BigDecimal.
                    available_assets2.setText(available_assets.getText().toString());

                    Bitmap QR_bmp = ImageUtils.createCode(walletInfoBean.address, AndroidUtilities.dp(168));
                    image_code.setImageBitmap(QR_bmp);
                    // The tag holds the raw address for the copy action, independent of how the
                    // label shows it.
                    address.setTag(walletInfoBean.address);
                    address.setText(walletInfoBean.address);
                    // Copy and save QR are made clickable only after the address and QR bitmap
                    // exist.
                    findViewById(R.id.copy).setClickable(true);
                    findViewById(R.id.save_photo).setClickable(true);
                } else {
                    toast(R.string.VoipFailed);
                    // A plain Handler posts the close after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishFragment();
                        }
                    }, 2000);
                }
                needHideProgress();
            }
        });

        // Fills the three account flags that withdraw checks. On failure they keep their previous
        // values.
        taskHelper.execute(new AccountStatusTask(), new ICallback<ResultBean2<RealNameStatus>>() {
            @Override
            public void onPostExecute(Object taskRequest, Code result, Exception error, ResultBean2<RealNameStatus> response) {
                super.onPostExecute(taskRequest, result, error, response);
                needHideProgress();
                if (response != null && response.success()) {
                    cerState = response.state.nameVerified;
                    isPwdSet = response.state.setPassword;
                    freeze_state = response.state.status;
                }
            }
        });
        // Only a successful response changes isActivation, so a failed request leaves it true.
        taskHelper.execute(new AutoHomeTask(), new ICallback<ResultBean2<BtHomeData>>() {
            @Override
            public void onPostExecute(Object taskRequest, Code result, Exception error, ResultBean2<BtHomeData> response) {
                super.onPostExecute(taskRequest, result, error, response);
                if (response != null && response.success()) {
                    isActivation = response.data.status == 1;
                }
            }
        });
    }

    /**
     * Runs the checks in a fixed order: verification, then password set, then data loaded, then
     * non-empty fields, balance, minimum, address length and the optional low balance warning. The
     * first failing check stops the run, and only a full pass reaches showPasswordDialog.
     */
    private void withdraw() {
        if (cerState != 2) {
            //需要实名认证
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getParentContext());
            builder.setTitle(LocaleController.getString(R.string.WithdrawCerNoticeTitle));
            builder.setSubtitle(LocaleController.getString(R.string.WithdrawCerNoticeContent));
            // After the account screen finishes, account status is requested again so the next tap
            // on Sure sees the updated cerState. The tap itself is not retried.
            builder.setPositiveButton(LocaleController.getString(R.string.WithdrawCerNoticeSure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WalletAccountActivity accountActivity = new WalletAccountActivity();
                    accountActivity.setFinishCallback(new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            // Repeats the account status request from getData with the same field
                            // updates.
                            taskHelper.execute(new AccountStatusTask(), new ICallback<ResultBean2<RealNameStatus>>() {
                                @Override
                                public void onPostExecute(Object taskRequest, Code result, Exception error, ResultBean2<RealNameStatus> response) {
                                    super.onPostExecute(taskRequest, result, error, response);
                                    needHideProgress();
                                    if (response != null && response.success()) {
                                        cerState = response.state.nameVerified;
                                        isPwdSet = response.state.setPassword;
                                        freeze_state = response.state.status;
                                    }
                                }
                            });
                        }
                    });
                    presentFragment(accountActivity);
                }
            });
            builder.setNegativeButton(LocaleController.getString(R.string.get_it), null);
            showDialog(builder.create());
        } else {
            // The toast shows first and the password screen opens two seconds later. Its callback
            // marks the password as set without asking the server again.
            if (!isPwdSet) {
                //设置提币密码
                toast(R.string.SetPayPasswordFirst);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presentFragment(new WalletPasswordActivity(isPwdSet, new AbstractCallback() {
                            @Override
                            public void callback() {
                                super.callback();
                                isPwdSet = true;
                            }
                        }));
                    }
                }, 2000);
            } else if (walletInfoBean == null || withdrawMinAmount == null) {
                // The wallet info or the withdrawal config has not loaded yet. This only reloads
                // them, and the user must tap Sure again.
                getData();
            } else if (isEdtEmpty(add_address)) {
                // isEdtEmpty decides whether each field blocks the withdrawal. Empty address or
                // amount ends the tap here.
                return;
            } else if (isEdtEmpty(add_num)) {
                return;
            } else {
                // Throws if the amount text is not a valid decimal. The watcher limits the
                // fraction digits but not the format.
                BigDecimal withdraw_num = new BigDecimal(add_num.getText().toString());
                BigDecimal temp_num = new BigDecimal(available_assets.getText().toString());

                // Balance minus amount below zero blocks the request. For example, balance 3 and
                // amount 5 give -2, and BalanceNotEnough is shown.
                if (temp_num.subtract(withdraw_num).doubleValue() < 0) {
                    toast(LocaleController.getString(R.string.BalanceNotEnough));
                    return;
                }
                temp_num = new BigDecimal(withdrawMinAmount);
                // Minimum minus amount above zero blocks the request. For example, minimum 10 and
                // amount 5 give 5, and the hint text with the minimum is shown.
                if (temp_num.subtract(withdraw_num).doubleValue() > 0) {
                    toast(add_num.getHint().toString());
                    return;
                }
                // The address is checked in lower case with a leading "0x" removed. The check is
                // case-insensitive for that prefix because lowercasing comes first.
                String withdraw_address = add_address.getText().toString().trim().toLowerCase();
                if (withdraw_address.startsWith("0x")) {
                    withdraw_address = withdraw_address.substring(2);
                }

                // Only stripped lengths of exactly 40 or 66 characters pass. For example, "0x"
                // followed by 40 characters passes as 40.
                if (withdraw_address.length() != 40 && withdraw_address.length() != 66) {
                    toast(R.string.PleaseCheckAddress);
                    return;
                }
                // For the "OLO" coin with isActivation true, a remaining balance under 10 shows a
                // confirm dialog first. For example, balance 15 and amount 6 leave 9, so the
                // dialog appears and Continue opens the password dialog.
                if ("OLO".equals(coin) && isActivation && new BigDecimal(available_assets.getText().toString()).subtract(withdraw_num).doubleValue() < 10) {
                    ConfirmDialog.Builder dialog_builder = new ConfirmDialog.Builder(getParentActivity());
                    dialog_builder.setTitle(LocaleController.getString(R.string.BalanceTips));
                    dialog_builder.setMessage(LocaleController.getString(R.string.BalanceTipsContent));
                    dialog_builder.setNegativeButton(LocaleController.getString(R.string.CancelWithdrawal), null);
                    dialog_builder.setPositiveButton(LocaleController.getString(R.string.ContinueWithdrawal), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPasswordDialog();
                        }
                    });
                    showDialog(dialog_builder.create());
                } else {
                    showPasswordDialog();
                }
            }
        }
    }

    /**
     * Called only from the password watcher once six characters are entered, so txtPassword is the
     * field of the dialog just shown. The request sends the trimmed address as typed, not the
     * lowercased, prefix-stripped copy that was validated.
     */
    final void doWithdraw() {
        getTaskHelper().execute(new WalletWithdrawTask(coin, add_address.getText().toString().trim(), add_num.getText().toString(),
                fee, txtPassword.getText().toString()), new ICallback<BaseResultBean>() {
            @Override
            public void onPostExecute(Object taskRequest, Code result, Exception error, BaseResultBean response) {
                super.onPostExecute(taskRequest, result, error, response);
                needHideProgress();
                if (response != null && response.success()) {
                    toast(R.string.WithdrawalSuccess);
                    // On success the balances are reloaded, the finish callback gets 1, and the
                    // amount is cleared, which also resets the to-account preview through the
                    // watcher.
                    getData();
                    if (getFinishCallback() != null) getFinishCallback().callback(1);
                    add_num.setText("");

                    // Saving the address runs only after a successful withdrawal, and only if the
                    // checkbox was on.
                    if (addAddress) {
                        String s = ((EditText) findViewById(R.id.address_name)).getText().toString().trim();
                        if (s == null || s.length() == 0) {
                            // With no name typed, a default name is built from the size of the
                            // existing list for this coin.
                            taskHelper.execute(new AddressListTask(1, coin), new ICallback<CommonListBean>() {
                                @Override
                                public void onPostExecute(Object taskRequest, Code result, Exception error, CommonListBean response) {
                                    super.onPostExecute(taskRequest, result, error, response);
                                    if (response != null && response.success()) {
                                        // The address string resource is followed by total + 1.
                                        // For example, a total of 3 gives the string followed by
                                        // 4.
                                        String ss = LocaleController.getString(R.string.address) + (response.total + 1);
                                        doAddressName(ss);
                                    }
                                }
                            });
                        } else {
                            doAddressName(s);
                        }
                    }
                } else {
                    toast(AppConfigs.getErrorMessage(response), R.string.get_it);
                }
            }
        });
    }

    /**
     * Saves the current address under the given name. The address field is read at call time,
     * after the withdrawal has already succeeded.
     */
    private void doAddressName(String s) {
        taskHelper.execute(new AddAddressTask(coin, s, add_address.getText().toString().trim()), new ICallback<BaseResultBean>() {
            @Override
            public void onPostExecute(Object taskRequest, Code result, Exception error, BaseResultBean response) {
                super.onPostExecute(taskRequest, result, error, response);
                if (response != null && response.success()) {
                    // On success, the text from AppConfigs.getErrorMessage for the response is
                    // shown. Failures show nothing.
                    Toast.makeText(getParentActivity(), AppConfigs.getErrorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One password dialog at a time. Each showPasswordDialog call replaces both fields.
     */
    Dialog dialog;
    /**
     * Read by doWithdraw when the request is built.
     */
    EditText txtPassword;

    /**
     * 支付
     */
    private void showPasswordDialog() {
        // An older dialog that is still showing is dismissed before the field is overwritten, so
        // two dialogs are never left open together.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(getParentActivity());
        dialog.setContentView(R.layout.dialog_wallet_password);
        txtPassword = (EditText) dialog.findViewById(R.id.old_password_view);
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // withdraw as soon as the 6-digit password is entered
                if (s.toString().length() == 6) {
                    // Exactly six characters trigger the withdrawal once: the dialog is dismissed
                    // and doWithdraw reads the password from this field.
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(txtPassword), 0);
                    dialog.dismiss();
                    doWithdraw();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setTextViewRes((View) dialog.findViewById(R.id.try_next_day), R.string.EnterTransactionPassword2);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.enter_bt_password);
        txtTitle.setText(LocaleController.getString(R.string.EnterTransactionPassword));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The keyboard is shown after a 300 ms post to the UI thread, while focus is requested
        // immediately.
        AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(txtPassword), 300);
        txtPassword.requestFocus();
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
        // A result code of 116 with a non-blank "result" extra fills the address field, the same
        // way the in-app scanner callback does.
        if (resultCode == 116) {
            if (resultCode == 116) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result != null && result.trim().length() > 0) {
                        add_address.setText(result.trim());
                        add_address.setSelection(result.trim().length());
                    }
                }
            }
        }
    }

}
