/*
 * Shows NewListBean entries as full-width image cards with a title in a RecyclerView. Each image
 * loads through Glide with a resize query sized to the screen width and a fixed height. Tapping a
 * card parses the bean's id as an int and passes it to the AbstractCallback. getList exposes the
 * backing list so callers can read its items.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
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

public class TrainingListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NewListBean> list;
    private AbstractCallback callback;

    public void setList(List<NewListBean> list) {
        this.list = list;
    }

    public List<NewListBean> getList() {
        return list;
    }

    public TrainingListAdapter(Context context, List<NewListBean> list) {
        this.context = context;
        this.list = list;
        if (list==null){
            this.list = new ArrayList<>();
        }
        // Cards span the full screen width and take their height from dp(203); both values feed
        // the resize query.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.width = displayMetrics.widthPixels;
        this.height  = AndroidUtilities.dp(203);
    }

    private int width;
    private int height;

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_training_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;

        String url = list.get(position).getImgUrl();
        // URLs that already contain a query string are loaded unchanged.
        if (url != null && !url.contains("?")) {
            // 添加裁剪参数，作为查询参数
            url += "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
        }
        KLog.e("imgUrl",url);
        // The size is logged only once the ImageView has been laid out; a freshly created holder
        // reports width 0.
        if (myHolder.img.getWidth() > 0) {
            KLog.e("getWidth",myHolder.img.getWidth()+" | "+myHolder.img.getHeight());
        }
        Glide.with(context).load(url).placeholder(R.drawable.nophotos).into(myHolder.img);
        myHolder.txt_title.setText(list.get(position).getTitle());
        // A non-clickable image does not consume the tap, so the tap reaches the listener on
        // itemView.
        myHolder.img.setClickable(false);
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    // Integer.parseInt turns an id of "42" into 42 for the callback, and throws
                    // NumberFormatException for an id that is not a decimal integer, such as
                    // "12a".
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
        public ImageView img;
        public TextView txt_title;
        public View itemView;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            img = itemView.findViewById(R.id.img);
            txt_title = itemView.findViewById(R.id.txt_title);
        }
    }

}
