/*
 * Lists flash-news items in a RecyclerView. Each bind formats the item's createTime through
 * TimeUtils.toTime and sets the title and content text. Only the share button is clickable: it
 * passes the row position to the callback, and the caller resolves the item from its own list. The
 * constructor keeps the given list reference without a null check, so getItemCount needs a
 * non-null list.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * Flash news: time, title and text. The share button reports its row to callback(int).
 */
public class NewsFlashAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<NewListBean> list;
    private AbstractCallback callback;

    public NewsFlashAdapter(Context context, List<NewListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_news_flash, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        NewListBean bean = list.get(position);
        myViewHolder.txt_time.setText(TimeUtils.toTime(bean.getCreateTime()));
        myViewHolder.txt_title.setText(bean.getTitle());
        myViewHolder.txt_content.setText(bean.getContent());
        // The listener captures the position known at bind time. A tap does nothing until
        // setCallback has been called.
        myViewHolder.txt_share.setOnClickListener(v -> {
            if (callback != null) {
                callback.callback(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_time;
        public TextView txt_title;
        public TextView txt_content;
        public View txt_share;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_content = itemView.findViewById(R.id.txt_content);
            txt_share = itemView.findViewById(R.id.txt_share);
        }
    }
}
