/*
 * Drives a community and task screen with three tabs: community earnings and upgrade progress,
 * today's accepted tasks, and a task square that switches between the open task list and a paged
 * history. The field type records which view is showing (0 community, 1 today, 2 square list, 3
 * history), and onRefresh uses it to pick which loader to run. Each task adapter is built only on
 * the first visit to its view, and each loader returns early while its adapter is null. Task
 * actions arrive through taskBack, which sends requests, shows result dialogs and reloads the
 * affected lists. Notifications and navigation set shouldRefresh, and the next onResume then
 * reloads today's tasks.
 */
package org.calvoro.ui.union;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.UnionHistoryTask;
import org.calvoro.DataTaskHelper.UnionListTask;
import org.calvoro.DataTaskHelper.UnionMemberTask;
import org.calvoro.DataTaskHelper.UnionOrderComplete;
import org.calvoro.DataTaskHelper.UnionTaskComplete;
import org.calvoro.DataTaskHelper.UnionTaskReceive;
import org.calvoro.DataTaskHelper.UnionTodayTask;
import org.calvoro.DataTaskHelper.UserProfileTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.beans.TaskItemBean;
import org.calvoro.DataTaskHelper.beans.UnionCommunityBean;
import org.calvoro.DataTaskHelper.beans.UnionRewardBean;
import org.calvoro.DataTaskHelper.beans.UnionTodayBean;
import org.calvoro.DataTaskHelper.beans.UserProfileBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.NumberUtils;
import org.calvoro.common.SharedPreferencesHelper;
import org.calvoro.common.TTAdManagerHolder;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.ContactsController;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.UnionTaskAdapter;
import org.calvoro.ui.Components.BtInviteImageView;
import org.calvoro.ui.Components.MLImageView;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;
import org.calvoro.ui.discover.ActionListActivity;
import org.calvoro.ui.discover.DappActivity;
import org.calvoro.ui.discover.ProjectListActivity;
import org.calvoro.ui.discover.TrainingActivity;
import org.calvoro.ui.discover.VideoListActivity;
import org.calvoro.ui.me.BTPasswordActivity;
import org.calvoro.ui.me.BindOLOActivity;
import org.calvoro.ui.me.CertificationActivity;
import org.calvoro.ui.wallet.AssetsManagerActivity;

/**
 * Acts as its own click listener for tabs and rows, its own SwipeRefreshLayout listener for the
 * whole page, and its own NotificationCenter delegate for profile and task-upload events; all
 * three are wired in createView.
 */
public class UnionMainActivity extends BaseFragmentDialog implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NotificationCenter.NotificationCenterDelegate {

    /**
     * Tab header labels; the selected tab gets a bold typeface and the other two the default one.
     */
    private TextView txt_community;
    private TextView txt_task_today;
    private TextView txt_task_square;
    /**
     * Underline bars under the tab labels; only the selected tab's bar is VISIBLE, the others are
     * INVISIBLE so the header keeps its height.
     */
    private View view_community_bottom;
    private View view_task_today;
    private View view_task_square;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Content blocks for the three tabs; only one is VISIBLE at a time, the other two are GONE.
     */
    private View layout_community;
    private View layout_today;
    private View layout_square;
    /**
     * The scroll view holding all tabs; its scroll position decides whether the pull-to-refresh
     * gesture is enabled.
     */
    private NestedScrollView scroll_view;

    /**
     * Segment toggles inside the square tab that switch between list_square (open tasks) and
     * list_history.
     */
    private TextView TaskHistory;
    private TextView DailyTasks;

    private MLImageView avatarImage;
    private TextView nameTextView;

    /**
     * list_today uses the plain RecyclerView, while the two square lists are XRecyclerView so that
     * history can page with load-more.
     */
    private RecyclerView list_today;
    private XRecyclerView list_square;
    private XRecyclerView list_history;
    private static final long VIBRATE_DURATION = 200L;
    private static final float BEEP_VOLUME = 0.1f;
    /**
     * Recomputed on each onResume from the ringer mode; the beep plays only while the ringer is in
     * normal mode.
     */
    private boolean playBeep;

    /**
     * A null adapter means its view has not been opened yet; getTaskHistory, getTaskSquare and
     * getTaskToday all check for null before loading.
     */
    private UnionTaskAdapter historyAdapter;
    private UnionTaskAdapter squareAdapter;
    private UnionTaskAdapter todayAdapter;

    /**
     * Zero-based page of task history: onLoadMore adds one, onRefresh on the history view resets
     * it to 0, and a failed request steps it back so the same page is asked for again.
     */
    private int historyPageIndex = 0;

    /**
     * 0 community, 1 today, 2 square list, 3 history; set by the tab and segment clicks and read
     * by onRefresh.
     */
    private int type = 0;

    /**
     * Taken from the last successful today-task response and sent with each UnionTaskComplete
     * request, so a completion depends on today's tasks having loaded at least once.
     */
    private String token;

    /**
     * Reward-video callback shared by all tasks; before it is used, setId stores the order id,
     * which videoShow and videoComplete then report. The no-argument callback runs when the user
     * taps the double-reward button, and callback(int) receives the result of a video load.
     */
    AbstractCallback videoBack = new AbstractCallback() {
        @Override
        public void callback() {
            super.callback();

            // When showRewardVideo returns false, the progress view is shown and a load is started
            // with this same callback, so the load result returns to callback(int) below.
            if (!TTAdManagerHolder.showRewardVideo(getParentActivity(), videoBack)) {
                showLoading();
                TTAdManagerHolder.loadRewardVideo(getParentActivity(), videoBack);
            } else {
                // The video was shown right away, so the stored order id is reported at once.
                TTAdManagerHolder.videoShow(getId());
            }
        }

        @Override
        public void callback(int state) {
            super.callback();
            // Closes the progress view that the no-argument callback opened before loading.
            needHideProgress();
            // State 1 means the load finished: the video is shown and reported. State 0 shows a
            // load-failure toast, and state 2 reports the order id as complete; other states do
            // nothing beyond hiding the progress.
            if (state == 1) {
                TTAdManagerHolder.showRewardVideo(getParentActivity(), videoBack);
                TTAdManagerHolder.videoShow(getId());
            } else if (state == 0) {
                toastMake(R.string.VideoFailedToLoad);
            } else if (state == 2) {
                TTAdManagerHolder.videoComplete(getId());
            }
        }
    };

