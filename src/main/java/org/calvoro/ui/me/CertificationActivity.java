/*
 * Shows the user's real-name certification state and routes a tap on it to the right screen.
 * getData fetches the state, stores the status code, memo and full record, then setData draws a
 * colored label. onClick branches on the same code. After a submission, the state is set to under
 * review locally, the label is redrawn, and the caller's callback is told.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import org.calvoro.DataTaskHelper.RealNameStatusTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.RealNameStatus;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.LoadingTextView;

public class CertificationActivity extends BaseFragmentDialog implements View.OnClickListener {

	private LoadingTextView txt_cer_state;
	/**
	 * State codes as used below: 0 and 6 are unverified, 1 is under review, 2 and 3 are verified,
	 * 4 and 5 have failed with a memo, and 7 shows the VoipDeclineCall text. It stays 0 until data
	 * loads.
	 */
	private int cerState = 0;
	private AbstractCallback callback;
	private String memo;
	private RealNameStatus realNameStatus;
	TaskHelper taskHelper = new TaskHelper<>();

	public void setCallback(AbstractCallback callback) {
		this.callback = callback;
	}
	@Override
	public View createView(Context context) {
			fragmentView = View.inflate(getParentActivity(), R.layout.activity_certification, null);
			actionBar.setTitle(LocaleController.getString(R.string.SafetyCertificate));
			actionBar.setBackButtonImage(R.drawable.ic_ab_back);
			actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
				@Override
				public void onItemClick(int id) {
					if (id == -1) {
						finishFragment();
					}
				}
			});
			findViewById(R.id.line_cer_state).setOnClickListener(this);
			txt_cer_state = (LoadingTextView)findViewById(R.id.txt_cer_state);
			txt_cer_state.setLoadingVisible();
			getData();
			setTextViewRes(R.id.SafetyCertificate,R.string.Identification);
		return fragmentView;
	}

	private void getData() {
		taskHelper.execute(new RealNameStatusTask(), new ICallback<ResultBean2<RealNameStatus>>() {

			@Override
			public void onPostExecute(Object tag, Code code, Exception e, ResultBean2<RealNameStatus> result) {
				super.onPostExecute(tag, code, e, result);
				// If a successful result has no data, setData still runs with the default state 0
				// and shows Unverified.
				if(result != null && result.success()) {
					try {
						if (result.data != null) {
							cerState = result.data.status;
							memo     = result.data.memo;
							realNameStatus = result.data;
						}
						setData();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		});
	}
	
	private void setData() {
		txt_cer_state.setLoading(false);
		// The arrow is shown by default and hidden again for the verified states and state 7,
		// which lead nowhere further or only to the state page.
		findViewById(R.id.icon_right).setVisibility(View.VISIBLE);
		if(cerState==0 || cerState == 6) {
			//未认证
			txt_cer_state.setText(LocaleController.getString(R.string.Unverified));
			txt_cer_state.setTextColor(Color.parseColor("#9B9B9B"));
		} else if(cerState == 1){
			//审核中
			txt_cer_state.setText(LocaleController.getString(R.string.UnderReview));
			txt_cer_state.setTextColor(Color.parseColor("#0081FF"));
		} else if(cerState == 2||cerState == 3){
			txt_cer_state.setText(LocaleController.getString(R.string.Verified));
			txt_cer_state.setTextColor(Color.parseColor("#09AF20"));
			// The caller's no-argument callback runs every time a verified state is drawn.
			if (callback != null) {
				callback.callback();
			}
			findViewById(R.id.icon_right).setVisibility(View.INVISIBLE);
		} else if(cerState == 4||cerState == 5){
			// A null memo becomes empty. Memos of up to 10 characters show inline, for example
			// "abc( Recertification )". Longer memos show FailedClickToView, and the full text
			// appears in a dialog on tap.
			if(memo == null) memo = "";
			if(memo.length()>10) {
				txt_cer_state.setText(LocaleController.getString(R.string.FailedClickToView));
			} else {
				txt_cer_state.setText(memo+"( " + LocaleController.getString(R.string.Recertification) + " )");
			}
			txt_cer_state.setTextColor(Color.parseColor("#FB362F"));
		}else if(cerState == 7){
			txt_cer_state.setText(LocaleController.getString(R.string.VoipDeclineCall));
			txt_cer_state.setTextColor(Color.parseColor("#FB362F"));
			// 审核失败
			findViewById(R.id.icon_right).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.line_cer_state && !txt_cer_state.isLoading()) {
		// Nothing opens until the state has loaded. States 1 and 7 open the state page. Verified
		// states do nothing. Every other state goes to the submit page.
		if(cerState == 1 || cerState == 7) { 
			presentFragment(new CertificationStateActivity(cerState));
		} else if(cerState == 2 || cerState == 3){
			// 已认证和审核不过去空
		} else if((cerState == 4||cerState == 5)&& memo.length()>10) {
			//点查看
			AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
			builder.setMessage(memo);
			builder.setPositiveButton(LocaleController.getString(R.string.Recertification), (dialog, which) -> toCerSubmitActivity());
			builder.setNegativeButton(LocaleController.getString(R.string.get_it), null);
			showDialog(builder.create());
		} else {
			toCerSubmitActivity();
		}
		}
		
	}

	private void toCerSubmitActivity() {
		presentFragment(new CertificationSubmitActivity(realNameStatus, new AbstractCallback() {

			@Override
			public void callback() {
				super.callback();
				// The state is set to 1 locally without reloading from the server. The label is
				// redrawn at once, the state page opens after 750 ms, and the caller's callback
				// receives 1.
				cerState = 1;
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						presentFragment(new CertificationStateActivity());
					}
				}, 750);
				setData();
				if (callback != null) {
					callback.callback(cerState);
				}
			}
		}));
	}
}
