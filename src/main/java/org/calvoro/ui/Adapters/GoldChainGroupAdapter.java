/*
 * Lists groups of entries. Each row shows the group name and the group's first two entries as
 * half-width image cards. Tapping the more label passes the whole GoldChainBean to the callback,
 * while tapping a card passes that entry's id parsed as an int. Covers are requested at half the
 * screen width minus gutters by 91dp through the x-oss-process resize query.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.GoldChainBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class GoldChainGroupAdapter extends RecyclerView.Adapter {

    private AbstractCallback callback;
    private int type = 0;

    private Context context;
    private List<GoldChainBean> list;
    private int width;
    private int height;

    public void setList(List<GoldChainBean> list) {
        this.list = list;
    }

    public GoldChainGroupAdapter(Context context, List<GoldChainBean> list) {

        this.context = context;
        this.list = list;
        if (list == null) {
            this.list = new ArrayList<>();
        }

        // The width is half of the screen minus 43dp, using integer division; for example, 1080px
        // at density 3 gives (1080 - 129) / 2 = 475.
        height = AndroidUtilities.dp(91);
        width = context.getResources().getDisplayMetrics().widthPixels;
        width = (width - AndroidUtilities.dp(43)) / 2;

    }

    /**
     * Same setup as the two-argument constructor, and it also records type.
     */
    public GoldChainGroupAdapter(Context context, List<GoldChainBean> list, int type) {

        this.context = context;
        this.list = list;
        if (list == null) {
            this.list = new ArrayList<>();
        }

        height = AndroidUtilities.dp(91);
        width = context.getResources().getDisplayMetrics().widthPixels;
        width = (width - AndroidUtilities.dp(43)) / 2;
        this.type = type;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflating with a null parent means the root's layout_ attributes from XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(
                R.layout.adapter_gold_chain, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;

        holder.title.setText(list.get(position).name);

        // Every group needs a non-null list with at least one entry; an empty list throws
        // IndexOutOfBoundsException here.
        String cover = list.get(position).list.get(0).getImgUrl();
        if (cover != null && !cover.contains("?")) {
            cover = cover + "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
        }
        Glide.with(context).load(cover).placeholder(R.drawable.nophotos).into(holder.img);

        holder.txt_ecology_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    // The more action hands over the group itself rather than an entry id.
                    callback.callback(list.get(position));
                }
            }
        });
        holder.line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.callback(Integer.parseInt(list.get(position).list.get(0).getId()));
                }
            }
        });

        holder.txt_title.setText(list.get(position).list.get(0).getTitle());

        // Only the first two entries are ever shown. With a single entry, the second card becomes
        // INVISIBLE rather than GONE, so it still takes up its space in the row.
        if (list.get(position).list != null && list.get(position).list.size() > 1) {
            holder.line2.setVisibility(View.VISIBLE);
            String cover2 = list.get(position).list.get(1).getImgUrl();
            if (cover2 != null && !cover2.contains("?")) {
                cover2 = cover2 + "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
            }
            Glide.with(context).load(cover2).placeholder(R.drawable.nophotos).into(holder.img2);
            holder.txt_title2.setText(list.get(position).list.get(1).getTitle());
            holder.line2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback) {
                        // Each listener reads list when tapped, so it sees whatever list setList
                        // installed by then, not the one present at bind time.
                        callback.callback(Integer.parseInt(list.get(position).list.get(1).getId()));
                    }
                }
            });
        } else {
            holder.line2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts groups, not the entries inside them.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public ImageView img;
        public ImageView img2;

        public TextView txt_title;
        public TextView txt_title2;

        public TextView title;
        public View line1;
        public View line2;
        public View txt_ecology_more;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            img = (ImageView) itemView.findViewById(R.id.img);
            img2 = (ImageView) itemView.findViewById(R.id.img2);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_title2 = (TextView) itemView.findViewById(R.id.txt_title2);
            title = (TextView) itemView.findViewById(R.id.title);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            txt_ecology_more = itemView.findViewById(R.id.txt_ecology_more);
        }
    }

}
