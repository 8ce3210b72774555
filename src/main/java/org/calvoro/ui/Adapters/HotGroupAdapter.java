/*
 * Shows hot-group entries in a RecyclerView, taking its Context from the fragment's parent
 * activity at construction. Each bind loads the logo with Glide and fills the name and the
 * formatted member and heat line. It then attaches one shared listener to both the whole row and
 * the join button, so either tap opens the same groupUrl through Browser.openUrl. getList returns
 * the backing list itself, so callers can change it and then notify the adapter.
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

import org.calvoro.DataTaskHelper.beans.HotGroupInfo;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.BaseFragment;

/**
 * Hot groups: logo, name, members and heat. A tap opens the group's link.
 */
public class HotGroupAdapter extends RecyclerView.Adapter {

    private List<HotGroupInfo> list;
    private Context context;
    private boolean divideVisible = true;

    public HotGroupAdapter(BaseFragment fragment, List<HotGroupInfo> list) {
        // The adapter holds this activity for its whole life and uses it for inflation, for Glide
        // and for opening links, so it must be non-null when the adapter is built.
        this.context = fragment.getParentActivity();
        this.list = list;
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
    }

    public List<HotGroupInfo> getList() {
        return list;
    }

    /**
     * Nothing turns the divider back on. Rows already on screen keep their divider until they are
     * bound again.
     */
    public void setDivideGone() {
        divideVisible = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_hot_group, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final HotGroupInfo bean = list.get(position);
        Glide.with(context).load(bean.logo).placeholder(R.drawable.nophotos).into(myViewHolder.img_logo);
        myViewHolder.txt_group_name.setText(bean.groupName);
        // The string resource is formatted with totalCount as its first argument and hot as its
        // second.
        myViewHolder.txt_group_count.setText(LocaleController.formatString("hotGroupCount", R.string.hotGroupCount, bean.totalCount, bean.hot));
        myViewHolder.view_divide.setVisibility(divideVisible ? View.VISIBLE : View.GONE);
        View.OnClickListener open = v -> Browser.openUrl(context, bean.groupUrl);
        myViewHolder.itemView.setOnClickListener(open);
        myViewHolder.txt_group_join.setOnClickListener(open);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_logo;
        public TextView txt_group_name;
        public TextView txt_group_count;
        public View txt_group_join;
        public View view_divide;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_logo = itemView.findViewById(R.id.img_logo);
            txt_group_name = itemView.findViewById(R.id.txt_group_name);
            txt_group_count = itemView.findViewById(R.id.txt_group_count);
            txt_group_join = itemView.findViewById(R.id.txt_group_join);
            view_divide = itemView.findViewById(R.id.view_divide);
        }
    }
}
