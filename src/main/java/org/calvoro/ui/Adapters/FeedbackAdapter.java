/*
 * Renders a feedback conversation as chat rows. Messages whose replier is 2 appear on the left
 * under a fixed service name, and all others appear on the right. Each message shows as HTML text
 * when type is 1 and as an image otherwise. The adapter relies on the inherited list and context
 * fields, and on getHolder and getLayoutId for the row holder and layout. Tapping any image
 * gathers the list's images into one gallery and opens ImgCirclePagerActivity at the tapped one,
 * which it finds through the item id stored in the view tag during binding.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.FeedbackMsgBean;
import org.calvoro.DataTaskHelper.beans.UserProfileBean;
import org.calvoro.common.SharedPreferencesHelper;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.me.ImgCirclePagerActivity;

public class FeedbackAdapter extends CommonAdapter<FeedbackMsgBean> {

    public FeedbackAdapter(Context context) {
        super(context);
    }

    @Override
    public MyViewHolder getHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast expects the holder that getHolder built.
        final ViewHolder mHolder = (ViewHolder) holder;
        final FeedbackMsgBean item = list.get(position);
        // The listener and id tag are set on every bind, not once per holder, because recycled
        // holders show different items; the listener reads the id back from tag R.id.quit to find
        // the tapped item.
        mHolder.img_right.setOnClickListener(onClickListener);
        mHolder.img_left.setOnClickListener(onClickListener);
        mHolder.img_left.setTag(R.id.quit, item.id);
        mHolder.img_right.setTag(R.id.quit, item.id);

        // A replier of 2 selects the left side, and any other value goes right; the unused side's
        // container is hidden so each row shows a single bubble.
        if (item.replier == 2) {
            mHolder.line_left.setVisibility(View.VISIBLE);
            mHolder.line_right.setVisibility(View.GONE);
            if (item.type == 1) {
                setTextViewHtml(mHolder.msg_left, item.getContextHalf());
                mHolder.msg_left.setVisibility(View.VISIBLE);
                mHolder.img_left.setVisibility(View.GONE);
            } else {
                mHolder.msg_left.setVisibility(View.GONE);
                mHolder.img_left.setVisibility(View.VISIBLE);
                // Left-side images load only from url, with the placeholder shown until the load
                // finishes.
                Glide.with(context).load(item.url).placeholder(R.drawable.nophotos)
                        .into(mHolder.img_left);
            }
        } else {
            mHolder.line_left.setVisibility(View.GONE);
            mHolder.line_right.setVisibility(View.VISIBLE);
            if (item.type == 1) {

                setTextViewHtml(mHolder.msg_right, item.getContextHalf());

                mHolder.msg_right.setVisibility(View.VISIBLE);
                mHolder.img_right.setVisibility(View.GONE);
            } else {
                mHolder.msg_right.setVisibility(View.GONE);
                mHolder.img_right.setVisibility(View.VISIBLE);
                // Right-side images prefer the remote url; when url is null, the item's uri is
                // loaded as a bitmap instead.
                if (item.url != null) {
                    Glide.with(context).load(item.url).placeholder(R.drawable.nophotos)
                            .into(mHolder.img_right);
                } else {
                    Glide.with(context).asBitmap().load(item.uri).placeholder(R.drawable.nophotos)
                            .into(mHolder.img_right);
                }
            }
        }

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads back the item id that binding stored in the tag, so the tag's string form has
            // to parse as an integer.
            int id = Integer.parseInt(v.getTag(R.id.quit).toString());
            int startIndex = 0;
            List<String> list_str = new ArrayList<>();
            // The gallery holds every item with a non-blank url, or else a local uri, in list
            // order. The start index is the last gallery entry added at or before the tapped item.
            for (FeedbackMsgBean bean : list) {
                if (bean.url != null && bean.url.trim().length() > 0) {
                    list_str.add(bean.url);
                } else if (bean.uri != null) {
                    list_str.add(bean.uri.toString());
                }
                // If several items share the tapped id, the last one wins. Example: with items A
                // (url), B (text, no url or uri) and C (url), tapping C builds [A, C] and sets
                // startIndex to 1.
                if (bean.id == id) {
                    startIndex = list_str.size() - 1;
                }
            }
            Intent intent = new Intent(context, ImgCirclePagerActivity.class);
            // ArrayList is Serializable, so the cast lets the whole list travel as an intent
            // extra.
            intent.putExtra("imageList", (Serializable) list_str);
            intent.putExtra("showDownBtn", false);
            intent.putExtra("position", startIndex);
            context.startActivity(intent);
        }
    };

    /**
     * Field initializers run right after super(itemView) returns, so each view lookup happens once
     * per holder, before the constructor body sets the name and avatar.
     */
    public class ViewHolder extends MyViewHolder {

        private View line_left = findViewById(R.id.line_left);
        private View line_right = findViewById(R.id.line_right);

        private TextView name_left = findViewById(R.id.name_left);

        private ImageView avatar_left = findViewById(R.id.avatar_left);
        private ImageView avatar_right = findViewById(R.id.avatar_right);

        private ImageView img_left = findViewById(R.id.img_left);
        private ImageView img_right = findViewById(R.id.img_right);

        private TextView msg_left = findViewById(R.id.msg_left);
        private TextView msg_right = findViewById(R.id.msg_right);

        public ViewHolder(View itemView) {
            super(itemView);
            // The left label is the same localized service name for every row, so it is set once
            // per holder rather than on each bind.
            name_left.setText(LocaleController.getString(R.string.CalvoRoService));
            // The user's avatar is read once per holder from the serialized UserProfile setting.
            // If the setting is absent, the avatar is blank, or deserializing fails, avatar_right
            // keeps its layout default.
            String profile = MessagesController.getGlobalMainSettings().getString("UserProfile", null);
            if (profile != null) {
                try {
                    UserProfileBean bean = (UserProfileBean) SharedPreferencesHelper.deSerialization(profile);
                    if (!TextUtils.isEmpty(bean.avatar)) {
                        Glide.with(context).load(bean.avatar).into(avatar_right);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_feedback_layout;
    }
}
