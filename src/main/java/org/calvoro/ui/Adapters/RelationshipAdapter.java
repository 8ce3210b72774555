/*
 * Binds InviterBean entries into rows that show an avatar, a name, a phone number, a colored
 * mining-status label and a creation time. getLayoutId and getHolder give CommonAdapter the row
 * layout and this file's ViewHolder type. The ViewHolder constructor looks up each row view once,
 * and onBindViewHolder fills those views from the bean at the given position after the base class
 * has run its own binding.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import org.calvoro.DataTaskHelper.beans.InviterBean;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * Relationship data
 */
public class RelationshipAdapter extends CommonAdapter<InviterBean> {

    public RelationshipAdapter(Context context) {
        super(context);
    }

    public class ViewHolder extends MyViewHolder {

        public ImageView img;
        public TextView txt_name;
        public TextView txt_phone;
        public TextView txt_action;
        public TextView txt_time;

        public ViewHolder(View view) {
            super(view);
            img = findViewById(R.id.img);
            txt_name = findViewById(R.id.txt_name);
            txt_phone = findViewById(R.id.txt_phone);
            txt_action = findViewById(R.id.txt_action);
            txt_time = findViewById(R.id.txt_time);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        InviterBean bean = list.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // A null, empty or whitespace-only nickname falls back to the last four characters of the
        // phone; for example a phone of 5550001234 shows as 1234.
        if ( bean.nickName!=null && bean.nickName.trim().length()!=0 ) {
            viewHolder.txt_name.setText( bean.nickName );
        } else {
            viewHolder.txt_name.setText( bean.phone.substring(bean.phone.length() - 4) );
        }
        viewHolder.txt_phone.setText(bean.phone);
        // An empty or missing icon sets the default avatar directly without asking Glide, so a
        // recycled row never keeps the previous inviter's picture.
        if ( bean.icon!=null && bean.icon.length()>0 ) {
            Glide.with(context).load(bean.icon).placeholder(R.drawable.logo_avatar).into(viewHolder.img);
        } else {
            viewHolder.img.setImageResource(R.drawable.logo_avatar);
        }

        // Enabled mining shows the started text in green, and anything else shows the not-enabled
        // text in orange.
        if ( bean.isAutoDig ) {
            viewHolder.txt_action.setText(LocaleController.getString(R.string.MiningStarted));
            viewHolder.txt_action.setTextColor(Color.parseColor("#09AF20"));
        } else {
            viewHolder.txt_action.setText(LocaleController.getString(R.string.MiningNotEnabled));
            viewHolder.txt_action.setTextColor(Color.parseColor("#FFA700"));
        }

        // Each space in the timestamp becomes a line break, so a value like "2020-01-01 12:00"
        // shows the date and the time on separate lines.
        viewHolder.txt_time.setText( bean.createdAt.replace(" ", "\n") );

        // The action label is made visible on every bind, whatever state the reused row was in
        // before.
        viewHolder.txt_action.setVisibility(View.VISIBLE);
    }

    @Override
    public MyViewHolder getHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_relationship_layout;
    }
}
