/*
 * Lists areas by name and passes the tapped area to a callback. The name comes from the stored
 * "language" setting, read again on every bind: "zh" selects name, and any other value selects
 * name_en. The list is never null after construction, since a null argument becomes an empty list.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.AreaBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.BaseFragment;

public class AreaAdapter extends RecyclerView.Adapter {
    private Context context;
    private AbstractCallback callback;

    private List<AreaBean> list;

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }
    public void setList(List<AreaBean> list) {
        this.list = list;
    }
    public AreaAdapter(BaseFragment baseFragment, List<AreaBean> list) {
        // The inflater and all inflation use the fragment's parent activity as the context.
        this.context = baseFragment.getParentActivity();
        this.list = list;
        if (list ==null){
            this.list = new ArrayList<>();
        }
    }

    public List<AreaBean> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_area_layout, parent, false);
        // Each row fills the parent's width and wraps its content's height, whatever the inflated
        // root declared.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inflate.setLayoutParams(layoutParams);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        AreaBean bean = list.get(position);
        // With no stored value the default is "zh", so name is shown.
        String string = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if ("zh".equals(string)) {
            myViewHolder.txt_area.setText(bean.name);
        } else {
            myViewHolder.txt_area.setText(bean.name_en);
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Hands the callback the AreaBean at the position captured when the row was
                    // bound.
                    callback.callback(list.get(position));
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
        public TextView txt_area;

        public MyViewHolder(View view) {
            super(view);
            itemView = view;
            txt_area = (TextView) view.findViewById(R.id.txt_area);
        }
    }
}
