/*
 * Shows the detail page for one event inside a fragment dialog. The constructor stores the event
 * id and gives the share dialog its cover thumbnail. createView builds the layout once, sets up
 * the action bar's back and share items, the section labels and the lists, and then calls init.
 * init fetches the event detail asynchronously and fills every section from the callback. The join
 * button's tag holds the event URL, which both the join click and the share item read. The
 * scrolling notice view starts in onResume and stops in onFragmentDestroy.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.calvoro.DataTaskHelper.ActionDetailTask;
import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.ActionDetailBean;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.HotGroupInfo;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.NumberUtils;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.CourseAdapter;
import org.calvoro.ui.Adapters.HotGroupAdapter;
import org.calvoro.ui.Components.JumpDetailTextView;
import org.calvoro.ui.Components.NoticeView;
import org.calvoro.ui.Components.ShareDialog;
import org.calvoro.ui.NewWebActivity;

/**
 * Fragment dialog for one event, identified by the id passed to the constructor.
 */
public class ActionActivity extends BaseFragmentDialog {

    /**
     * Assigned in createView and null before that, so onResume and onFragmentDestroy check it
     * before use.
     */
    private NoticeView notice_view;
    private List<HotGroupInfo> groupList = new ArrayList<>();
    private HotGroupAdapter groupAdapter;
    private SeekBar seekBar;
    /**
     * Event id used for the detail request, the share statistics, the behavior log and the
     * formatted intro URL.
     */
    private int actionId;
    private ShareDialog shareDialog;
    private CourseAdapter courseAdapter;

    /**
     * coverUrl is only used as the share dialog's thumbnail; the detail itself is loaded later by
     * init.
     */
    public ActionActivity(int id,String coverUrl) {
        super();

        actionId = id;
        if (shareDialog == null){
            shareDialog = new ShareDialog(getParentContext());
        }
        shareDialog.setThumbUrl(coverUrl);
    }

