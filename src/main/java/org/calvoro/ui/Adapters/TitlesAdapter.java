/*
 * Shows a row of TitleBean names in a RecyclerView and reports taps to a caller-supplied
 * AbstractCallback. Selection state lives in each bean's selected flag, not in the adapter. A
 * selected title is drawn bold with its bottom view visible, and the others are plain with it
 * gone. A caller therefore changes the selection by updating the beans and rebinding.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.TitleBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class TitlesAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TitleBean> list;
    private AbstractCallback callback;

    public void setList(List<TitleBean> list) {
        this.list = list;
    }

    /**
     * A null list is replaced by an empty one so getItemCount can call size.
     */
    public TitlesAdapter(Context context, List<TitleBean> list) {
        this.context = context;
        this.list = list;
        if (list==null){
            this.list = new ArrayList<>();
        }
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so layout parameters declared on the layout's root element
        // are not applied to the row.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_title_layout, null);
        return new TitlesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        TitlesAdapter.MyViewHolder myHolder = (TitlesAdapter.MyViewHolder) holder;
        myHolder.txt_title.setText(list.get(position).name);
        // Color, bottom view and typeface are set in both branches because holders are reused for
        // other positions.
        if (list.get(position).selected){
            myHolder.txt_title.setTextColor(Color.parseColor("#324AC8"));
            myHolder.view_bottom.setVisibility(View.VISIBLE);
            myHolder.txt_title.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            myHolder.txt_title.setTextColor(Color.rgb(51,51,51));
            myHolder.view_bottom.setVisibility(View.GONE);
            myHolder.txt_title.setTypeface(Typeface.DEFAULT);
        }
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    // The callback receives the bound position, leaving the caller to look up the
                    // bean and mark it selected.
                    callback.callback(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title;
        public View view_bottom;
        public View itemView;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            txt_title = itemView.findViewById(R.id.txt_title);
            view_bottom = itemView.findViewById(R.id.view_bottom);
        }
    }

}
