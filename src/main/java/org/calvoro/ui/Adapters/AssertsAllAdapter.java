/*
 * Shows a list of asset flow records for one coin in a RecyclerView, one row per AssetsAllBean.
 * The caller gives the coin label once at construction and the records through setList.
 * onCreateViewHolder inflates a row whose holder writes the coin label, and onBindViewHolder fills
 * the record-specific fields for each position. The list is held by reference, so the caller's
 * later changes to it show up only when rows are bound again.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.AssetsAllBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class AssertsAllAdapter extends RecyclerView.Adapter {
    /**
     * Backing rows, read directly by getItemCount and onBindViewHolder; getList returns this same
     * reference.
     */
    private List<AssetsAllBean> list;
    private AbstractCallback callback;
    private Context context;
    /**
     * Label written into each row when its holder is created, not on bind, so every row shows the
     * same coin.
     */
    private String coin;

    public void setList(List<AssetsAllBean> list) {
        this.list = list;
    }

    public AssertsAllAdapter(Context context, String coin) {
        this.coin = coin;
        this.context = context;
        if (list == null) {
            list = new ArrayList<>();
        }
    }

    public List<AssetsAllBean> getList() {
        return list;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_bt_account, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        AssetsAllBean btRecordBean = list.get(position);
        // Maps known flowType codes to localized labels; the comparisons put the constant first,
        // so a null flowType falls through to the generic PhoneOther label instead of throwing.
        if ("recharge".equals(btRecordBean.flowType)) {
            myViewHolder.txt_behavior_name.setText(LocaleController.getString(R.string.type_recharge));
        } else if ("withdraw".equals(btRecordBean.flowType)) {
            myViewHolder.txt_behavior_name.setText(LocaleController.getString(R.string.type_withdraw));
        } else if ("pay_ex_fee".equals(btRecordBean.flowType)) {
            myViewHolder.txt_behavior_name.setText(LocaleController.getString(R.string.type_pay_fee));
        } else if ("refund_ex_fee".equals(btRecordBean.flowType)) {
            myViewHolder.txt_behavior_name.setText(LocaleController.getString(R.string.type_refund_fee));
        } else if ("payment".equals(btRecordBean.flowType)) {
            myViewHolder.txt_behavior_name.setText(LocaleController.getString(R.string.type_payment));
        } else if ("refund".equals(btRecordBean.flowType)) {
            myViewHolder.txt_behavior_name.setText(LocaleController.getString(R.string.type_refund));
        } else if ("union_reward".equals(btRecordBean.flowType)) {
            myViewHolder.txt_behavior_name.setText(LocaleController.getString(R.string.type_fee_reward));
        } else {
            myViewHolder.txt_behavior_name.setText(LocaleController.getString(R.string.PhoneOther));
        }

        // The partner column is the same fixed literal for every row.
        myViewHolder.txt_partner_name.setText("CalvoRo");
        // Only a direction of exactly "+" counts as incoming; anything else, including null, gets
        // a "-" prefix and the second color, e.g. amount "5" with direction "-" shows "-5".
        if ("+".equals(btRecordBean.direction)) {
            myViewHolder.txt_bu_value.setText("+" + btRecordBean.amount);
            myViewHolder.txt_bu_value.setTextColor(Color.parseColor("#FB362F"));
        } else {
            myViewHolder.txt_bu_value.setText("-" + btRecordBean.amount);
            myViewHolder.txt_bu_value.setTextColor(Color.parseColor("#09AF20"));
        }

        myViewHolder.txt_flow_time.setText(btRecordBean.createdAt);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView txt_behavior_name,
                txt_partner_name,
                txt_bu_value,
                txt_flow_time;


        public MyViewHolder(View itemView) {
            super(itemView);
            txt_behavior_name = itemView.findViewById(R.id.txt_behavior_name);
            txt_partner_name = itemView.findViewById(R.id.txt_partner_name);
            txt_bu_value = itemView.findViewById(R.id.txt_bu_value);
            txt_flow_time = itemView.findViewById(R.id.txt_flow_time);
            // The coin view is filled once here, and a recycled holder keeps it, so binding never
            // needs to touch it.
            TextView coin = itemView.findViewById(R.id.coin);
            coin.setText(AssertsAllAdapter.this.coin);
        }
    }
}