    @Override
    public View createView(Context context) {
        // The view is built only on the first call, so later calls return the cached view and init
        // is not run again.
        if (fragmentView == null) {
            fragmentView = View.inflate(getParentActivity(),R.layout.activity_action_layout,null);

            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString(R.string.Actions));
            actionBar.setBackgroundColor(Color.parseColor("#58319D"));
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }else if (id == 1){
                        // Sends a share record for this event, and only when it completes sends a
                        // behavior event. Both run asynchronously, so the chooser below opens
                        // without waiting for them.
                        new TaskHelper<>().execute(new GatherCollectTask("share_activity",
                                ""+actionId,myPhone), new ICallback<BaseResultBean>() {
                            @Override
                            public void onPostExecute(Object requestDataTask, Code code, Exception e, BaseResultBean result) {
                                super.onPostExecute(requestDataTask, code, e, result);

                                // Passing a null callback means the behavior result is ignored.
                                new TaskHelper<>().execute(new BehaviorTask(NewWebActivity.class.getName(), "share_activity", ""+actionId), null);
                            }
                        });
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            // The URL is the join button's tag, which is set only once the detail
                            // has loaded. Before that getTag() returns null, toString throws, and
                            // the catch below logs the error without opening the chooser.
                            String url = findViewById(R.id.btn_join_now)
                                    .getTag().toString();

                            intent.putExtra(Intent.EXTRA_TEXT, url);

                            // Opens the system chooser for the text share with request code 500,
                            // using the URL as the chooser title.
                            getParentActivity().startActivityForResult(Intent.createChooser(intent, url),500);
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    }
                }
            });

            // Item id 1 must match the share branch in the click handler above.
            actionBar.createMenu().addItem(1,R.drawable.share);

            notice_view = fragmentView.findViewById(R.id.notice_view);

            RecyclerView list_group = fragmentView.findViewById(R.id.list_group);
            list_group.setLayoutManager(new LinearLayoutManager(getParentActivity(),LinearLayoutManager.VERTICAL,false));
            groupAdapter = new HotGroupAdapter(this,groupList);
            groupAdapter.setDivideGone();
            list_group.setAdapter(groupAdapter);

            seekBar = fragmentView.findViewById(R.id.seek_bar);
            // Disabled so that the bar only shows the elapsed share of the event's time window and
            // cannot be dragged.
            seekBar.setEnabled(false);

            RecyclerView lis_course = fragmentView.findViewById(R.id.list_course);
            lis_course.setLayoutManager(new LinearLayoutManager(getParentActivity(),LinearLayoutManager.HORIZONTAL,false));
            lis_course.setItemAnimator(null);
            // Created with a null list; init later supplies the event's docs through setList.
            courseAdapter = new CourseAdapter(getParentActivity(),null);
            lis_course.setAdapter(courseAdapter);

            setTextViewRes(R.id.txt_event_time,R.string.EventTime);
            setTextViewRes(R.id.txt_event_progress,R.string.EventProgress);
            setTextViewRes(R.id.btn_join_now,R.string.JoinNow);
            setTextViewRes(R.id.txt_group_recommendation,R.string.GroupRecommendation);
            setTextViewRes(R.id.txt_introduction,R.string.Introduction);
            setTextViewRes(R.id.txt_rules,R.string.Rules);
            setTextViewRes(R.id.txt_view_sponsor,R.string.Sponsor);
            setTextViewRes(R.id.txt_video,R.string.OfficialVideo);
            setTextViewRes(R.id.txt_course,R.string.Tutorial);
            setTextViewRes(R.id.btn_launch_mini,R.string.weChatMini);

            fragmentView.findViewById(R.id.btn_join_now)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is null until the detail arrives, so taps before then do
                            // nothing.
                            if (v.getTag() != null){
                                Browser.openUrl(getParentActivity(), v.getTag().toString());
                            }
                        }
                    });

            init();
        }
        return fragmentView;
    }

    /**
     * Creates the shared task helper if needed and shows the progress indicator before the
     * request. The callback hides it whether or not the request succeeded.
     */
    private void init(){
        if (taskHelper == null){
            taskHelper = new TaskHelper<>();
        }
        needShowProgress();
        taskHelper.execute(new ActionDetailTask(actionId), new ICallback<ActionDetailBean>() {
            @Override
            public void onPostExecute(Object requestDataTask, Code code, Exception e, ActionDetailBean detail) {
                super.onPostExecute(requestDataTask, code, e, detail);
                // On a null or failed result every view keeps its inflated state, and only the
                // progress indicator is hidden.
                if (detail != null && detail.success()){
                    notice_view.loadData(detail.notice);
                    ((TextView) fragmentView.findViewById(R.id.txt_title))
                            .setText(detail.title);
                    ((TextView) fragmentView.findViewById(R.id.txt_sponsor)).setText(detail.sponsor);
                    ((TextView) fragmentView.findViewById(R.id.txt_intro)).setText(detail.intro);
                    fragmentView.findViewById(R.id.btn_join_now).setTag(detail.url);

                    // The mini-program button is shown only when the detail has a non-empty
                    // mini-program id; otherwise it is removed from the layout.
                    if (detail.weChatMini != null && detail.weChatMini.length() >0){
                        fragmentView.findViewById(R.id.btn_launch_mini).setVisibility(View.VISIBLE);
                        fragmentView.findViewById(R.id.btn_launch_mini)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShareDialog.launchMiniProgram(getParentContext(),detail.weChatMini);
                                    }
                                });
                    }else {
                        fragmentView.findViewById(R.id.btn_launch_mini).setVisibility(View.GONE);
                    }

                    fragmentView.findViewById(R.id.line_group).setVisibility(View.GONE);

                    JumpDetailTextView txt_info = fragmentView.findViewById(R.id.txt_info);
                    // The plain text is set first and then replaced below by the HTML-rendered
                    // version.
                    txt_info.setText(detail.info);
                    // Html.fromHtml treats raw newlines as whitespace, so they are turned into
                    // <br/> to keep the line breaks.
                    detail.info = detail.info.replace("\n","<br/>");
                    // From API 24 the mode-taking overload is used; older versions fall back to
                    // the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txt_info.setText(Html.fromHtml(detail.info, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        txt_info.setText(Html.fromHtml(detail.info));
                    }
                    txt_info.setVisibility(View.VISIBLE);
                    // Tapping the info text opens the event's intro page, built from
                    // AppConfigs.ACTIVE_INTRO and the event id, with image sharing enabled.
                    txt_info.setCallback(new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            NewWebActivity newWebActivity = new NewWebActivity(
                                    String.format(AppConfigs.ACTIVE_INTRO ,actionId),true,"share_activity",actionId + "");
                            newWebActivity.setShareImage(true);
                            presentFragment(newWebActivity);
                        }
                    });

                    TextView txt_rules = fragmentView.findViewById(R.id.txt_rule);
                    // Same newline-to-<br/> conversion and API branching as the info text above.
                    detail.rule = detail.rule.replace("\n","<br/>");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txt_rules.setText(Html.fromHtml(detail.rule, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        txt_rules.setText(Html.fromHtml(detail.rule));
                    }
                    txt_rules.setVisibility(View.VISIBLE);

                    StringBuffer timeInfo = new StringBuffer();
                    // Shows the event window as two formatted times joined by " - ".
                    timeInfo.append(TimeUtils.getSimpleTime(detail.startTime,"yyyy-MM-dd HH:mm"))
                    .append(" - ")
                    .append(TimeUtils.getSimpleTime(detail.endTime,"yyyy-MM-dd HH:mm"));
                    ((TextView) fragmentView.findViewById(R.id.txt_time)).setText(timeInfo.toString());

                    // The elapsed percentage is (now - start) * 100 / (end - start). For a start
                    // of 10:00, an end of 12:00 and a current time of 11:00, that is 3,600,000 *
                    // 100 / 7,200,000 = 50.
                    long startTime = TimeUtils.strToMillis(detail.startTime);
                    long endTime = TimeUtils.strToMillis(detail.endTime);
                    long current = new Date().getTime();
                    // If start and end are equal the division is skipped and the bar shows 100%.
                    double percent = 100;
                    if ((endTime - startTime) != 0){
                        percent = (current - startTime) * 100.0 / (endTime - startTime);
                    }
                    // Before the start, after the end, or with no URL, the percentage is clamped
                    // into 0 to 100 and the join button is relabelled as ViewNow. For example, a
                    // time one hour before a two-hour event gives -50, which is clamped to 0.
                    if (percent < 0 || percent > 100 || TextUtils.isEmpty(detail.url)){
                        if (percent > 100){
                            percent = 100;
                        }
                        if (percent < 0){
                            percent = 0;
                        }
                        setTextViewRes(R.id.btn_join_now,R.string.ViewNow);
                    }
                    // With docs present, the course list is filled and each tapped item's value is
                    // opened as a URL; otherwise the course section is hidden.
                    if (detail.docs != null && detail.docs.size() > 0){
                        courseAdapter.setList(detail.docs);
                        courseAdapter.notifyDataSetChanged();
                        courseAdapter.setCallback(new AbstractCallback() {
                            @Override
                            public void callback(Object o) {
                                super.callback(o);
                                Browser.openUrl(getParentActivity(), o.toString());
                            }
                        });
                    }else {
                        findViewById(R.id.line_course).setVisibility(View.GONE);
                    }

                    // With a video present, its image is loaded with a placeholder and a tap opens
                    // the official video page for its id; otherwise the video section is hidden.
                    if (detail.video != null){
                        ImageView img_video = (ImageView) findViewById(R.id.img_video);
                        Glide.with(getParentActivity()).load(detail.video.img).
                                placeholder(R.drawable.nophotos)
                                .into(img_video);
                        img_video.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionActivity.this.presentFragment(new NewWebActivity(String.format(AppConfigs.OFFICIAL_VIDEO,detail.video.id),
                                        true,"share_video",detail.video.id));
                            }
                        });
                    }else {
                        findViewById(R.id.line_video).setVisibility(View.GONE);
                    }

                    // The int cast truncates, so 49.8 moves the bar to 49 while the label shows
                    // the formatted 49.8%.
                    seekBar.setProgress((int) percent);
                    ((TextView) fragmentView.findViewById(R.id.txt_time_progress))
                            .setText(NumberUtils.getPrettyNumber(percent) + "%");
                }
                needHideProgress();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the notice view every time the fragment resumes; it is stopped again when the
        // fragment is destroyed.
        if (notice_view != null){
            notice_view.start();
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (notice_view != null){
            notice_view.stop();
        }
    }
}
