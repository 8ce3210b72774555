/*
 * Binds one behavior of a task to an icon, a label and a completed/goal counter, and reports taps
 * through the callback with a numeric code. The bind maps each known behavior string to its icon,
 * label and a code from 1 to 18, written onto the bean's type field. The click listener reads that
 * field back at tap time, so the code exists only after the row has been bound. The mode given
 * through setType decides whether icons show in colour or grey.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.calvoro.DataTaskHelper.beans.TaskItemDetail;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * 联盟任务项适配器
 */
public class UnionTaskDetailAdapter extends CommonAdapter<TaskItemDetail> {

    /**
     * Mode from the outer task adapter: 1 keeps icons in colour, and any other value greys them.
     */
    private int type;
    public UnionTaskDetailAdapter(Context context) {
        super(context);
    }

    public void setType(int type){
        this.type = type;
    }

    @Override
    public MyViewHolder getHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The position is captured at bind time, and the bean's type is read only on tap, after
        // the mapping below has filled it. An unknown behavior leaves type untouched, so the
        // callback gets whatever value the bean already held.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback(list.get(position).type);
                }

            }
        });
        if (type == 1) {
            // Clearing is needed because holders are reused: a row bound earlier in grey mode
            // would otherwise keep its grey filter.
            viewHolder.img.clearColorFilter();
        }else{
            // 灰度显示
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns every colour to its grey level, so the icon keeps its shape but
            // loses its colour.
            cm.setSaturation(0);
            ColorMatrixColorFilter mColorMatrixColorFilter = new ColorMatrixColorFilter(cm);
            viewHolder.img.setColorFilter(mColorMatrixColorFilter);
        }

        final   TaskItemDetail bean = list.get(position);
        // Known behaviors map to fixed icons, labels and codes. Several of them share the share
        // icon and differ only by label and code.
        if ("set_bt_password".equals(bean.behavior)){  // 设置支付密码
            viewHolder.img.setImageResource(R.drawable.icon_task_payment);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.icon_task_payment));
            bean.type = 1;
        }else if ("bind_olo_account".equals(bean.behavior)){ //绑定OLO账号
            viewHolder.img.setImageResource(R.drawable.icon_task_olo);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.icon_task_olo));
            bean.type = 2;
        } else if ("bind_real_name".equals(bean.behavior)){ //实名认证
            viewHolder.img.setImageResource(R.drawable.icon_task_cer);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.icon_task_cer));
            bean.type = 3;
        }else if ("ads_click".equals(bean.behavior)){ //广告点击
            viewHolder.img.setImageResource(R.drawable.icon_task_click);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.icon_task_click));
            bean.type = 4;
        }else if ("read_news".equals(bean.behavior)){ //阅读资讯
            viewHolder.img.setImageResource(R.drawable.icon_task_read);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.icon_task_read));
            bean.type = 5;
        }else if ("share_app".equals(bean.behavior)){ //分享app
            viewHolder.img.setImageResource(R.drawable.icon_task_share);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.share_app));
            bean.type = 6;
        }else if ("share_mining".equals(bean.behavior)){ //分享挖矿
            viewHolder.img.setImageResource(R.drawable.icon_task_share);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.share_mining));
            bean.type = 7;
        }else if ("SignIn".equals(bean.behavior)){ //签到
            viewHolder.img.setImageResource(R.drawable.icon_task_sign);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.sign));
            bean.type = 8;
        }else if ("share_news".equals(bean.behavior)){ //分享资讯
            viewHolder.img.setImageResource(R.drawable.icon_task_share);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_share_news));
            bean.type = 9;
        }else if ("share_video".equals(bean.behavior)){ //分享视频
            viewHolder.img.setImageResource(R.drawable.icon_task_share);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_share_video));
            bean.type = 10;
        }else if ("train_document_view".equals(bean.behavior)){ //查看培训文档
            viewHolder.img.setImageResource(R.drawable.icon_task_watch);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_train_document_view));
            bean.type = 11;
        }else if ("train_course_share".equals(bean.behavior)){ //分享培训课程
            viewHolder.img.setImageResource(R.drawable.icon_task_share);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_train_course_share));
            bean.type = 12;
        }else if ("qrcode_scan_click".equals(bean.behavior)){ //拓客扫码
            viewHolder.img.setImageResource(R.drawable.icon_task_payment);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_qr_scan));
            bean.type = 13;
        }else if ("train_course_view".equals(bean.behavior)){ //查看培训课堂
            viewHolder.img.setImageResource(R.drawable.icon_task_watch);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_train_course_view));
            bean.type = 14;
        }else if ("download_app".equals(bean.behavior)){ //下载APP
            viewHolder.img.setImageResource(R.drawable.icon_task_download);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.DownloadApp));
            bean.type = 15;
        }else if ("share_activity".equals(bean.behavior)){ //分享活动
            viewHolder.img.setImageResource(R.drawable.icon_task_share);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_share_activity));
            bean.type = 16;
        }else if("share_project".equals(bean.behavior)) { //分享项目
            viewHolder.img.setImageResource(R.drawable.icon_task_share);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_share_project));
            bean.type = 17;
        }else if ("video_view".equals(bean.behavior)){ //观看视频
            viewHolder.img.setImageResource(R.drawable.icon_task_share);
            viewHolder.txt_name.setText(LocaleController.getString(R.string.task_video_view));
            bean.type = 18;
        }else{
            // Unknown behaviors use the default icon and the bean's behaviorIntro text as the
            // label, and get no code.
            viewHolder.img.setImageResource(R.drawable.icon_task_default);
            viewHolder.txt_name.setText(bean.behaviorIntro);
        }
        // Progress shows as completed/goal, for example 2/5. The background turns blue once
        // completed reaches or passes the goal, so 5/5 and 6/5 are blue and 4/5 is grey.
        viewHolder.txt_action.setText(bean.completed + "/" + bean.goal);
        if (bean.goal <= bean.completed) {
            viewHolder.txt_action.setBackgroundResource(R.drawable.bg_rectangle_blue_seven);
        } else {
            viewHolder.txt_action.setBackgroundResource(R.drawable.bg_rectangle_gray_seven);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_union_task_item;
    }

    public class ViewHolder extends MyViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        /**
         * These initializers run after super(view), so the lookups see the inflated item view.
         */
        public ImageView img = findViewById(R.id.img);
        public TextView txt_name = findViewById(R.id.txt_name);
        public TextView txt_action = findViewById(R.id.txt_action);
    }
}
