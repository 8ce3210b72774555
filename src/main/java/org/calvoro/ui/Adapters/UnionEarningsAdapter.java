/*
 * Lists UnionEarningsBean records as earnings rows in a RecyclerView, one adapter_bt_account
 * layout per row. Each bind turns the bean's revenue code into a localized label. It then fills in
 * a fixed partner name, the amount with a plus sign, the coin and the date.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.UnionEarningsBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class UnionEarningsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<UnionEarningsBean> list;
    private AbstractCallback callback;

    public void setList(List<UnionEarningsBean> list) {
        this.list = list;
    }

    /**
     * A null list becomes an empty ArrayList so getItemCount can call size.
     */
    public UnionEarningsAdapter(Context context, List<UnionEarningsBean> list) {
        this.context = context;
        this.list = list;
        if (list == null) {
            this.list = new ArrayList<>();
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show up after the
     * next notify call.
     */
    public List<UnionEarningsBean> getList() {
        return list;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_bt_account, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        UnionEarningsBean unionEarningsBean = list.get(position);
        // revenue picks the label: 1 gives BTReferralBuddy, 2 BTAdditionalRewards and 3
        // BTRedemptionBonus. Any other value, including 0 or a negative, falls to
        // BTIssuingFeeReward.
        if (unionEarningsBean.revenue ==1){
            myHolder.txt_behavior_name.setText(LocaleController.getString(R.string.BTReferralBuddy));
        }else if (unionEarningsBean.revenue ==2){
            myHolder.txt_behavior_name.setText(LocaleController.getString(R.string.BTAdditionalRewards));
        }else if (unionEarningsBean.revenue ==3){
            myHolder.txt_behavior_name.setText(LocaleController.getString(R.string.BTRedemptionBonus));
        }else {
            myHolder.txt_behavior_name.setText(LocaleController.getString(R.string.BTIssuingFeeReward));
        }
        // The partner name is the same fixed text on every row rather than a bean field.
        myHolder.txt_partner_name.setText("CalvoRo");
        // Every amount is shown with a leading plus and the same color, so an amount of 5 reads
        // "+5".
        myHolder.txt_bu_value.setText("+" + unionEarningsBean.amount);
        myHolder.txtCoin.setText( unionEarningsBean.coin);
        myHolder.txt_bu_value.setTextColor(Color.parseColor("#FB362F"));
        myHolder.txt_flow_time.setText(unionEarningsBean.date);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_behavior_name;
        public TextView txt_partner_name;
        public View itemView;
        public TextView txt_bu_value;
        public TextView txt_flow_time;
        public TextView txtCoin;

        public MyViewHolder(View view) {
            super(view);
            txt_behavior_name = view.findViewById(R.id.txt_behavior_name);
            txt_partner_name = view.findViewById(R.id.txt_partner_name);
            txt_bu_value = view.findViewById(R.id.txt_bu_value);
            txt_flow_time = view.findViewById(R.id.txt_flow_time);
            txtCoin = view.findViewById(R.id.coin);
        }
    }

}
