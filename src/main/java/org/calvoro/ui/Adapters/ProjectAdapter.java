/*
 * Shows ActionItemBean entries as image-and-title cells in a RecyclerView and passes the tapped
 * entry to an optional callback. The constructor works out one fixed cell size from the screen
 * width, and onBindViewHolder uses that size to build a resize query on each image URL before
 * Glide loads it with a placeholder. A null list at construction becomes an empty list, so
 * getItemCount starts at zero instead of failing.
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

import org.calvoro.DataTaskHelper.beans.ActionItemBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class ProjectAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ActionItemBean>list;
    private int width, height;
    private AbstractCallback callback;

    public void setList(List<ActionItemBean> list) {
        this.list = list;
    }

    public List<ActionItemBean> getList() {
        return list;
    }

    public ProjectAdapter(Context context, List<ActionItemBean>list) {
        this.context = context;
        this.list = list;
        if ( list==null ) this.list = new ArrayList<>();
        width = context.getResources().getDisplayMetrics().widthPixels;
        // Splits the screen width, less 52 dp in total, into three columns; for example 1080 px
        // with dp(52) at 156 px gives (1080 - 156) / 3 = 308 px per cell.
        width = (width - AndroidUtilities.dp(52)) / 3;
        // The height is a fixed 108 dp and does not depend on the screen, so cells keep the same
        // height on any width.
        height = AndroidUtilities.dp(108);
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView img;
        public TextView txt_title;
        public View itemView;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            img = (ImageView)itemView.findViewById(R.id.img);
            txt_title = (TextView)itemView.findViewById(R.id.txt_title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_item_project, null);
        MyViewHolder myViewHolder = new MyViewHolder(v);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder)holder;

        String url = list.get(position).img;
        // Only a non-null URL that has no query yet gets the resize suffix; a URL that already
        // contains "?" is loaded unchanged, so its existing parameters are not disturbed.
        if (url!=null && !url.contains("?")) {
            url = url+"?x-oss-process=image/resize,m_fill,w_"+width+",h_"+height;
        }
        Glide.with(context).load(url).placeholder(R.drawable.nophotos).into(myViewHolder.img);
        myViewHolder.txt_title.setText(list.get(position).getTitle());
        // The listener keeps the position from bind time and looks the item up in the list only
        // when the cell is tapped.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setCallback has been called, or after it was given null, are
                // ignored.
                if ( callback!=null ) {
                    callback.callback(list.get(position));
                }
            }
        };
        myViewHolder.itemView.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
