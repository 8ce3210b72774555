/*
 * Shows a project's events as a timeline, each row giving the event name, intro and month, and
 * reports the tapped position to the callback. The last row hides its bottom spacer and connecting
 * line so the timeline ends at the final event.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.ProjectDetailBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class HistoryAdapter extends RecyclerView.Adapter {

    private AbstractCallback callback;
    private Context context;
    private List<ProjectDetailBean.EventBean> list;

    public void setList(List<ProjectDetailBean.EventBean> list) {
        this.list = list;
    }

    public HistoryAdapter(Context context, List<ProjectDetailBean.EventBean> list) {

        this.context = context;

        this.list = list;

        if (this.list == null) {
            this.list = new ArrayList<>();
        }
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.adapter_item_history, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        holder.txt_title.setText(list.get(position).name);
        holder.txt_content.setText(list.get(position).intro);
        // Only the year and month are shown, formatted from eventTime with the yyyy-MM pattern.
        holder.txt_time.setText(TimeUtils.getSimpleTime(list.get(position).eventTime, "yyyy-MM"));
        // Both branches set visibility because holders are recycled: a holder once bound as the
        // last row may later show a middle row and needs its line back.
        if (position == getItemCount() - 1) {
            holder.view_item_bottom.setVisibility(View.GONE);
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_item_bottom.setVisibility(View.VISIBLE);
            holder.view_line.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    // The position is captured at bind time and does not change if the list
                    // changes without a rebind.
                    callback.callback(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The constructor replaces a null list with an empty one, so a fresh adapter given null
        // reports 0 rows.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView txt_title;

        public TextView txt_content;
        public TextView txt_time;

        private View view_special;
        private View view_special_other;
        private View view_item_bottom;
        private View view_line;


        public MyViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_content = (TextView) itemView.findViewById(R.id.txt_content);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);
            view_special = itemView.findViewById(R.id.view_special);
            view_special_other = itemView.findViewById(R.id.view_special_other);
            view_item_bottom = itemView.findViewById(R.id.view_item_bottom);
            view_line = itemView.findViewById(R.id.view_line);
        }

    }
}
