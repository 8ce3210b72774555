/*
 * Lets the user bind an OLO address to their account. The screen shows the current bound address
 * if there is one. In the background it fetches the built-in wallet's address so the user can fill
 * it in with one tap. Confirm opens a password dialog, and PasswordWatcher calls updateAddress
 * once six characters are typed. updateAddress sends the bind request and turns each result code
 * into a message. The view, the dialog and its password field, the fetched address and one
 * TaskHelper are kept in fields that these steps share.
 */
package org.calvoro.ui.me;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.calvoro.DataTaskHelper.BindOloAddressTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.WalletInfoTask;
import org.calvoro.DataTaskHelper.beans.AssetsBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.discover.DappActivity;
import org.calvoro.ui.wallet.WalletMainActivity;

public class BindOLOActivity extends BaseFragmentDialog implements View.OnClickListener{

	private View line_old_address;
	private TextView txt_old_address;
	private EditText edit_olo_address;
	private AbstractCallback callback;
	private String oldAddress;
	/**
	 * Package-private so PasswordWatcher can read it. It is replaced each time showPasswordDialog
	 * builds a new dialog, and it stays null until the dialog has been shown once.
	 */
	EditText txtPassword;
	private Dialog dialog;
	/**
	 * Filled only by a successful WalletInfoTask response. While it is null or empty, the
	 * UseInnerAddress button opens the wallet screen instead.
	 */
	private String innerAddress;
	private TaskHelper taskHelper;

	public BindOLOActivity (String oldAddress,AbstractCallback callback) {
		this.oldAddress = oldAddress;
		this.callback = callback;
	}
	@Override
	public View createView(Context context) {
		// The view is built once and cached, so init and its wallet request run only on the first
		// call.
		if (fragmentView == null) {
			fragmentView = View.inflate(getParentActivity(), R.layout.activity_bind_olo, null);
			actionBar.setTitle( LocaleController.getString("bind_olo",R.string.bind_olo));
			actionBar.setBackButtonImage(R.drawable.ic_ab_back);
			actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
				@Override
				public void onItemClick(int id) {
					if (id == -1) {
						finishFragment();
					}
				}
			});

			line_old_address = fragmentView.findViewById(R.id.line_old_address);
			txt_old_address = (TextView)fragmentView.findViewById(R.id.txt_old_address);
			setTextViewRes(R.id.txt_to_olo,R.string.Click_go);
			setTextViewRes(R.id.notice_to_create,R.string.notice_to_create);
			setTextViewRes(R.id.btn_Confirm,R.string.Confirm);
			setTextViewRes(R.id.txt_Current_address,R.string.Current_address);
			setTextViewRes(R.id.txt_copy_address,R.string.Click_copy);
			setTextViewRes(R.id.txt_OLO_address,R.string.OLO_address);
			setTextViewRes(R.id.Tips,R.string.Tips);
			setTextViewRes(R.id.OnlyOLOAddress,R.string.OnlyOLOAddress);
			setTextViewRes(R.id.OloAddressMonthTimes,R.string.OloAddressMonthTimes);
			setTextViewRes(R.id.AddressOneTime,R.string.AddressOneTime);
			setTextViewRes(R.id.UseInnerAddress,R.string.UseInnerAddress);
			edit_olo_address = (EditText)fragmentView.findViewById(R.id.edit_olo_address);
			setTextViewRes(edit_olo_address,R.string.enter_olo_address);

			fragmentView.findViewById(R.id.txt_to_olo).setOnClickListener(this);
			fragmentView.findViewById(R.id.txt_copy_address).setOnClickListener(this);
			fragmentView.findViewById(R.id.btn_Confirm).setOnClickListener(this);
			fragmentView.findViewById(R.id.UseInnerAddress).setOnClickListener(this);

