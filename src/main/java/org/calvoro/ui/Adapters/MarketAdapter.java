/*
 * Binds market quotes to RecyclerView rows. Glide loads each coin's icon, three text views take
 * name, nameCN and price as given, and a fourth shows the signed 24-hour percentage on a coloured
 * background. The constructor keeps the caller's list reference, so it must be non-null, and later
 * changes to it show once the caller notifies the adapter. Row taps pass the bound position rather
 * than the bean, so the receiver looks the quote up in its own list.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.calvoro.DataTaskHelper.beans.MarketBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * Coin quotes: icon, name, price and the 24h change (green up, red down). A tap reports its row to
 * callback(int).
 */
public class MarketAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MarketBean> list;
    private AbstractCallback callback;

    public MarketAdapter(Context context, List<MarketBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_market, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        MarketBean bean = list.get(position);
        Glide.with(context).load(bean.getIcon()).placeholder(R.drawable.nophotos).into(myViewHolder.img);
        myViewHolder.txt_name.setText(bean.name);
        myViewHolder.txt_name_cn.setText(bean.nameCN);
        myViewHolder.txt_price.setText(bean.price);
        // A change counts as down only when its text starts with "-". Example: "-1.25" shows
        // "-1.25%" on the down colour. "3.4" gets a plus added and shows "+3.4%" on the up colour.
        // Down values already carry their minus, so no sign is added to them.
        boolean down = bean.percentChange24h != null && bean.percentChange24h.startsWith("-");
        myViewHolder.txt_change.setText((down ? "" : "+") + bean.percentChange24h + "%");
        myViewHolder.txt_change.setBackgroundColor(down ? Color.parseColor("#E8453C") : Color.parseColor("#1AAD19"));
        myViewHolder.itemView.setOnClickListener(v -> {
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
        public ImageView img;
        public TextView txt_name;
        public TextView txt_name_cn;
        public TextView txt_price;
        public TextView txt_change;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_name_cn = itemView.findViewById(R.id.txt_name_cn);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_change = itemView.findViewById(R.id.txt_change);
        }
    }
}
