/*
 * Shows action items as tiles, each with an image, a title and an optional HTML description. The
 * constructor sizes the images once from the screen width, and every bind adds those sizes to the
 * image url as resize parameters. The type field decides both the layout and what a tap does, so
 * it should be set before any rows are created.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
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
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * Grid of action tiles. With type 1, a tap returns the item, then its id, through the callback.
 * With any other type, a tap opens the item's url in the browser and the second layout is used.
 */
public class ActionAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ActionItemBean> list;
    /**
     * Image size in pixels, sent as resize parameters in each image url; zero until the
     * constructor computes it.
     */
    private int width  = 0;
    private int height = 0;
    private AbstractCallback callback;
    private int type = 1;

    /**
     * Replaces the list without notifying the RecyclerView, and, unlike the constructor, does not
     * turn null into an empty list.
     */
    public void setList(List<ActionItemBean> list) {
        this.list = list;
    }

    public ActionAdapter(Context context, List<ActionItemBean> list) {
        this.context = context;
        this.list = list;
        if (list ==null){
            this.list = new ArrayList<>();
        }
        width = context.getResources().getDisplayMetrics().widthPixels;
        // Two tiles share the screen width after dp(41) is taken off. If the screen is 1080 pixels
        // wide and dp(41) returns 123, width is (1080 - 123) / 2 = 478 after integer division.
        width = (width - AndroidUtilities.dp(41)) / 2;
        height = AndroidUtilities.dp(91);
    }

    public List<ActionItemBean> getList() {
        return list;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.adapter_item_action;
        // The layout is chosen from the type in force when the holder is created, not when it is
        // bound.
        if (type != 1) {
            layout = R.layout.adapter_item_action2;
        }
        View inflate = LayoutInflater.from(context).inflate(layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        String url = list.get(position).img;
        // Urls that already have a query string are left as they are, so parameters are added only
        // once. Null urls are passed to Glide unchanged.
        if (url != null && !url.contains("?")) {
            url = url + "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
        }
        final ActionItemBean bean = list.get(position);
        Glide.with(context).load(url)
                .placeholder(R.drawable.nophotos)
                .into(myViewHolder.img);
        myViewHolder.txt_title.setText(bean.getTitle());
        if (bean.phrase != null) {
            // The bean itself is changed, so later binds of the same item find no newline left to
            // replace. Html.fromHtml then shows each break tag as a line break.
            bean.phrase = bean.phrase.replace("\n", "<br/>");
            // API 24 and later take the overload with a mode flag; older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                myViewHolder.txt_des.setText(Html.fromHtml(bean.phrase, Html.FROM_HTML_MODE_LEGACY));
            } else {
                myViewHolder.txt_des.setText(Html.fromHtml(bean.phrase));
            }
            myViewHolder.txt_des.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.txt_des.setVisibility(View.GONE);
        }
        if (type != 1) {
            myViewHolder.txt_group_join.setText(LocaleController.getString(R.string.JoinNow));
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    if (callback != null) {
                        // Each tap makes two callback calls, the bean first and then its id, so
                        // the callback has to accept both kinds of value.
                        callback.callback(list.get(position));
                        callback.callback(list.get(position).id);
                    }
                } else {
                    Browser.openUrl(context, list.get(position).url);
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
        public TextView txt_des;
        public TextView txt_title;
        public View itemView;
        public TextView txt_group_join;

        public MyViewHolder(View view) {
            super(view);
            itemView = view;
            img = (ImageView) view.findViewById(R.id.img);
            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_des = (TextView) view.findViewById(R.id.txt_des);
            txt_group_join = (TextView) view.findViewById(R.id.txt_group_join);
        }
    }
}