    /**
     * Callback handed to the today and square adapters. callback(type, object) carries a
     * TaskItemBean and an action: 1 receive, 2 complete, 3 settle the order. callback(index) opens
     * the screen or page that a task row points to.
     */
    AbstractCallback taskBack = new AbstractCallback() {
        @Override
        public void callback(int type, Object object) {
            super.callback(type, object);
            TaskItemBean bean = (TaskItemBean) object;
            if (type == 1) {
                // Receiving needs confirmation first: the type 1 dialog shows the deposit and
                // penalty figures, and only its confirm button runs the inner callback that sends
                // UnionTaskReceive.
                showTaskGetDialog(1, bean, new AbstractCallback() {
                    @Override
                    public void callback() {
                        super.callback();
                        showLoading();
                        taskHelper.execute(new UnionTaskReceive(bean.id), new ICallback<BaseResultBean>() {
                            @Override
                            public void onPostExecute(Object tag, Code code, Exception e, BaseResultBean result) {
                                super.onPostExecute(tag, code, e, result);
                                needHideProgress();
                                // On success the success dialog opens, the square list reloads,
                                // and today's tasks reload too, but only once the today tab has
                                // been opened, since getTaskToday needs its adapter.
                                if (result != null && result.success()) {
                                    showTaskGetDialog(2, bean, null);
                                    // Turns on the spinner before reloading; the loaders turn it
                                    // off again in their result handlers.
                                    swipe_refresh.setRefreshing(true);
                                    getTaskSquare();
                                    if (todayAdapter != null) {
                                        getTaskToday();
                                    }
                                } else if (result != null && result.code == 5015) {
                                    showTaskGetDialog(3, new AbstractCallback() {
                                        @Override
                                        public void callback() {
                                            presentFragment(new AssetsManagerActivity("OLO"));
                                        }
                                    });
                                } else if (result != null && result.code == 5025) {
                                    getTaskSquare();
                                } else {
                                    // Any other outcome, including a null result, becomes a toast
                                    // with the text from AppConfigs.getErrorMessage.
                                    toast(AppConfigs.getErrorMessage(result));
                                }
                            }
                        });
                    }
                });
            } else if (type == 2) {
                // Completion sends the order id together with the token saved by the last
                // getTaskToday.
                taskHelper.execute(new UnionTaskComplete(bean.orderId, token), new ICallback<BaseResultBean>() {
                    @Override
                    public void onPostExecute(Object tag, Code code, Exception e, BaseResultBean result) {
                        super.onPostExecute(tag, code, e, result);
                        if (result != null && result.success()) {
                            // Category 3 tasks repeat: completedTimes is raised locally before it
                            // is compared with loopTimes. Example: with loopTimes 3 and
                            // completedTimes 1, it becomes 2 and 2 < 3 shows the reward dialog;
                            // when it reaches 3, dialog 5 offers to receive the task again.
                            if (bean.category == 3) {
                                bean.completedTimes++;

                                if (bean.completedTimes < bean.loopTimes) {
                                    // The id must be stored before the dialog opens, because the
                                    // dialog's double-reward button calls videoBack directly.
                                    videoBack.setId(bean.orderId);
                                    showTaskGetDialog(4, bean, videoBack);
                                } else {
                                    // The loop is finished; the dialog's button re-enters taskBack
                                    // with action 1, which starts the receive confirmation for the
                                    // same bean.
                                    showTaskGetDialog(5, bean, new AbstractCallback() {
                                        @Override
                                        public void callback() {
                                            super.callback();
                                            taskBack.callback(1, bean);
                                        }
                                    });
                                }
                            } else {
                                // Tasks in any other category always end in the reward dialog,
                                // which offers a video only when doubleReward is 1.
                                videoBack.setId(bean.orderId);
                                showTaskGetDialog(4, bean, videoBack);
                            }
                            // Today's list reloads after every successful completion so that
                            // counts and rewards match the server.
                            getTaskToday();
                            swipe_refresh.setRefreshing(true);
                        } else {
                            toast(AppConfigs.getErrorMessage(result));
                        }
                    }
                });
            } else if (type == 3) {
                // Settling an order: on success, a loop task whose completedTimes is still below
                // loopTimes gets the type 6 dialog, which shows the deposit kept and lost and
                // offers to receive the task again. Example: loopTimes 5, completedTimes 2 shows
                // that dialog.
                taskHelper.execute(new UnionOrderComplete(bean.orderId), new ICallback<BaseResultBean>() {
                    @Override
                    public void onPostExecute(Object tag, Code code, Exception e, BaseResultBean result) {
                        super.onPostExecute(tag, code, e, result);
                        if (result != null && result.success()) {
                            if (bean.completedTimes < bean.loopTimes) {
                                showTaskGetDialog(6, bean, new AbstractCallback() {
                                    @Override
                                    public void callback() {
                                        super.callback();
                                        taskBack.callback(1, bean);
                                    }
                                });
                            }
                            // Every list that has been opened reloads; lists whose adapter is
                            // still null are skipped.
                            getTaskToday();
                            if (squareAdapter != null) {
                                getTaskSquare();
                            }
                            if (historyAdapter != null) {
                                getTaskHistory();
                            }
                        } else {
                            toast(AppConfigs.getErrorMessage(result));
                        }
                    }
                });
            }
        }

        @Override
        public void callback(int index) {
            super.callback(index);
            if (index == 1) {
                presentFragment(new BTPasswordActivity(false, null));
            } else if (index == 5 || index == 9) {
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.PageToAdjust, 1);
            } else if (index == 7) {
                // The saved "language" setting, or an empty string when none is stored, fills the
                // MIN_RECOM format to build the web page address.
                String language = MessagesController.getGlobalMainSettings().getString("language", "");
                String url = String.format(AppConfigs.MIN_RECOM, language);
                presentFragment(new NewWebActivity(url, true, "share_mining", null));
            } else if (index == 8) {
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.PageToAdjust, 2);
            } else if (index == 2) {
                presentFragment(new BindOLOActivity("", null));
            } else if (index == 3) {
                presentFragment(new CertificationActivity());
            } else if (index == 11 || index == 12 || index == 14) {
                presentFragment(new TrainingActivity());

                // Opening training from indexes 11, 12 or 14 also sends a GatherCollectTask event
                // for the current phone, with no result callback.
                taskHelper.execute(new GatherCollectTask("home_train_click", "", myPhone), null);
            } else if (index == 13) {
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.PageToAdjust, 3);
            } else if (index == 15) {
                presentFragment(new DappActivity());
            } else if (index == 16) {
                presentFragment(new ActionListActivity());
            } else if (index == 17) {
                presentFragment(new ProjectListActivity());
            } else if (index == 18 || index == 10) {
                presentFragment(new VideoListActivity());
            }
            // Set for every index, matched or not, so returning to this screen reloads today's
            // tasks in onResume.
            shouldRefresh = true;
        }
    };

    @Override
    public View createView(Context context) {
        setSwipeBackEnabled(false);
        actionBar.setAddToContainer(false);
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_union_main, null);

        txt_community = findViewById(R.id.txt_community);
        txt_task_today = findViewById(R.id.txt_task_today);
        txt_task_square = findViewById(R.id.txt_task_square);
        view_community_bottom = findViewById(R.id.view_community_bottom);
        view_task_today = findViewById(R.id.view_task_today);
        view_task_square = findViewById(R.id.view_task_square);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        layout_community = findViewById(R.id.layout_community);
        layout_today = findViewById(R.id.layout_today);
        layout_square = findViewById(R.id.layout_square);
        scroll_view = findViewById(R.id.scroll_view);
        TaskHistory = findViewById(R.id.TaskHistory);
        DailyTasks = findViewById(R.id.DailyTasks);
        avatarImage = findViewById(R.id.avatarImage);
        nameTextView = findViewById(R.id.txt_name);

        // Tab labels, segment toggles and earnings rows all go to onClick, which branches on the
        // view id.
        txt_community.setOnClickListener(this);
        txt_task_today.setOnClickListener(this);
        txt_task_square.setOnClickListener(this);
        swipe_refresh.setOnRefreshListener(this);
        TaskHistory.setOnClickListener(this);
        DailyTasks.setOnClickListener(this);
        findViewById(R.id.DirectGo).setOnClickListener(this);
        findViewById(R.id.line_direct).setOnClickListener(this);
        findViewById(R.id.line_additional).setOnClickListener(this);
        findViewById(R.id.line_additional_issued).setOnClickListener(this);
        findViewById(R.id.line_fee).setOnClickListener(this);
        findViewById(R.id.ClickCollect).setOnClickListener(this);
        findViewById(R.id.TaskDetails).setOnClickListener(this);
        findViewById(R.id.line_grade).setOnClickListener(this);

        list_today = findViewById(R.id.list_today);
        list_square = findViewById(R.id.list_square);
        list_history = findViewById(R.id.list_history);

        // The square list is filled by one request, so its own pull-refresh and load-more are off
        // and refreshing goes through the outer SwipeRefreshLayout.
        list_square.setLoadingMoreEnabled(false);
        list_square.setPullRefreshEnabled(false);

        // Each list gets its own LinearLayoutManager instance; setItemAnimator(null) turns off
        // item animations, so notifyDataSetChanged redraws rows without them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_today.setLayoutManager(linearLayoutManager);
        list_today.setItemAnimator(null);

        linearLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_square.setLayoutManager(linearLayoutManager);
        list_square.setItemAnimator(null);

        linearLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_history.setLayoutManager(linearLayoutManager);
        list_history.setItemAnimator(null);

        // History pages with load-more only; onLoadMore moves to the next page before fetching,
        // and a failed fetch in getTaskHistory moves it back.
        list_history.setLoadingMoreEnabled(true);
        list_history.setPullRefreshEnabled(false);
        list_history.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                historyPageIndex++;
                getTaskHistory();
            }
        });

        // Pull-to-refresh is enabled only while the scroll view is at the top, so pulling down
        // inside scrolled content scrolls it instead of refreshing, and any running spinner stops
        // once the content moves. API 24 and up use a scroll listener; older versions check on
        // each touch.
        if (Build.VERSION.SDK_INT >= 24) {
            scroll_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scroll_view.getScrollY() <= 0) {
                        swipe_refresh.setEnabled(true);
                    } else {
                        swipe_refresh.setRefreshing(false);
                        swipe_refresh.setEnabled(false);
                    }
                }
            });
        } else {
            scroll_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (scroll_view.getScrollY() <= 0) {
                        swipe_refresh.setEnabled(true);
                    } else {
                        swipe_refresh.setRefreshing(false);
                        swipe_refresh.setEnabled(false);
                    }
                    // Returning false leaves the touch event unconsumed, so the scroll view still
                    // scrolls.
                    return false;
                }
            });
        }

        // Fills the static labels with localized strings before any data arrives.
        setTextViewRes(R.id.Grade, R.string.Grade);
        setTextViewRes(R.id.txt_community, R.string.CommunityGuild);
        setTextViewRes(R.id.txt_task_today, R.string.TodayTask);
        setTextViewRes(R.id.txt_task_square, R.string.TaskSquare);
        setTextViewRes(R.id.DirectRevenue, R.string.DirectRevenue);
        setTextViewRes(R.id.DirectBT, R.string.BTEarnings);
        setTextViewRes(R.id.DirectDetails, R.string.Details);
        setTextViewRes(R.id.AdditionalEarnings, R.string.AdditionalEarnings);
        setTextViewRes(R.id.AdditionalBT, R.string.BTEarnings);
        setTextViewRes(R.id.AdditionalDetails, R.string.Details);
        setTextViewRes(R.id.AdditionalIssuedEarnings, R.string.AdditionalIssuedEarnings);
        setTextViewRes(R.id.AdditionalIssuedBT, R.string.BTEarnings);
        setTextViewRes(R.id.AdditionalIssuedDetails, R.string.Details);
        setTextViewRes(R.id.FeeEarnings, R.string.FeeEarnings);
        setTextViewRes(R.id.FeeBT, R.string.OLOEarnings);
        setTextViewRes(R.id.FeeDetails, R.string.Details);

        setTextViewRes(R.id.IntermediateUpgradeProgress, R.string.IntermediateUpgradeProgress);
        setTextViewRes(R.id.updatedEvery, R.string.updatedEvery);
        setTextViewRes(R.id.DirectUsers, R.string.DirectUsers);
        setTextViewRes(R.id.DirectGo, R.string.DirectGo);
        setTextViewRes(R.id.TieredJunior, R.string.TieredJunior);
        setTextViewRes(R.id.txt_progress_two, R.string.CommunityUsers);

        setTextViewRes(R.id.TodayEarnings, R.string.TodayEarnings);
        setTextViewRes(R.id.BTTaskReward, R.string.BTTaskReward);
        setTextViewRes(R.id.ClickCollect, R.string.ClickCollect);
        setTextViewRes(R.id.DailyTasks, R.string.CommonTasks);
        setTextViewRes(R.id.TaskHistory, R.string.TaskHistory);

        ImageView imageView = findViewById(R.id.TaskDetails);

        // Picks the task-detail image by language: one drawable for Chinese, another for all other
        // languages.
        if (isLanguageZh()) {
            imageView.setImageResource(R.drawable.icon_task_detail);
        } else {
            imageView.setImageResource(R.drawable.icon_task_detail_en);
        }

        // Shows the cached profile before the observers are added, so the first updateInterfaces
        // event only repeats the same load.
        updateUserData();

        // Each observer added here is removed in onFragmentDestroy; updateInterfaces reloads the
        // profile and TaskUploaded marks today's tasks for reload.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.TaskUploaded);

        getCommunityData();
        getUserLevel();
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.TaskUploaded);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onFragmentDestroy();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            updateUserData();
        } else if (id == NotificationCenter.TaskUploaded) {
            // Only flags the reload; onResume performs it, so no request runs while the screen is
            // not showing.
            shouldRefresh = true;
        }
    }

    /**
     * Set by TaskUploaded notifications and by every taskBack navigation; onResume clears it and
     * reloads today's tasks.
     */
    private boolean shouldRefresh = false;

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.txt_community:
                txt_community.setTypeface(Typeface.DEFAULT_BOLD);
                txt_task_today.setTypeface(Typeface.DEFAULT);
                txt_task_square.setTypeface(Typeface.DEFAULT);
                view_community_bottom.setVisibility(View.VISIBLE);
                view_task_today.setVisibility(View.INVISIBLE);
                view_task_square.setVisibility(View.INVISIBLE);
                layout_community.setVisibility(View.VISIBLE);
                layout_today.setVisibility(View.GONE);
                layout_square.setVisibility(View.GONE);
                scroll_view.scrollTo(0, 0);
                swipe_refresh.setEnabled(true);

                // Switching back to community does not reload; fresh community data comes only
                // from pull-to-refresh.
                type = 0;
                break;
            case R.id.txt_task_today:
                txt_community.setTypeface(Typeface.DEFAULT);
                txt_task_today.setTypeface(Typeface.DEFAULT_BOLD);
                txt_task_square.setTypeface(Typeface.DEFAULT);
                view_community_bottom.setVisibility(View.INVISIBLE);
                view_task_today.setVisibility(View.VISIBLE);
                view_task_square.setVisibility(View.INVISIBLE);
                layout_community.setVisibility(View.GONE);
                layout_today.setVisibility(View.VISIBLE);
                layout_square.setVisibility(View.GONE);
                scroll_view.scrollTo(0, 0);
                swipe_refresh.setEnabled(true);

                findViewById(R.id.txt_today_get).requestFocus();
                type = 1;
                // The first visit builds the adapter and loads; later visits keep the list already
                // shown until a refresh.
                if (todayAdapter == null) {
                    todayAdapter = new UnionTaskAdapter(getParentContext());
                    todayAdapter.setType(1);
                    todayAdapter.setCallback(taskBack);
                    list_today.setAdapter(todayAdapter);

                    swipe_refresh.setRefreshing(true);
                    getTaskToday();
                }
                break;
            case R.id.txt_task_square:
                txt_community.setTypeface(Typeface.DEFAULT);
                txt_task_today.setTypeface(Typeface.DEFAULT);
                txt_task_square.setTypeface(Typeface.DEFAULT_BOLD);
                view_community_bottom.setVisibility(View.INVISIBLE);
                view_task_today.setVisibility(View.INVISIBLE);
                view_task_square.setVisibility(View.VISIBLE);
                layout_community.setVisibility(View.GONE);
                layout_today.setVisibility(View.GONE);
                layout_square.setVisibility(View.VISIBLE);
                scroll_view.scrollTo(0, 0);
                swipe_refresh.setEnabled(true);

                // On the first visit the tab simulates a DailyTasks click, which builds the square
                // adapter, sets type 2 and loads. Later visits restore type from the list that is
                // visible: 2 for the square list, 3 for history.
                if (squareAdapter == null) {
                    swipe_refresh.setRefreshing(true);
                    onClick(findViewById(R.id.DailyTasks));
                } else {
                    if (list_square.getVisibility() == View.VISIBLE) {
                        type = 2;
                    } else {
                        type = 3;
                    }
                }
                break;
            case R.id.DailyTasks:
                // Highlights the left segment and clears the right one's background before showing
                // the square list.
                DailyTasks.setBackgroundResource(R.drawable.bg_blue_left_eighteen);
                DailyTasks.setTextColor(Color.parseColor("#ffffff"));

                TaskHistory.setBackground(null);
                TaskHistory.setTextColor(Color.parseColor("#1C1C1D"));

                list_square.setVisibility(View.VISIBLE);
                list_history.setVisibility(View.GONE);

                type = 2;

                // The square adapter is built once and loads at that moment; switching between
                // segments later does not reload.
                if (squareAdapter == null) {
                    squareAdapter = new UnionTaskAdapter(getParentContext());
                    squareAdapter.setType(2);
                    squareAdapter.setCallback(taskBack);
                    list_square.setAdapter(squareAdapter);

                    swipe_refresh.setRefreshing(true);
                    getTaskSquare();
                }
                break;
            case R.id.TaskHistory:
                DailyTasks.setBackground(null);
                DailyTasks.setTextColor(Color.parseColor("#1C1C1D"));

                TaskHistory.setBackgroundResource(R.drawable.bg_blue_right_eighteen);
                TaskHistory.setTextColor(Color.parseColor("#ffffff"));

                list_square.setVisibility(View.GONE);
                list_history.setVisibility(View.VISIBLE);

                type = 3;

                // The history adapter is given no callback, unlike the today and square adapters.
                if (historyAdapter == null) {
                    historyAdapter = new UnionTaskAdapter(getParentContext());
                    historyAdapter.setType(3);
                    list_history.setAdapter(historyAdapter);

                    swipe_refresh.setRefreshing(true);
                    getTaskHistory();
                }
                break;
            case R.id.DirectGo:
                // Shares the invite text through the system chooser, with request code 500; any
                // failure while building or starting the intent is logged and the screen stays as
                // it is.
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String text = ContactsController.getInstance(currentAccount).getInviteText(0);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    getParentActivity().startActivityForResult(Intent.createChooser(intent, text), 500);
                } catch (Exception e) {
                    KLog.e(e);
                }
                break;
            case R.id.line_direct:
                // Each earnings row opens IncomeDetailsActivity with its own kind (1 direct, 2
                // additional, 3 additional issued, 4 fee) and the matching localized title.
                presentFragment(new IncomeDetailsActivity(1, getString(R.string.DirectRevenue)));
                break;
            case R.id.line_additional:
                presentFragment(new IncomeDetailsActivity(2, getString(R.string.AdditionalEarnings)));
                break;
            case R.id.line_additional_issued:
                presentFragment(new IncomeDetailsActivity(3, getString(R.string.AdditionalIssuedEarnings)));
                break;
            case R.id.line_fee:
                presentFragment(new IncomeDetailsActivity(4, getString(R.string.FeeEarnings)));
                break;
            case R.id.ClickCollect:
                // Switches to the square tab first; the check below reads the TaskHistory toggle's
                // own visibility, not which list is showing.
                onClick(txt_task_square);

                if (TaskHistory.getVisibility() == View.VISIBLE) {
                    onClick(DailyTasks);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shouldRefresh) {
            shouldRefresh = false;
            swipe_refresh.setRefreshing(true);

            // getTaskToday turns the spinner off itself, even when today's adapter does not exist
            // yet.
            getTaskToday();
        }

        playBeep = true;
        AudioManager audioService = (AudioManager) getParentActivity().getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
        // this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();

        BtInviteImageView.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Back sends the whole task to the background instead of closing this screen.
        getParentActivity().moveTaskToBack(false);
        return false;
    }

    @Override
    public void onRefresh() {
        if (type == 0) {
            getCommunityData();
        } else if (type == 1) {
            getTaskToday();
        } else if (type == 2) {
            getTaskSquare();
        } else {
            historyPageIndex = 0;
            getTaskHistory();
        }

        getUserLevel();
    }

    /**
     * Created lazily by initBeepSound and released and cleared in onFragmentDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Rewinds to the start after each playback, so the next start() plays the whole sound again.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Builds the player once, and only while the beep is on; later resumes reuse it. It plays on
     * the music stream, so the activity's volume keys control it.
     */
    private void initBeepSound() {
        if (playBeep) {
            if (mediaPlayer == null) {
                getParentActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(beepListener);

                // The raw resource is read through its file descriptor with its offset and length;
                // the descriptor is closed once setDataSource has taken it.
                AssetFileDescriptor file = getParentActivity().getResources().openRawResourceFd(R.raw.sound_in);
                try {
                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    file.close();
                    mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    // If setup fails, the player is dropped, so playBeepSoundAndVibrate skips
                    // playback and the next onResume tries to build it again.
                    mediaPlayer = null;
                }
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Plays only while the beep is enabled and a prepared player exists.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Shows "+bt" (for example "+5" for bt 5) in a transparent dialog. The content rises from half
     * to minus two times its own height over 1250 ms with a bounce; when it ends, the number
     * appears, and 500 ms later the animation is cleared and the dialog closes.
     */
    private void showDialogBtAnimation(int bt) {
        Dialog dialog = new Dialog(getParentActivity(), R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_bt_animation);
        TextView txt_num = dialog.findViewById(R.id.txt_bt_num);
        txt_num.setText("+" + bt);
        txt_num.setVisibility(View.INVISIBLE);
        dialog.show();

        LinearLayout line_main = dialog.findViewById(R.id.line_main);
        // setFillAfter keeps the content at its end position until the delayed dismiss runs.
        AnimationSet mAnimationSet = new AnimationSet(true);
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, -2f);
        anim.setDuration(1250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txt_num.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        line_main.clearAnimation();
                        dialog.dismiss();
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAnimationSet.setInterpolator(new BounceInterpolator());
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(anim);
        line_main.startAnimation(mAnimationSet);
        // The beep starts together with the animation, not when it ends.
        playBeepSoundAndVibrate();
    }


    /**
     * Overload for dialog type 3, the only branch that reads no bean fields, so a null bean is
     * safe there.
     */
    private void showTaskGetDialog(int type, AbstractCallback callback) {
        showTaskGetDialog(type, null, callback);
    }

    /**
     * Builds a one-shot result dialog whose content depends on type: 1 confirm receive, 2
     * received, 3 receive failed, 4 reward earned, 5 loop completed, 6 loop failed. The close icon
     * only dismisses; the main button dismisses and then runs callback when it is not null.
     */
    private void showTaskGetDialog(int type, TaskItemBean bean, AbstractCallback callback) {
        Dialog dialog = new Dialog(getParentActivity(), R.style.gt3_dialog_style);
        dialog.setContentView(R.layout.dialog_task_get);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView icon_task = dialog.findViewById(R.id.icon_task);
        TextView title = dialog.findViewById(R.id.title);
        TextView title_sure = dialog.findViewById(R.id.title_sure);
        TextView content_sure = dialog.findViewById(R.id.content_sure);
        TextView sure = dialog.findViewById(R.id.Sure);

        if (type == 1) {
            icon_task.setVisibility(View.GONE);
            title.setText(LocaleController.getString(R.string.CollectTask));

            // The template receives deposit, deposit coin and task name in that order and is
            // parsed as HTML; FROM_HTML_MODE_LEGACY needs API 24, so older versions use the
            // one-argument form.
            String content = String.format(LocaleController.getString(R.string.TaskNoticeGet), bean.deposit, bean.depositCoin, bean.getName());

            if (Build.VERSION.SDK_INT >= 24) {
                title_sure.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                title_sure.setText(Html.fromHtml(content));
            }

            // mulctRate is a percentage of the deposit: ratio = mulctRate × deposit / 100, and get
            // = deposit − ratio. Example: deposit 100, mulctRate 20 gives ratio 20 and get 80.
            // Dividing by 100 always gives an exact decimal, so BigDecimal.divide cannot throw
            // here, and get is computed from the already formatted ratio string.
            String ratio = NumberUtils.getPrettyNumber(new BigDecimal(bean.mulctRate).multiply(new BigDecimal(bean.deposit)).divide(new BigDecimal(100)), 2);
            String get = NumberUtils.getPrettyNumber(new BigDecimal(bean.deposit).subtract(new BigDecimal(ratio)), 2);
            // A positive extraReward selects the template with an extra reward argument; zero or
            // less selects the one without it.
            if (bean.extraReward > 0) {
                content_sure.setText(Html.fromHtml(String.format(LocaleController.getString(R.string.TaskNoticeGetContent), ratio, bean.depositCoin, get, bean.depositCoin, bean.extraReward)));
            } else {
                content_sure.setText(Html.fromHtml(String.format(LocaleController.getString(R.string.TaskNoticeGetContent2), ratio, bean.depositCoin, get, bean.depositCoin)));
            }

            sure.setText(LocaleController.getString(R.string.ConfirmReceive));

        } else if (type == 2) {//Success in receiving
            // The success view hides the main button, so any callback passed with type 2 is never
            // reached.
            icon_task.setImageResource(R.drawable.icon_task_success);
            title.setText(LocaleController.getString(R.string.GetSuccess));
            title.setTextColor(Color.parseColor("#59C068"));

            setTextViewHtml(title_sure, String.format(LocaleController.getString(R.string.TaskNoticeGetSuccess), bean.deposit, bean.depositCoin, bean.getName()));

            content_sure.setVisibility(View.GONE);
            sure.setVisibility(View.GONE);
        } else if (type == 3) {//Receive failed
            icon_task.setImageResource(R.drawable.icon_task_failed);
            title.setText(LocaleController.getString(R.string.GetFailure));
            title.setTextColor(Color.parseColor("#FA5461"));

            content_sure.setVisibility(View.GONE);
            // Shows the insufficient-balance message, and the Recharge button runs the callback
            // the caller passed.
            title_sure.setText(LocaleController.getString(R.string.OLOInsufficientBalance));

            sure.setText(LocaleController.getString(R.string.Recharge));
            sure.setVisibility(View.VISIBLE);
        } else if (type == 4) {//完成
            icon_task.setImageResource(R.drawable.icon_task_success);
            title.setText(LocaleController.getString(R.string.GetSuccess));
            title.setTextColor(Color.parseColor("#59C068"));

            title_sure.setText(String.format(LocaleController.getString(R.string.task_notice_content_4), bean.reward, bean.rewardType.toUpperCase()));
            content_sure.setVisibility(View.GONE);
            // Only tasks with doubleReward 1 show the watch-video button, whose callback is
            // videoBack with the order id already set.
            if (bean.doubleReward == 1) {
                sure.setText(LocaleController.getString(R.string.WatchVideoDouble));
                sure.setVisibility(View.VISIBLE);
            } else {
                sure.setVisibility(View.GONE);
            }
        } else if (type == 5) {//Cycle task is completed
            icon_task.setImageResource(R.drawable.icon_task_success);
            title.setText(LocaleController.getString(R.string.loop_mission_successful));
            title.setTextColor(Color.parseColor("#59C068"));
            String content;
            // An extraReward of exactly 0 selects the shorter template; any other value adds the
            // extra reward in the reward type's upper-case name.
            if (bean.extraReward == 0) {
                content = String.format(LocaleController.getString(R.string.task_notice_content_51), bean.reward, bean.rewardType.toUpperCase(), bean.deposit, bean.depositCoin);
            } else {
                content = String.format(LocaleController.getString(R.string.task_notice_content_5), bean.reward, bean.rewardType.toUpperCase(), bean.extraReward, bean.rewardType.toUpperCase(), bean.deposit, bean.depositCoin);
            }
            setTextViewHtml(title_sure, content);
            content_sure.setVisibility(View.GONE);
            sure.setText(LocaleController.getString(R.string.get_task_again));
        } else if (type == 6) {//Task failed
            icon_task.setImageResource(R.drawable.icon_task_failed);
            title.setText(LocaleController.getString(R.string.loop_mission_failed));
            title.setTextColor(Color.parseColor("#FA5461"));

            // Same penalty arithmetic as dialog type 1: the share lost and the share returned of
            // the deposit.
            String ratio = NumberUtils.getPrettyNumber(new BigDecimal(bean.mulctRate).multiply(new BigDecimal(bean.deposit)).divide(new BigDecimal(100)), 2);
            String get = NumberUtils.getPrettyNumber(new BigDecimal(bean.deposit).subtract(new BigDecimal(ratio)), 2);

            setTextViewHtml(title_sure, String.format(LocaleController.getString(R.string.task_notice_content_6), ratio, bean.depositCoin, get, bean.depositCoin));
            content_sure.setVisibility(View.GONE);
            sure.setText(LocaleController.getString(R.string.get_task_again));
        }
        // The listener is attached even when the button is hidden, so types 2 and 4 without a
        // double reward simply cannot reach it.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.callback();
                }
            }
        });
        dialog.show();
    }

    /**
     * Html.fromHtml treats a plain newline as whitespace, so newlines are turned into <br/> first
     * to keep line breaks; null or empty text skips the replacement.
     */
    private void setTextViewHtml(TextView view, String text) {
        if (text != null && text.length() > 0) {//处理换行显示错误
            text = text.replace("\n", "<br/>");
        }
        if (Build.VERSION.SDK_INT >= 24) {
            view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(text));
        }
    }

    private void updateUserData() {
        // Resets to the default avatar first, so a profile without an avatar never keeps an older
        // image.
        avatarImage.setImageDrawable(avatarImage.getContext().getResources().getDrawable(R.drawable.logo_avatar));
        // Prefers the serialized profile cached under "UserProfile"; when it is missing or fails
        // to deserialize, the profile is fetched from the network.
        String un = MessagesController.getGlobalMainSettings().getString("UserProfile", null);
        if (un != null) {
            try {
                showUserProfile((UserProfileBean) SharedPreferencesHelper.deSerialization(un));
            } catch (Exception e) {
                getUserProfileBean();
            }
        } else {
            getUserProfileBean();
        }
    }

    private void getUserProfileBean() {
        // Only a successful response updates the header; a failed request leaves the default
        // avatar and the current name in place.
        taskHelper.execute(new UserProfileTask(myPhone), new ICallback<ResultBean2<UserProfileBean>>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, ResultBean2<UserProfileBean> bean) {
                super.onPostExecute(tag, code, e, bean);
                if (bean != null && bean.success()) {
                    showUserProfile(bean.data);
                }
            }
        });
    }

    /**
     * With no nickname, the last five characters of myPhone are shown, e.g. "5551234567" shows
     * "34567"; this needs myPhone to have at least five characters.
     */
    private void showUserProfile(UserProfileBean bean) {
        if (!TextUtils.isEmpty(bean.nickname)) {
            nameTextView.setText(bean.nickname);
        } else {
            nameTextView.setText(myPhone.substring(myPhone.length() - 5));
        }

        // Glide is called only while the activity exists and is not destroyed, because Glide
        // refuses to load for a destroyed activity; the placeholder shows while the image loads.
        if (getParentActivity() != null && !getParentActivity().isDestroyed() && !TextUtils.isEmpty(bean.avatar)) {
            Glide.with(getParentActivity()).load(bean.avatar).placeholder(R.drawable.nophotos).into(avatarImage);
        }
    }

    private void getCommunityData() {
        taskHelper.execute(new UnionMemberTask(), new ICallback<CommonListBean<UnionCommunityBean>>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<UnionCommunityBean> bean) {
                super.onPostExecute(tag, code, e, bean);
                // The spinner stops on every outcome, before the result is checked.
                swipe_refresh.setRefreshing(false);
                // Code 4004 is handled like success; a missing data object becomes an empty bean
                // so that the rows still render with default values.
                if (bean != null && (bean.success() || bean.code == 4004)) {
                    if (bean.data == null) {
                        bean.data = new UnionCommunityBean();
                    }
                    setCommunityData(bean.data);
                } else {
                    // On failure the rows are redrawn from an empty bean, replacing old figures,
                    // and the error is shown as a toast.
                    setCommunityData(new UnionCommunityBean());
                    toast(AppConfigs.getErrorMessage(bean));
                }
            }
        });
    }

    /**
     * Sets a text view's minimum width as a bar out of 108 dp and its text to "progress/max". A
     * max of 0 or -1 means no target, so max becomes progress, and then 1 if that is still 0.
     * Examples: 3 of 12 gives a width of dp(108)×3/12 and "3/12"; 5 with max -1 gives a full bar
     * and "5/5"; 0 with max 0 gives zero width and "0/1".
     */
    private void setProgressTextView(TextView textView, int progress, int max) {
        if (max == 0 || max == -1) {
            max = progress;
        }

        if (max == 0) {
            max = 1;
        }
        int dp = AndroidUtilities.dp(108);
        int width = dp;
        if (max > progress) {
            // Multiplying before dividing keeps integer precision; when progress is at or above
            // max, the bar stays at full width.
            width = dp * progress / max;
        }
        textView.setMinWidth(width);
        textView.setText(progress + "/" + max);
    }

    private void setCommunityData(UnionCommunityBean bean) {
        TextView txt_direct_bt = findViewById(R.id.txt_direct_bt);
        TextView txt_additional_bt = findViewById(R.id.txt_additional_bt);
        TextView txt_additional_issued_bt = findViewById(R.id.txt_additional_issued_bt);
        TextView txt_fee_bt = findViewById(R.id.txt_fee_bt);
        TextView txt_companion = findViewById(R.id.txt_companion);
        TextView txt_user_community = findViewById(R.id.txt_user_community);
        TextView txt_president_number = findViewById(R.id.txt_president_number);
        TextView TieredJunior = findViewById(R.id.TieredJunior);

        // Each reward figure is shown with its unit: three in BT and the fee in OLO.
        txt_direct_bt.setText(bean.directReward + " BT");
        txt_additional_bt.setText(bean.extraReward + " BT");
        txt_additional_issued_bt.setText(bean.increaseReward + " BT");
        txt_fee_bt.setText(bean.shareReward + " OLO");

        setProgressTextView(txt_companion, bean.childrenNum, bean.childrenNeedNum);
        setProgressTextView(txt_user_community, bean.offspringNum, bean.offspringNeedNum);
        setProgressTextView(txt_president_number, bean.peersLevelNum, bean.peersLevelNeedNum);

        TextView IntermediateUpgradeProgress = findViewById(R.id.IntermediateUpgradeProgress);
        findViewById(R.id.updatedEvery).setVisibility(View.VISIBLE);
        // nextLevel 10 to 13 picks the level name for the upgrade heading, and 11 to 13 also name
        // the level one below in the TieredJunior row; for 10 that row keeps its earlier text. Any
        // other value clears the heading and hides the update note.
        if (bean.nextLevel == 10) {
            String level = LocaleController.getString(R.string.Level_8);
            IntermediateUpgradeProgress.setText(level + LocaleController.getString(R.string.IntermediateUpgradeProgress));
        } else if (bean.nextLevel == 11) {
            String level = LocaleController.getString(R.string.Level_9);
            IntermediateUpgradeProgress.setText(level + LocaleController.getString(R.string.IntermediateUpgradeProgress));
            TieredJunior.setText(String.format(LocaleController.getString(R.string.TieredJunior), LocaleController.getString(R.string.Level_8)));
        } else if (bean.nextLevel == 12) {
            String level = LocaleController.getString(R.string.Level_10);
            IntermediateUpgradeProgress.setText(level + LocaleController.getString(R.string.IntermediateUpgradeProgress));
            TieredJunior.setText(String.format(LocaleController.getString(R.string.TieredJunior), LocaleController.getString(R.string.Level_9)));
        } else if (bean.nextLevel == 13) {
            String level = LocaleController.getString(R.string.Level_11);
            IntermediateUpgradeProgress.setText(level + LocaleController.getString(R.string.IntermediateUpgradeProgress));
            TieredJunior.setText(String.format(LocaleController.getString(R.string.TieredJunior), LocaleController.getString(R.string.Level_10)));
        } else {
            IntermediateUpgradeProgress.setText("");
            findViewById(R.id.updatedEvery).setVisibility(View.GONE);
        }

        // Rows are chosen by level band: below 10 hides the issued-earnings, fee and tiered rows;
        // 10 to 12 shows every row; above 12 hides the direct-users and tiered rows.
        if (bean.level < 10) {
            findViewById(R.id.line_additional).setVisibility(View.VISIBLE);
            findViewById(R.id.line_additional_issued).setVisibility(View.GONE);

            findViewById(R.id.LineTieredJunior).setVisibility(View.GONE);

            findViewById(R.id.line_direct).setVisibility(View.VISIBLE);

            findViewById(R.id.line_union).setVisibility(View.VISIBLE);
            findViewById(R.id.LineDirectUsers).setVisibility(View.VISIBLE);
            findViewById(R.id.LineUnionUser).setVisibility(View.VISIBLE);

            findViewById(R.id.line_fee).setVisibility(View.GONE);
        } else if (bean.level <= 12) {
            findViewById(R.id.line_additional).setVisibility(View.VISIBLE);

            findViewById(R.id.LineUnionUser).setVisibility(View.VISIBLE);
            findViewById(R.id.line_direct).setVisibility(View.VISIBLE);

            findViewById(R.id.line_union).setVisibility(View.VISIBLE);

            findViewById(R.id.LineDirectUsers).setVisibility(View.VISIBLE);
            findViewById(R.id.line_additional_issued).setVisibility(View.VISIBLE);
            findViewById(R.id.line_fee).setVisibility(View.VISIBLE);

            findViewById(R.id.LineTieredJunior).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.line_union).setVisibility(View.VISIBLE);
            findViewById(R.id.LineUnionUser).setVisibility(View.VISIBLE);

            findViewById(R.id.LineDirectUsers).setVisibility(View.GONE);
            findViewById(R.id.LineTieredJunior).setVisibility(View.GONE);

            findViewById(R.id.line_additional).setVisibility(View.VISIBLE);
            findViewById(R.id.line_direct).setVisibility(View.VISIBLE);
            findViewById(R.id.line_additional_issued).setVisibility(View.VISIBLE);
            findViewById(R.id.line_fee).setVisibility(View.VISIBLE);

            findViewById(R.id.LineUnionUser).setVisibility(View.VISIBLE);
        }

        // Stops the spinner here as well, since this method also runs on a refresh.
        swipe_refresh.setRefreshing(false);

        TextView txt_grade = findViewById(R.id.txt_grade);
        // Below level 10 a fixed string is shown. From 10 on, chairmanLevel is indexed by level −
        // 10: level 10 shows Level_8, and level 15 gives index 5, past the last index 3, so level
        // is lowered to 13 and Level_11 is shown; the lowered value is written back into the bean.
        if (bean.level < 10) {
            txt_grade.setText(LocaleController.getString(R.string.UserBioEmpty));
        } else {
            // clamp to the highest known level
            if (bean.level - 10 >= chairmanLevel.length) {
                bean.level = 10 + chairmanLevel.length - 1;
            }

            txt_grade.setText(LocaleController.getString(chairmanLevel[bean.level - 10]));
        }
    }

    private void getTaskHistory() {
        // Does nothing until the history view has been opened; onLoadMore and onRefresh can call
        // it earlier.
        if (historyAdapter == null) {
            return;
        }

        taskHelper.execute(new UnionHistoryTask(historyPageIndex), new ICallback<CommonListBean<List<TaskItemBean>>>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<List<TaskItemBean>> bean) {
                super.onPostExecute(tag, code, e, bean);
                if (bean != null && bean.success()) {
                    // Page 0 replaces the list; later pages are appended to what is already shown.
                    if (historyPageIndex == 0){
                        historyAdapter.setList(new ArrayList<>());
                    }

                    if (bean.data != null) {
                        historyAdapter.getList().addAll(bean.data);
                    }

                    // A full page of 10 rows means more may follow, so load-more stays active;
                    // fewer rows, such as 7, or no data tells the list there is nothing more.
                    if (bean.data != null && bean.data.size() == 10) {
                        list_history.loadMoreComplete(false);
                    } else {
                        list_history.loadMoreComplete(true);
                    }

                    historyAdapter.notifyDataSetChanged();
                } else {
                    // A failed request still ends the load-more state, so the footer does not stay
                    // spinning, and its page is asked for again on the next load-more.
                    list_history.loadMoreComplete(false);
                    if (historyPageIndex > 0) {
                        historyPageIndex--;
                    }
                }
                swipe_refresh.setRefreshing(false);
            }
        });
    }

    private void getTaskSquare() {
        // Does nothing until the square list has been opened; callers such as taskBack reach it
        // before that.
        if (squareAdapter == null) {
            return;
        }

        taskHelper.execute(new UnionListTask(), new ICallback<CommonListBean<List<TaskItemBean>>>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<List<TaskItemBean>> bean) {
                super.onPostExecute(tag, code, e, bean);
                // The whole list is replaced on success; on failure the old list stays, but the
                // spinner still stops.
                if (bean != null && bean.success()) {
                    squareAdapter.setList(bean.data);
                    squareAdapter.notifyDataSetChanged();
                }
                swipe_refresh.setRefreshing(false);
            }
        });
    }

    private void getTaskToday() {
        // Stops the spinner here because onResume, onRefresh and taskBack turn it on before
        // calling, even when the today tab has never been opened.
        if (todayAdapter == null) {
            swipe_refresh.setRefreshing(false);
            return;
        }

        taskHelper.execute(new UnionTodayTask(), new ICallback<UnionTodayBean>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, UnionTodayBean bean) {
                super.onPostExecute(tag, code, e, bean);
                if (bean != null && bean.success() && bean.data != null) {
                    // Saves the token that later UnionTaskComplete requests send.
                    token = bean.token;
                    todayAdapter.setList(bean.data);

                    boolean hasType3 = false;

                    // If any of today's tasks is in category 3, the collect row is hidden.
                    for (TaskItemBean itemBean : bean.data) {
                        if (itemBean.category == 3) {
                            hasType3 = true;
                            break;
                        }
                    }

                    int reward = 0;

                    // Takes the amount of the first reward entry whose type is "BT"; the loop
                    // stops there, so any later BT entries are not added.
                    for (UnionRewardBean rewardBean : bean.reward) {
                        if ("BT".equals(rewardBean.rewardType)) {
                            reward += rewardBean.amount;
                            break;
                        }
                    }

                    TextView txt_today_get = findViewById(R.id.txt_today_get);
                    TextView TaskProgress = findViewById(R.id.TaskProgress);

                    txt_today_get.setText(String.valueOf(reward));
                    // The progress text fills the TaskProgress template with
                    // "completedCount/orderCount", e.g. "2/5".
                    TaskProgress.setText(String.format(LocaleController.getString(R.string.TaskProgress), bean.completedCount + "/" + bean.orderCount));

                    if (hasType3) {
                        findViewById(R.id.line_collect).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.line_collect).setVisibility(View.VISIBLE);
                    }

                    todayAdapter.notifyDataSetChanged();

                    // Preloads a reward video once if at least one task offers a double reward,
                    // still has time left and is not done for the day, so the double-reward button
                    // can play at once; the null callback means the load result is not reported
                    // here.
                    for (final TaskItemBean itemBean : bean.data) {
                        if (itemBean.doubleReward == 1 && itemBean.leftTime > 0 && !itemBean.dailyComplete) {
                            TTAdManagerHolder.loadRewardVideo(getParentActivity(), null);
                            break;
                        }
                    }
                }
                swipe_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Level names indexed by level − 10, so level 10 maps to Level_8 and level 13 to Level_11;
     * setCommunityData clamps higher levels to the last entry.
     */
    int[] chairmanLevel = {R.string.Level_8, R.string.Level_9, R.string.Level_10, R.string.Level_11};

    private void getUserLevel() {
    }
}
