/*
 * Shows BTRecordBean records as rows with behavior, partner, value and time columns. The
 * constructor takes the initial list and replaces null with an empty one, and setList swaps the
 * list later. onCreateViewHolder inflates the row, and onBindViewHolder picks Chinese or English
 * text for each row from the app's saved language setting.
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

import org.calvoro.DataTaskHelper.beans.BTRecordBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class BTAccountAdapter extends RecyclerView.Adapter {
    /**
     * Read by getItemCount and onBindViewHolder on every call; the constructor makes sure it
     * starts non-null.
     */
    private List<BTRecordBean> list;
    private AbstractCallback callback;
    private Context context;

    public void setList(List<BTRecordBean> list) {
        this.list = list;
    }

    public BTAccountAdapter(Context context, List<BTRecordBean> list) {
        this.context = context;
        this.list = list;
        // Checks the argument, not the field, so a null argument leaves an empty list in place.
        if (list == null) {
            this.list = new ArrayList<>();
        }
    }

    public List<BTRecordBean> getList() {
        return list;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with no parent, as AssertsAllAdapter does with the same row layout.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_bt_account, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The language is read from global settings on every bind, so a changed setting affects
        // rows as they are next bound; a missing entry counts as "zh".
        String defaultLocal = MessagesController.getGlobalMainSettings().getString("language", "zh");
        BTRecordBean btRecordBean = list.get(position);
        // Only the exact value "zh" selects the Chinese fields; every other language code shows
        // the English ones.
        if ("zh".equals(defaultLocal)) {
            myViewHolder.txt_behavior_name.setText(btRecordBean.behaviorName);
            myViewHolder.txt_partner_name.setText(btRecordBean.partnerName);
        } else {
            myViewHolder.txt_behavior_name.setText(btRecordBean.behaviorTagEnglish);
            myViewHolder.txt_partner_name.setText(btRecordBean.partnerEnglish);
        }
        // A buType equal to 收入 (income) gets an explicit "+" and the first color; any other type
        // shows buValue unchanged with the second color, so any sign there comes from the data
        // itself.
        if ("收入".equals(btRecordBean.buType)) {
            myViewHolder.txt_bu_value.setText("+" + btRecordBean.buValue);
            myViewHolder.txt_bu_value.setTextColor(Color.parseColor("#FB362F"));
        } else {
            myViewHolder.txt_bu_value.setText(btRecordBean.buValue);
            myViewHolder.txt_bu_value.setTextColor(Color.parseColor("#09AF20"));
        }

        myViewHolder.txt_flow_time.setText(btRecordBean.flowTime);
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


        /**
         * The holder looks up its four views once, so each bind only sets text.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            txt_behavior_name = itemView.findViewById(R.id.txt_behavior_name);
            txt_partner_name = itemView.findViewById(R.id.txt_partner_name);
            txt_bu_value = itemView.findViewById(R.id.txt_bu_value);
            txt_flow_time = itemView.findViewById(R.id.txt_flow_time);
        }
    }
}
