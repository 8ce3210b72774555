/*
 * Binds each task bean to a card whose layout depends on the mode set through setType. Mode 1
 * shows progress and a claim state, mode 2 shows claim eligibility and order capacity, and any
 * other mode shows a finished task with its penalty and refund. Each card nests a
 * UnionTaskDetailAdapter in a three-column grid listing the bean's behaviors. The state button's
 * tag holds what a click needs: an integer code in mode 1, or a message string in mode 2, which
 * the listener set at the end of each bind reads back.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.math.BigDecimal;

import org.calvoro.DataTaskHelper.beans.TaskItemBean;
import org.calvoro.DataTaskHelper.beans.TaskItemDetail;
import org.calvoro.common.NumberUtils;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.messenger.support.widget.StaggeredGridLayoutManager;
import org.calvoro.ui.ActionBar.ConfirmDialog;

/**
 * 联盟任务适配器
 */
public class UnionTaskAdapter extends CommonAdapter<TaskItemBean> {
    /**
     * Display mode read by every bind and passed to each nested adapter. Values 1 and 2 have their
     * own branches, and every other value takes the finished-task branch.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public UnionTaskAdapter(Context context) {
        super(context);
    }



    @Override
    public MyViewHolder getHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final   int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final  TaskItemBean bean = list.get(position);
        // The nested grid is refilled from this bean's behaviors on every bind because holders are
        // reused across positions. The mode goes down before the refresh so the inner bind picks
        // icon colour from it, and only mode 1 hands over the click callback.
        viewHolder.adapter.setList(list.get(position).behaviors);
        viewHolder.adapter.setType(type);
        viewHolder.adapter.notifyDataSetChanged();
        if (type == 1){
            viewHolder.adapter.setCallback(callback);
        }
        if (type ==1){
            // Rounds the remaining time up to whole days, treating leftTime as seconds: 90000
            // gives (90000 + 86399) / 86400 = 2, 1 gives 1 and 0 gives 0.
            viewHolder.TimeLimit.setText(String.format(LocaleController.getString(R.string.TimeLimit),(bean.leftTime + 86399) / 86400));
        }else {
            viewHolder.TimeLimit.setText(String.format(LocaleController.getString(R.string.TimeLimit),bean.timeLimit));
        }
        viewHolder.DefaultGold.setText(String.format(LocaleController.getString(R.string.DefaultGold),bean.mulctRate));
        viewHolder.TaskSate.setText(LocaleController.getString(R.string.CollectTask));
        // The stored language setting, defaulting to zh, picks between the bean's name and its
        // English name. Mode 2 below appends to whichever is chosen here.
        String  language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if ("zh".equals(language)) {
            viewHolder.txt_name.setText( bean.name);
        } else {
            viewHolder.txt_name.setText(bean.nameEnglish);
        }

        viewHolder.GuaranteedGold.setText(String.format(LocaleController.getString(R.string.GuaranteedGold),bean.deposit+" "+bean.depositCoin));
        if (type ==1){
            // Only category 3 shows the loop counter and the time limit; other categories hide
            // both.
            if(bean.category == 3){
                viewHolder.txt_name.setText(viewHolder.txt_name.getText().toString());
                viewHolder.Number.setVisibility(View.VISIBLE);
                viewHolder.TimeLimit.setVisibility(View.VISIBLE);
            }else {
                viewHolder.Number.setVisibility(View.GONE);
                viewHolder.TimeLimit.setVisibility(View.GONE);
            }
            viewHolder.line_deposit.setVisibility(View.GONE);
            viewHolder.Number.setText(String.format(LocaleController.getString(R.string.Number),bean.completedTimes+"/"+bean.loopTimes));
            // Category 1 labels the reward as a task reward; every other category labels it as
            // today's reward.
            if (bean.category == 1){
                viewHolder.EarnRewards.setText(LocaleController.getString(R.string.TaskRewards));
            }else{
                viewHolder.EarnRewards.setText(LocaleController.getString(R.string.TodayRewards));
            }
            viewHolder.EarnRewardsNum.setText(String.valueOf(bean.reward));
            // A task with no time left shows as ended with tag 3 before daily progress is looked
            // at.
            if (bean.leftTime == 0) {
                viewHolder.TaskSate.setText(LocaleController.getString(R.string.EndTask));
                viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme);
                viewHolder.TaskSate.setTag(3);

            }else {
                if (!bean.dailyComplete) {
                    boolean state = true;
                    // The task is claimable only when every behavior has reached its goal. The
                    // loop stops at the first behavior below goal. An empty behavior list leaves
                    // state true, so such a task shows the claim label with tag 2.
                    for (final TaskItemDetail taskItemDetail : bean.behaviors){
                        if (taskItemDetail.completed < taskItemDetail.goal) {
                            state = false;
                            break;
                        }
                    }
                    if (!state){
                        viewHolder.TaskSate.setText(LocaleController.getString(R.string.TaskInProgress));
                        viewHolder.TaskSate.setTag(null);
                        viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme);
                    }else {
                        viewHolder.TaskSate.setText(LocaleController.getString(R.string.CollectAward));
                        viewHolder.TaskSate.setTag(2);
                        viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme);
                    }
                } else {
                    // Once the daily work is done, the button stays grey with tag -1 while loops
                    // remain. When completedTimes equals loopTimes, it shows ended with tag 3.
                    if (bean.completedTimes != bean.loopTimes) {
                        viewHolder.TaskSate.setText(LocaleController.getString(R.string.Completed2));
                        viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme_gray);
                        viewHolder.TaskSate.setTag(-1);
                    } else {
                        viewHolder.TaskSate.setText(LocaleController.getString(R.string.EndTask));
                        viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme);
                        viewHolder.TaskSate.setTag(3);
                    }
                }
            }

        }else if (type ==2){
            // Appends the order usage to the name, for example 3/10 when processOrders is 3 and
            // maxOrders is 10.
            viewHolder.txt_name.setText(viewHolder.txt_name.getText().toString()+" "+ bean.missionLimit.processOrders + "/"+bean.missionLimit.maxOrders);
            // Mode 2 rebuilds the penalty text with a percent sign after the formatted rate.
            viewHolder.DefaultGold.setText(String.format(LocaleController.getString(R.string.DefaultGold),bean.mulctRate)+"%");
            // Capacity is checked before eligibility, so a full task shows the full label even
            // when the user's referral counts also fall short.
            if (bean.missionLimit.maxOrders <= bean.missionLimit.processOrders) {
                viewHolder.TaskSate.setText(LocaleController.getString(R.string.TaskFull));
                viewHolder.TaskSate.setTag(LocaleController.getString(R.string.PleaseFinishTask));
                viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme_gray);
            } else {
                // Direct referrals are checked before total referrals. A shortfall in either
                // stores a non-empty message as the tag, which the click listener turns into a
                // conditions dialog. An empty tag marks the task as collectable.
                if (bean.missionLimit.userDirectRecommendCount < bean.missionLimit.directRecommendCount) {
                    viewHolder.TaskSate.setText(LocaleController.getString(R.string.check_claim_conditions));
                    viewHolder.TaskSate.setTag(LocaleController.getString(R.string.notEligibleCollection));
                    viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme);
                } else if (bean.missionLimit.userRecommendCount < bean.missionLimit.recommendCount) {
                    viewHolder.TaskSate.setText(LocaleController.getString(R.string.check_claim_conditions));
                    viewHolder.TaskSate.setTag(LocaleController.getString(R.string.notEligibleCollection));
                    viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme);
                } else {
                    viewHolder.TaskSate.setText(LocaleController.getString(R.string.CollectTask));
                    viewHolder.TaskSate.setTag("");
                    viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme);
                }

            }
            viewHolder.line_deposit.setVisibility(View.VISIBLE);
            viewHolder.Refunded.setVisibility(View.GONE);
            viewHolder.Number.setText(String.format(LocaleController.getString(R.string.Number),bean.loopTimes)+LocaleController.getString(R.string.Ring));
            viewHolder.EarnRewards.setText(LocaleController.getString(R.string.TotalTaskReward));
            // The total reward is loops times the per-loop reward plus the extra reward: 5 loops
            // of 2 with an extra 3 give 13.
            String EarnRewardsNum = NumberUtils.getPrettyNumber(new BigDecimal(bean.loopTimes).multiply(new BigDecimal(bean.reward)).add(new BigDecimal(bean.extraReward)));
            viewHolder.EarnRewardsNum.setText(EarnRewardsNum);
        } else{
            //任务挖矿已结束
            viewHolder.txt_name.setText(viewHolder.txt_name.getText().toString());

            // The penalty is deposit times mulctRate divided by 100: a deposit of 200 at rate 5
            // gives 10. A task that still has time left reports 0 instead.
            String defaultGolds = NumberUtils.getPrettyNumber(new BigDecimal(bean.deposit).multiply(new BigDecimal(bean.mulctRate)).divide(new BigDecimal(100)), 2);
            if (bean.leftTime > 0){
                defaultGolds = "0";
            }
            viewHolder.DefaultGold.setText(String.format(LocaleController.getString(R.string.DefaultGold),defaultGolds+" OLO"));
            viewHolder.TaskSate.setText(LocaleController.getString(R.string.HasEnded));
            viewHolder.TaskSate.setBackgroundResource(R.drawable.half_circle_theme_gray);
            viewHolder.line_deposit.setVisibility(View.VISIBLE);
            viewHolder.Refunded.setVisibility(View.VISIBLE);
            viewHolder.Number.setText(String.format(LocaleController.getString(R.string.Number),bean.completedTimes+"/"+bean.loopTimes));
            // The extra reward counts only when all loops were completed. Otherwise the amount is
            // completedTimes times reward, so 3 loops at 2 give 6.
            if (bean.completedTimes == bean.loopTimes){
                String  EarnRewardsNum = NumberUtils.getPrettyNumber(new BigDecimal(bean.loopTimes).multiply(new BigDecimal(bean.reward)).add(new BigDecimal(bean.extraReward)));
                viewHolder.EarnRewardsNum.setText(EarnRewardsNum);
            }else {
                String  EarnRewardsNum = NumberUtils.getPrettyNumber(new BigDecimal(bean.completedTimes).multiply(new BigDecimal(bean.reward)));
                viewHolder.EarnRewardsNum.setText(EarnRewardsNum);
            }
            // Refund state 1 shows as refunded; any other value shows as not refunded.
            if (bean.refundState == 1){
                viewHolder.Refunded.setText(LocaleController.getString(R.string.Refunded));
            }else{
                viewHolder.Refunded.setText(LocaleController.getString(R.string.NoRefund));
            }
        }
        viewHolder.TaskSate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag makes the tap do nothing, as in mode 1's in-progress state. Modes
                // other than 1 and 2 never react to the tap.
                if(v != null && v.getTag() != null) {
                    if (type == 1){
                        // The value passed is the state code stored in the tag, not the adapter
                        // position.
                        int state = Integer.parseInt(v.getTag().toString());
                        // The callback receives 3 for ended, 2 for claimable or -1 for completed
                        // today, together with the bean.
                        callback.callback(state,bean);
                    }else if (type ==2){
                        // A non-empty tag, set when the task is full or the user lacks referrals,
                        // opens a dialog listing the required direct and total referral counts.
                        if (v.getTag().toString().length()>0) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(LocaleController.getString(R.string.ValidFriend) + bean.missionLimit.directRecommendCount).append("\n").append(LocaleController.getString(R.string.CommunityUsers2) + bean.missionLimit.recommendCount);
                            ConfirmDialog.Builder builders = new ConfirmDialog.Builder(context);
                            builders.setMessage(builder.toString());
                            builders.setTitle(LocaleController.getString(R.string.claim_conditions));
                            builders.setPositiveButton(LocaleController.getString(R.string.get_it), null);
                            builders.show();
                        }else {
                            // An empty tag means the task can be collected, which is reported to
                            // the callback with code 1.
                            callback.callback(1,bean);
                        }
                    }

                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_union_task;
    }

    public class ViewHolder extends MyViewHolder {
        public ViewHolder(View view) {
            super(view);
            // Behaviors are laid out three per row. The item animator is removed so the
            // notifyDataSetChanged done on every outer bind does not animate the inner grid.
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            list.setLayoutManager(mLayoutManager);
            list.setItemAnimator(null);
            adapter = new UnionTaskDetailAdapter(context);
            list.setAdapter(adapter);
            TimeLimit = (TextView) findViewById(R.id.TimeLimit);
            Number = (TextView) view.findViewById(R.id.Number);
            EarnRewards= (TextView) view.findViewById(R.id.EarnRewards);
            EarnRewards.setText(LocaleController.getString(R.string.EarnRewards));
            GuaranteedGold = (TextView) view.findViewById(R.id.GuaranteedGold);
            DefaultGold = (TextView) view.findViewById(R.id.DefaultGold);
            Refunded = (TextView) view.findViewById(R.id.Refunded);
            Refunded.setText(LocaleController.getString(R.string.Refunded));
            TaskSate = (TextView) view.findViewById(R.id.TaskSate);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            line_deposit = view.findViewById(R.id.line_deposit);
            EarnRewardsNum = (TextView) view.findViewById(R.id.EarnRewardsNum);
            EarnRewards= (TextView) view.findViewById(R.id.EarnRewards);
        }
        public UnionTaskDetailAdapter adapter;
        public TextView TimeLimit;
        public TextView Number;
        public TextView GuaranteedGold;
        public TextView DefaultGold;
        public TextView Refunded;
        public TextView TaskSate;
        public TextView txt_name;
        /**
         * This initializer runs after super(view) and before the constructor body, so list is
         * already looked up when the constructor sets its layout manager and adapter.
         */
        public RecyclerView list= (RecyclerView) findViewById(R.id.list);
        private View line_deposit;
        public TextView EarnRewardsNum;
        public TextView EarnRewards;

    }



}
