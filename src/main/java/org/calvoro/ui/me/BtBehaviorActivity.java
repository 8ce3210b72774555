/*
 * Shows four behavioral-mining totals: today's and historical totals for everyone and for the
 * user. All four labels start in a loading state. A single BtTotalAmountTask for myPhone fills
 * them together, with thousands separators.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.view.View;

import org.calvoro.DataTaskHelper.BtTotalAmountTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.common.NumberUtils;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.LoadingTextView;

public class BtBehaviorActivity extends BaseFragmentDialog {
	private LoadingTextView todayTotal, lastTotal, myTodayTotal, myLastTotal;

	@Override
	public View createView(Context context) {
			// Unlike BindOLOActivity, the view is not cached, so each call inflates a new view and
			// sends a new request.
			fragmentView = View.inflate(getParentActivity(), R.layout.activity_bt_behavior, null);
			actionBar.setTitle(LocaleController.getString(R.string.BehavioralMiningData));
			actionBar.setBackButtonImage(R.drawable.ic_ab_back);
			actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
				@Override
				public void onItemClick(int id) {
					if (id == -1) {
						finishFragment();
					}
				}
			});
			todayTotal = (LoadingTextView)findViewById(R.id.todayTotal);
			lastTotal = (LoadingTextView)findViewById(R.id.lastTotal);
			myTodayTotal = (LoadingTextView)findViewById(R.id.myTodayTotal);
			myLastTotal = (LoadingTextView)findViewById(R.id.myLastTotal);

			setTextViewRes(R.id.Accumulated_BT_Today,R.string.Accumulated_BT_Today);
			setTextViewRes(R.id.Accumulated_BT_History,R.string.Accumulated_BT_History);
			setTextViewRes(R.id.You_BT_Today,R.string.You_BT_Today);
			setTextViewRes(R.id.You_BT_History,R.string.You_BT_History);

			todayTotal.setLoadingVisible();
			lastTotal.setLoadingVisible();
			myTodayTotal.setLoadingVisible();
			myLastTotal.setLoadingVisible();

			// The screen's taskHelper is cancelled when the screen is destroyed, and so is this
			// request.
			taskHelper.execute(new BtTotalAmountTask(myPhone),new ICallback<BtResultBean>() {
			@Override
			public void onPostExecute(Object tag, Code code, Exception e, BtResultBean result) {
				super.onPostExecute(tag, code, e, result);
				// Only a successful result clears the loading state. On failure or a null result,
				// all four labels stay in loading.
				if(result != null && result.success()) {
					todayTotal.setLoading(false);
					lastTotal.setLoading(false);
					myTodayTotal.setLoading(false);
					myLastTotal.setLoading(false);
					todayTotal.setText(NumberUtils.getThousandSplit(result.todayTotal));
					lastTotal.setText(NumberUtils.getThousandSplit(result.lastTotal));
					myTodayTotal.setText(NumberUtils.getThousandSplit(result.myTodayTotal));
					myLastTotal.setText(NumberUtils.getThousandSplit(result.myLastTotal));
				}
			}
		});
        return fragmentView;
	}
}
