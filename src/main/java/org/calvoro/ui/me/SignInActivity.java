/*
 * A sign-in screen that fills a seven-column grid from SignListTask and shows the consecutive
 * sign-in count. A loading dialog covers the request. The action bar is not added to the layout
 * container, so the layout's own back view, which closes the screen, is the visible way out.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.calvoro.DataTaskHelper.SignListTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.beans.SignListBen;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.SignAdapter;

public class SignInActivity extends BaseFragmentDialog {
    private TextView ConsecutivelySigned;
    SignAdapter signAdapter;
    TaskHelper taskHelper = new TaskHelper();

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_sign_in, null);
        actionBar.setTitle(LocaleController.getString(R.string.sign));
        actionBar.setAddToContainer(false);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        GridView gridView = (GridView) fragmentView.findViewById(R.id.task_sign_grid);
        signAdapter = new SignAdapter(getParentActivity(),null);
        gridView.setAdapter(signAdapter);
        // With seven columns, entries wrap into rows of seven.
        gridView.setNumColumns(7);
        workTaskSign();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFragment();
            }
        });
        ConsecutivelySigned= (TextView) findViewById(R.id.ConsecutivelySigned);
        setTextViewRes(R.id.back,R.string.ReturnToMePage);
        setTextViewRes(R.id.SignSuccessfully,R.string.SignSuccessfully);
        setTextViewRes(R.id.TryHarderSign,R.string.TryHarderSign);
        setTextViewRes(R.id.SignRules,R.string.SignRules);
        setTextViewRes(R.id.SignRules2,R.string.SignRules2);
        return fragmentView;
    }

    private void workTaskSign() {
        // The dialog shown here is dismissed in the task callback.
        showLoading();
        taskHelper.execute(new SignListTask(), new ICallback<ResultBean2<SignListBen>>() {
            @Override
            public void onPostExecute(Object task, Code code, Exception e, ResultBean2<SignListBen> r) {
                super.onPostExecute(task, code, e, r);
                // The dialog closes on every outcome. The grid and count change only on success,
                // so after a failure the grid stays empty.
                dismissCurrentDialog();
                if (r != null && r.success()) {
                    signAdapter.setList(r.data.list);
                    signAdapter.notifyDataSetChanged();
                    // The localized format string receives signedTotal as its single argument.
                    ConsecutivelySigned.setText(String.format(LocaleController.getString(R.string.ConsecutivelySigned),r.data.signedTotal));
                }
            }
        });
    }
}
