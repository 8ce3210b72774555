/*
 * Lists saved withdrawal addresses by name and address in one of two modes chosen through
 * setOperation. In pick mode, tapping a row hands the AddressInfo to the callback. In manage mode,
 * a copy button puts the address on the clipboard and a delete button hands the row position to
 * the callback. The callback therefore receives either an item or an int, depending on the mode.
 */
package org.calvoro.ui.Adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import org.calvoro.DataTaskHelper.beans.AddressInfo;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * OLO 地址适配器
 */
public class WithdrawalAddressAdapter extends CommonAdapter<AddressInfo> {

    /**
     * Starts in pick mode. It should be set before binding, since each bind reads it to choose
     * which listeners to attach.
     */
    private boolean operation=false;

    public void setOperation(boolean operation) {
        this.operation = operation;
    }

    public WithdrawalAddressAdapter(Context context) {
        super(context);
    }

    @Override
    public MyViewHolder getHolder(View v) {
        return new NodeHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        NodeHolder nodeHolder = (NodeHolder) holder;
        final AddressInfo bean = list.get(position);
        nodeHolder.name.setText(bean.name);
        nodeHolder.address.setText(bean.address);
        if (!operation){
            // INVISIBLE hides the copy and delete buttons but keeps their space in the row, and
            // making them unfocusable keeps them out of focus navigation.
            nodeHolder.sure.setVisibility(View.INVISIBLE);
            nodeHolder.sure.setFocusable(false);
            nodeHolder.delete.setVisibility(View.INVISIBLE);
            nodeHolder.delete.setFocusable(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.callback(bean);
                }
            });
        }else {
            nodeHolder.sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String address = bean.address;
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip carries the plain address text under the label addtext, and a long
                    // toast then confirms the copy.
                    cmb.setPrimaryClip(ClipData.newPlainText("addtext", address));
                    Toast.makeText(context, LocaleController.getString(R.string.copy_success), Toast.LENGTH_LONG).show();
                }
            });
            nodeHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.callback(position);
                }
            });
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.adapter_withdrawal_address;
    }

    class NodeHolder extends MyViewHolder {
        TextView delete, name, address, sure;


        public NodeHolder(View view) {
            super(view);
            delete = view.findViewById(R.id.delete);
            name = view.findViewById(R.id.name);
            address = view.findViewById(R.id.address);
            sure = view.findViewById(R.id.Sure);
            // Button labels are set once per holder from the localized strings, since they never
            // change between binds.
            delete.setText(LocaleController.getString(R.string.Delete));
            sure.setText(LocaleController.getString(R.string.Copy));
        }


    }



}