			init();
		}
        return fragmentView;
	}
	private void init() {
		taskHelper =  new TaskHelper<>();
		// A null, empty or whitespace-only address hides the whole current-address row. Otherwise
		// the row shows the address.
		if (oldAddress == null || oldAddress.trim().length() == 0) {
			line_old_address.setVisibility(View.GONE);
		} else {
			txt_old_address.setText(oldAddress);
			line_old_address.setVisibility(View.VISIBLE);
		}
		// Fetches the "OLO" wallet info. innerAddress is set only when a result arrives and
		// reports success; failures leave it untouched.
		taskHelper.execute(new WalletInfoTask("OLO"), new ICallback<CommonListBean<AssetsBean>>() {

			@Override
			public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<AssetsBean> result) {
				super.onPostExecute(tag, code, e, result);
				if(result != null && result.success()) {
					innerAddress = result.data.address;
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_to_olo:
			// 去OLO
			DappActivity fragment = new DappActivity();
			presentFragment(fragment);
			break;
		case R.id.UseInnerAddress:
			// 使用内置钱包地址
			if (innerAddress != null && innerAddress.length() > 0) {
				edit_olo_address.setText(innerAddress);
				// Moves the cursor to the end of the filled-in address.
				edit_olo_address.setSelection(edit_olo_address.getText().length());
			} else {
				presentFragment(new WalletMainActivity());
			}
			break;
		case R.id.txt_copy_address:
			//复制地址
			AndroidUtilities.addToClipboard(oldAddress);
			toast(LocaleController.getString("TextCopied",R.string.TextCopied));
			break;
		case R.id.btn_Confirm:
			// 确认按纽
			if(edit_olo_address.getText().toString().trim().length() == 0) {
				toast(R.string.enter_olo_address);
				edit_olo_address.requestFocus();
				return;
			}
			showPasswordDialog();
			return;
		}
	}
	
	/**
	 * Reached from PasswordWatcher. It validates both fields, shows progress, then sends myPhone,
	 * the password and the address in one BindOloAddressTask. Any failed check returns early with
	 * a toast and focus on that field.
	 */
	final void updateAddress() {
		final String address = edit_olo_address.getText().toString();
		String password 	= txtPassword.getText().toString();
		if(address.trim().length() == 0) {
			toast(R.string.enter_olo_address);
			edit_olo_address.requestFocus();
			return;
		}
		if(password.trim().length() == 0) {
			toast(R.string.enter_BT_password);
			txtPassword.requestFocus();
			return;
		}
		needShowProgress();
		taskHelper.execute(new BindOloAddressTask(myPhone,password,address), new ICallback<ResultBean>() {

			@Override
			public void onPostExecute(Object tag, Code code, Exception e, ResultBean result) {
				super.onPostExecute(tag, code, e, result);
				// The password dialog and the progress indicator are closed on every outcome,
				// whether the bind succeeded or failed.
				dialog.dismiss();
				needHideProgress();
				// On success the caller's callback gets the new address, a TaskUploaded
				// notification is posted, and the screen closes.
				if(result != null && result.success()) {
					toastMake(R.string.bind_success);
					if (callback != null) {
						callback.callback(address);
					}
					NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.TaskUploaded);
					finishFragment();
				} else if(result != null && result.code==3) {
					toast(R.string.bind_olo_error_3,R.string.get_it);
				} else if(result != null && result.code == 4) {
					toast(R.string.bind_olo_error_4,R.string.get_it);
				} else if(result != null && result.code == 5) {
					toast(R.string.bind_olo_error_5,R.string.get_it);
				} else if(result != null && result.code == 6) {
					toast(R.string.bind_olo_error_6,R.string.get_it);
				}else if(result != null && result.code == 2017) {
					toast(R.string.CerVerifyNotSuccess,R.string.get_it);
				}else if(result != null && result.code == 2003) {
					toast(R.string.error_2003,R.string.get_it);
				}else {
					// Fallback for a null result and for any other code. The server's msg is
					// appended only when it is non-empty, is not "false", and the language setting
					// contains "zh". For example, msg "x" with language "zh" gives bind_failed
					// followed by " x".
					String message = LocaleController.getString(R.string.bind_failed);
					String lang = MessagesController.getGlobalMainSettings().getString("language", "zh");

					if(result != null && !TextUtils.isEmpty(result.msg) && !"false".equals(result.msg) && lang.contains("zh")) {
						message = message + " " + result.msg;
					}
					toast(message,LocaleController.getString(R.string.get_it));
				}
			}
		});
	}
	
	private void showPasswordDialog() {
		// A dialog that is still showing is dismissed first, so only one dialog is on screen. A
		// fresh dialog and password field are created each time.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new Dialog(getParentActivity());
		dialog.setContentView(R.layout.dialog_bt_password);
		txtPassword = (EditText)dialog.findViewById(R.id.old_password_view);
		txtPassword.addTextChangedListener(new PasswordWatcher(this));
		dialog.findViewById(R.id.text_fort_password).setVisibility(View.GONE);

		setTextViewRes((View) dialog.findViewById(R.id.text_fort_password),R.string.ForgotPassword2);
		setTextViewRes((View) dialog.findViewById(R.id.try_next_day),R.string.MoreTriesNextDay);

		((TextView)dialog.findViewById(R.id.enter_bt_password)).setText(LocaleController.getString(R.string.enter_bt_password));
		dialog.show();
		// The keyboard is requested 300 ms after show so the dialog's field is on screen when it
		// opens.
		AndroidUtilities.runOnUIThread(()->{
			AndroidUtilities.showKeyboard(txtPassword);
		},300);
		txtPassword.requestFocus();
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		// Cancels any outstanding wallet-info or bind request when the screen goes away.
		if(taskHelper != null) {
			taskHelper.cancelAll();
		}
	}
}
