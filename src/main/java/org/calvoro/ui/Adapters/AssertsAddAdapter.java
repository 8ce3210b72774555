/*
 * Shows one row per asset record, adding its layout and holder on top of CommonAdapter. Type 0
 * rows show a plus amount with the deposit-address label and hide the hash and memo. Every other
 * type shows a minus amount with the withdrawal label, plus the hash and memo when they have text.
 * Type 1 also shows a status label and the order number. The coin name is written into each holder
 * once, when the holder is created.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.calvoro.DataTaskHelper.beans.AssetsBean;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class AssertsAddAdapter extends CommonAdapter<AssetsBean> {
    /**
     * Stays null when the one-argument constructor is used, so the coin view gets null text.
     */
    private String coin = null;
    public AssertsAddAdapter(Context context) {
        super(context);
    }
    private int type = 0;
    public AssertsAddAdapter(Context context, int type, String coin) {
        super(context);
        this.setType(type);
        this.coin = coin;
    }
    public void setType(int type) {
        this.type = type;
    }
    @Override
    public MyViewHolder getHolder(View itemView) {
        // The cast in onBindViewHolder relies on the holders being NodeHolder instances.
        return new NodeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first, and this method then sets the row-specific views.
        super.onBindViewHolder(holder, position);
        NodeHolder nodeHolder = (NodeHolder) holder;
        AssetsBean bean = list.get(position);
        // Status 0, 2 and 3 and any unlisted value share one colour, and status 1 has its own. For
        // example, status 5 falls through to the Failed text.
        if (type == 1) {
            if (bean.status == 0) {
                nodeHolder.node_state.setTextColor(Color.parseColor("#FB362F"));
                nodeHolder.node_state.setText(LocaleController.getString(R.string.Inreview));
            } else if (bean.status == 1) {
                nodeHolder.node_state.setTextColor(Color.parseColor("#09AF20"));
                nodeHolder.node_state.setText(LocaleController.getString(R.string.Completed2));
            } else if (bean.status == 2) {
                nodeHolder.node_state.setTextColor(Color.parseColor("#FB362F"));
                nodeHolder.node_state.setText(LocaleController.getString(R.string.Rejected));
            } else if (bean.status == 3) {
                nodeHolder.node_state.setTextColor(Color.parseColor("#FB362F"));
                nodeHolder.node_state.setText(LocaleController.getString(R.string.InProcessing));
            } else {
                nodeHolder.node_state.setTextColor(Color.parseColor("#FB362F"));
                nodeHolder.node_state.setText(LocaleController.getString(R.string.Failed));
            }
            // The order number is written here only so that the address line below can read it
            // back.
            nodeHolder.order_no.setText(LocaleController.getString(R.string.OrderNo) + bean.orderNo);
        } else {
            String tx = bean.tx;
            if (tx != null && tx.length() > 14) {
                String s = tx.substring(0, 1);
                String body = context.getResources().getString(R.string.Charts);
                if (body.contains(s)) {
                    tx = tx.substring(0, 7) + "**************" + tx.substring(tx.length() - 4);
                }
            }
            // Rows of any type other than 1 hide the status view.
            nodeHolder.node_state.setVisibility(View.GONE);
        }
        nodeHolder.time.setText(TimeUtils.getSimpleTime(bean.createdAt));
        // The order_no view shows the address; in type 1 the order number set above goes under it.
        nodeHolder.order_no.setText(type == 1 ? bean.address + "\n" + nodeHolder.order_no.getText() : bean.address);
        // Type 1 also takes the else branch, so its rows get the minus amount, the withdrawal
        // label and the hash and memo checks.
        if (type == 0) {
            nodeHolder.num.setText("+" + bean.amount);
            nodeHolder.num.setTextColor(Color.parseColor("#09AF20"));
            nodeHolder.Recharge.setText(LocaleController.getString(R.string.DepositAddress));
            nodeHolder.hash.setVisibility(View.GONE);
            nodeHolder.txt_hash.setVisibility(View.GONE);
            nodeHolder.memo.setVisibility(View.GONE);
        } else {
            nodeHolder.num.setText("-" + bean.amount);
            nodeHolder.num.setTextColor(Color.parseColor("#1C1C1D"));
            nodeHolder.Recharge.setText(LocaleController.getString(R.string.WithdrawalAddress2));
            // Visibility is set in both branches because recycled holders keep whatever an earlier
            // bind set.
            if (bean.tx != null && bean.tx.length() > 0) {
                nodeHolder.hash.setText(bean.tx);
                nodeHolder.hash.setVisibility(View.VISIBLE);
                nodeHolder.txt_hash.setVisibility(View.VISIBLE);
            } else {
                nodeHolder.hash.setVisibility(View.GONE);
                nodeHolder.txt_hash.setVisibility(View.GONE);
            }
            if (bean.memo != null && bean.memo.length() > 0) {
                nodeHolder.memo.setText(bean.memo);
                nodeHolder.memo.setVisibility(View.VISIBLE);
            } else {
                nodeHolder.memo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_assets_reduce;
    }

    class NodeHolder extends MyViewHolder {
        /**
         * Looked up once per holder; the hash label and coin name are filled here because they are
         * the same for every row.
         */
        TextView node_state;
        TextView time;
        TextView Recharge;
        TextView num;
        TextView hash;
        TextView txt_hash;
        TextView order_no;
        TextView memo;

        public NodeHolder(View itemView) {
            super(itemView);
            node_state = itemView.findViewById(R.id.node_state);
            time = itemView.findViewById(R.id.time);
            num = itemView.findViewById(R.id.num);
            Recharge = itemView.findViewById(R.id.Recharge);
            txt_hash = itemView.findViewById(R.id.txt_hash);
            hash = itemView.findViewById(R.id.hash);
            order_no = itemView.findViewById(R.id.orderNo);
            memo = itemView.findViewById(R.id.memo);
            txt_hash.setText(LocaleController.getString(R.string.TransactionHash));
            TextView coin_name = itemView.findViewById(R.id.coin);
            coin_name.setText(coin);
        }
    }
}
