/*
 * Dialog screen for saving a named address: the user types or scans an address, the input's length
 * is checked, and an AddAddressTask is sent through the inherited task helper. The scan button
 * opens QRCodeAndPhoto, whose callback writes the scanned text into the address field. On a
 * successful reply, the opener's finish callback gets 1, a toast is shown and the dialog closes.
 * Any other reply leaves the dialog open and toasts the message AppConfigs derives from the reply.
 */
package org.calvoro.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.calvoro.DataTaskHelper.AddAddressTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.zxing.QRCodeAndPhoto;

public class AddAddressActivity extends BaseFragmentDialog {

    EditText name, address;

     /**
      * Exposes the taskHelper inherited from BaseFragmentDialog; the confirm handler runs the add
      * request through it.
      */
     public TaskHelper getTaskHelper() {
        return taskHelper;
    }


    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_add_address, null);
        actionBar.setTitle(LocaleController.getString(R.string.AddAddress));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is treated as the back item set up just above and closes the dialog; other
                // ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        name = (EditText) findViewById(R.id.name);
        address = (EditText) findViewById(R.id.address);
        findViewById(R.id.Sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without any message when either field is empty according to isEdtEmpty.
                if (isEdtEmpty(name) || isEdtEmpty(address)) {
                    return;
                }
                // accept 40 or 66 hex characters, with an optional 0x prefix
                String addressStr = address.getText().toString().trim().toLowerCase();
                if (addressStr.startsWith("0x")) {
                    addressStr = addressStr.substring(2);
                }
                // The length is counted after trimming, lowercasing and removing the prefix: "0x"
                // plus 40 characters leaves 40 and passes, while 41 characters fail. Only the
                // length is tested here.
                if (addressStr.length() != 40 && addressStr.length() != 66) {
                    toast(R.string.PleaseCheckAddress);
                    return;
                }

                // The task receives the trimmed text exactly as typed, keeping any 0x prefix and
                // the original case; the lowercased copy above serves only the length check. The
                // first argument is a fixed string.
                getTaskHelper().execute(new AddAddressTask("OLO", name.getText().toString().trim(), address.getText().toString().trim()), new ICallback<BaseResultBean>() {
                            @Override
                            public void onPostExecute(Object callBackBean, Code result, Exception error, BaseResultBean httpBean) {
                                super.onPostExecute(callBackBean, result, error, httpBean);
                                if (httpBean != null && httpBean.success()) {
                                    // Notifies the opener with 1 before finishFragment closes this
                                    // dialog.
                                    getFinishCallback().callback(1);
                                    toast(R.string.SuccessfullyAdded);
                                    finishFragment();
                                } else {
                                    // A null httpBean also lands here and is passed to
                                    // AppConfigs.getErrorMessage unchanged.
                                    toast(AppConfigs.getErrorMessage(httpBean));
                                }
                            }
                        }
                );

            }
        });
        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new QRCodeAndPhoto(new AbstractCallback() {
                    @Override
                    public void callback(Object intent) {
                        super.callback(intent);
                        // The scanner hands back an Intent whose "result" extra holds the decoded
                        // text.
                        String contents = ((Intent) intent).getStringExtra("result");
                        if (contents != null && contents.length() > 0) {
                            address.setText(contents);
                        } else {
                            // Reached when the extra is null or empty. The field keeps its old
                            // text, and the toast shows the ScanResults label followed by that
                            // null or empty value.
                            toast(getParentActivity().getResources().getString(R.string.ScanResults) + " ：" + contents);
                        }
                    }
                }));
            }
        });

        // Hints and labels are filled from localized string resources after the listeners are
        // attached.
        setTextViewRes(R.id.name, R.string.EnterAddressName);
        setTextViewRes(R.id.address, R.string.EnterOrPasteAddress);
        setTextViewRes(R.id.Sure, R.string.OK);
        setTextViewRes(R.id.AddressName, R.string.AddressName);
        setTextViewRes(R.id.WithdrawalAddress, R.string.WithdrawalAddress);
        return fragmentView;
    }

}
