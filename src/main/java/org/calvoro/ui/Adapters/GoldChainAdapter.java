/*
 * Shows NewListBean entries as full-width image cards with a title. Covers are requested at the
 * screen width minus 32dp by 186dp. Tapping a card passes the entry's id, parsed as an int, to the
 * callback.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class GoldChainAdapter extends RecyclerView.Adapter {

    private AbstractCallback callback;
    private int type = 0;

    private Context context;
    private List<NewListBean> list;
    private int width;
    private int height;

    public void setList(List<NewListBean> list) {
        this.list = list;
    }

    public List<NewListBean> getList() {
        return list;
    }

    public GoldChainAdapter(Context context, List<NewListBean> list) {
        this.context = context;
        this.list = list;
        if (list == null) {
            this.list = new ArrayList<>();
        }

        // Example: a 1080px screen at density 3 gives a width of 1080 - 96 = 984 and a height of
        // 558, and both go into the resize query.
        width = context.getResources().getDisplayMetrics().widthPixels;
        width = width - AndroidUtilities.dp(32);
        height = AndroidUtilities.dp(186);

    }

    /**
     * Same setup as the two-argument constructor, and it also records type.
     */
    public GoldChainAdapter(Context context, List<NewListBean> list, int type) {
        this.context = context;
        this.list = list;
        if (list == null) {
            this.list = new ArrayList<>();
        }

        width = context.getResources().getDisplayMetrics().widthPixels;
        width = width - AndroidUtilities.dp(32);
        height = AndroidUtilities.dp(186);
        this.type = type;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Passing the parent with attachToRoot false lets the row's XML layout params apply
        // without attaching the row here.
        View view = LayoutInflater.from(context).inflate(
                R.layout.adapter_gold_chain1, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        String cover = list.get(position).getImgUrl();
        // URLs that already carry a query are used unchanged; all others get the resize parameters
        // appended.
        if (cover != null && !cover.contains("?")) {
            cover = cover + "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
        }
        KLog.e("imgUrl", cover);

        // A fresh holder has not been laid out yet, so its size is logged only once the image has
        // been measured.
        if (holder.img.getWidth() > 0) {
            KLog.e("getWidth", holder.img.getWidth() + " | " + holder.img.getHeight());
        }
        Glide.with(context).load(cover).placeholder(R.drawable.nophotos).into(holder.img);
        holder.txt_title.setText(list.get(position).getTitle());
        // Because the image is not clickable, it does not consume taps, and they reach the
        // itemView listener.
        holder.img.setClickable(false);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != callback) {
                    // getId returns a string, so a non-numeric id makes parseInt throw
                    // NumberFormatException when the card is tapped.
                    callback.callback(Integer.parseInt(list.get(position).getId()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public ImageView img;
        public TextView txt_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            img = (ImageView) itemView.findViewById(R.id.img);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
        }
    }
}
