/*
 * Shows one project's detail page. createView builds the action bar with a share item and wires
 * six lists and several link rows to adapters and click handlers, then init() fetches the project
 * detail once. The fetch callback fills each section or hides it when its data is missing. The
 * app, news and history adapters hold the same list objects the callback appends to, so
 * notifyDataSetChanged redraws them, while the course and action adapters get their lists through
 * setList. shareUrl, newsType and the link-row tags are set only by a successful load; before then
 * the share item does nothing, untagged rows ignore taps and the more row passes newsType 0.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.ProjectDetailTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.AppInfoBean;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.HotGroupInfo;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.ProjectDetailBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.ActionAdapter;
import org.calvoro.ui.Adapters.CourseAdapter;
import org.calvoro.ui.Adapters.DappAdapter;
import org.calvoro.ui.Adapters.FindAdapter;
import org.calvoro.ui.Adapters.HistoryAdapter;
import org.calvoro.ui.Adapters.HotGroupAdapter;
import org.calvoro.ui.Components.JumpDetailTextView;
import org.calvoro.ui.Components.ShareDialog;
import org.calvoro.ui.NewWebActivity;

/**
 * Taps on the title row, the three link rows and the more row all arrive in onClick below.
 */
public class ProjectActivity extends BaseFragmentDialog implements View.OnClickListener {

    private HotGroupAdapter groupAdapter;
    private List<HotGroupInfo> groupList = new ArrayList<>();
    private DappAdapter dappAdapter;
    private List<AppInfoBean> appList = new ArrayList<>();
    private FindAdapter newsAdapter;
    private List<NewListBean> newsList = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private List<ProjectDetailBean.EventBean> historyList = new ArrayList<>();
    private CourseAdapter courseAdapter;
    private ActionAdapter actionAdapter;

    /**
     * Selects the detail to load and is also used in the share record and in the about-us page
     * address.
     */
    private int projectId;
    /**
     * Copied from the detail result and passed to NewsActivity; it stays 0 until a load succeeds.
     */
    private int newsType;
    /**
     * Null until a successful load sets it, and the share menu item ignores taps while it is null.
     */
    private String shareUrl;
    private ShareDialog shareDialog;

    /**
     * The project id picks the detail that init() requests, and thumbUrl is handed to the share
     * dialog built here.
     */
    public ProjectActivity(int projectId, String thumbUrl) {
        this.projectId = projectId;
        if (this.shareDialog == null) {
            this.shareDialog = new ShareDialog(getParentContext());
        }
        shareDialog.setThumbUrl(thumbUrl);
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_project_layout, null);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString(R.string.Projects));
        actionBar.setBackgroundColor(Color.parseColor("#58319D"));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id 1 matches the share item added to the menu after this listener is set; -1
                // closes the page.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (null != shareUrl) {
                        // The share is recorded on the server, and the behavior task runs only
                        // after that request reports back, whatever its status. The chooser below
                        // opens without waiting for either request.
                        new TaskHelper().execute(new GatherCollectTask("share_project", "" + projectId, myPhone), new ICallback<BaseResultBean>() {
                            @Override
                            public void onPostExecute(Object callerFlag, Code statusCode, Exception exception, BaseResultBean resultBean) {
                                super.onPostExecute(callerFlag, statusCode, exception, resultBean);
                                new TaskHelper().execute(new BehaviorTask(NewWebActivity.class.getName(), "share_project", projectId + ""), null);
                            }
                        });
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

                            // The chooser is titled with the shared address itself.
                            String title = shareUrl;
                            getParentActivity().startActivityForResult(Intent.createChooser(intent, title), 500);
                        } catch (Exception e) {
                            // A failure to start the chooser is logged instead of ending the page.
                            FileLog.e(e);
                        }
                    }
                }
            }
        });
        actionBar.createMenu().addItem(1, R.drawable.share);

        // One RecyclerView variable is reused for each list; every list except the course list is
        // vertical.
        RecyclerView recyclerView = (RecyclerView) fragmentView.findViewById(R.id.list_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));
        groupAdapter = new HotGroupAdapter(this, groupList);

        groupAdapter.setDivideGone();
        recyclerView.setAdapter(groupAdapter);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.list_app);
        recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));
        dappAdapter = new DappAdapter(this, appList);

        dappAdapter.setDivideGone();
        recyclerView.setAdapter(dappAdapter);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.list_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));
        newsAdapter = new FindAdapter(getParentActivity(), newsList);

        newsAdapter.setDivideGone();
        recyclerView.setAdapter(newsAdapter);
        newsAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int position) {
                // A tapped news item opens a page built from its id and the selected account's
                // client phone, whereas shareUrl uses HttpParamUtil.userId in the same format.
                String url = String.format(AppConfigs.BT_CONSULT_PAGE, newsList.get(position).getId(), UserConfig.getInstance(UserConfig.selectedAccount).getMyClientPhone());
                presentFragment(new NewWebActivity(url, true, "share_news", newsList.get(position).getId()));
            }
        });

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.list_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));
        historyAdapter = new HistoryAdapter(getParentActivity(), historyList);
        recyclerView.setAdapter(historyAdapter);

        //点击更多
        fragmentView.findViewById(R.id.txt_project_more).setOnClickListener(this);
        // The title row, website, WeChat and media rows all open the address stored in their tag,
        // once the load has set one.
        fragmentView.findViewById(R.id.line_top_title).setOnClickListener(this);
        findViewById(R.id.txt_web_site).setOnClickListener(this);
        findViewById(R.id.txt_wei_chart).setOnClickListener(this);
        findViewById(R.id.txt_media_account).setOnClickListener(this);


        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.list_course);
        // Courses scroll sideways with item animations turned off.
        recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(null);
        // The course and action adapters start with no list; init() gives them one with setList
        // when the detail has data.
        courseAdapter = new CourseAdapter(getParentActivity(), null);
        recyclerView.setAdapter(courseAdapter);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.list_action);
        recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));

        actionAdapter = new ActionAdapter(getParentActivity(), null);
        actionAdapter.setType(2);
        recyclerView.setAdapter(actionAdapter);
        actionAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int position) {
                super.callback(position);
                // The address comes from the item at the tapped position in whatever list the
                // adapter currently holds.
                Browser.openUrl(getParentActivity(), actionAdapter.getList().get(position).url);
            }
        });

        setTextViewRes(R.id.txt_app, R.string.APP);
        setTextViewRes(R.id.txt_group_recommendation, R.string.GroupRecommendation);
        setTextViewRes(R.id.txt_company_events, R.string.CompanyEvents);
        setTextViewRes(R.id.txt_about_us_line, R.string.about_us);
        setTextViewRes(R.id.txt_road_map, R.string.Roadmap);
        setTextViewRes(R.id.txt_web_site, R.string.OfficialWebsite);
        setTextViewRes(R.id.txt_wei_chart, R.string.WeChaAccount);
        setTextViewRes(R.id.txt_media_account, R.string.OfficialMedia);
        setTextViewRes(R.id.txt_video, R.string.OfficialVideo);
        setTextViewRes(R.id.txt_course, R.string.Tutorial);
        setTextViewRes(R.id.txt_action, R.string.OfficialActivities);
        // Runs last because the load callback writes to the adapters and views created above.
        init();
        return fragmentView;
    }

    /**
     * Reuses a taskHelper that is already set and creates one only when it is null. The progress
     * indicator is shown before the request and hidden when its callback finishes.
     */
    private void init() {
        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }
        needShowProgress();
        taskHelper.execute(new ProjectDetailTask(projectId), new ICallback<ProjectDetailBean>() {
            @Override
            public void onPostExecute(Object callerFlag, Code statusCode, Exception exception, final ProjectDetailBean detailBean) {
                super.onPostExecute(callerFlag, statusCode, exception, detailBean);
                // A null or unsuccessful result fills nothing and leaves every section as the
                // layout defines it.
                if (null != detailBean && detailBean.success()) {
                    ((TextView) fragmentView.findViewById(R.id.txt_name)).setText(detailBean.name);
                    ((TextView) fragmentView.findViewById(R.id.txt_intro)).setText(detailBean.intro);

                    // Apps are appended to appList, the list the dapp adapter holds, so the notify
                    // call shows them; a null or empty list hides the app section.
                    if (null != detailBean.apps && detailBean.apps.size() != 0) {
                        appList.addAll(detailBean.apps);
                        dappAdapter.notifyDataSetChanged();
                    } else {
                        fragmentView.findViewById(R.id.line_app).setVisibility(View.GONE);
                    }
                    // The group section is hidden on every successful load, whatever the detail
                    // holds.
                    fragmentView.findViewById(R.id.line_group).setVisibility(View.GONE);
                    if (null != detailBean.news && detailBean.news.size() != 0) {
                        newsList.addAll(detailBean.news);
                        newsAdapter.notifyDataSetChanged();
                        // With news, the shared address points at the first news item's page, e.g.
                        // three items give the first item's id; without news it points at the
                        // project's about page.
                        shareUrl = String.format(AppConfigs.BT_CONSULT_PAGE, newsList.get(0).getId(), HttpParamUtil.userId);
                    } else {
                        fragmentView.findViewById(R.id.line_news).setVisibility(View.GONE);
                        shareUrl = String.format(AppConfigs.PROJECT_ABOUT_ME, projectId);
                    }

                    JumpDetailTextView jumpDetailTextView = ((JumpDetailTextView) fragmentView.findViewById(R.id.txt_about_us));
                    // Html.fromHtml collapses plain newlines, so they are turned into <br/> to
                    // keep line breaks. A project without about-us text shows it empty.
                    detailBean.aboutUs = null == detailBean.aboutUs ? "" : detailBean.aboutUs.replace("\n", "<br/>");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        jumpDetailTextView.setText(Html.fromHtml(detailBean.aboutUs, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        jumpDetailTextView.setText(Html.fromHtml(detailBean.aboutUs));
                    }
                    //关于我们
                    jumpDetailTextView.setCallback(new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            // Tapping the about text opens the project's about page with image
                            // sharing turned on.
                            NewWebActivity activity = new NewWebActivity(String.format(AppConfigs.PROJECT_ABOUT_ME, projectId), true, "share_about", projectId + "");
                            activity.setShareImage(true);
                            presentFragment(activity);
                        }
                    });
                    // Made visible only after its text and tap handler have been set.
                    fragmentView.findViewById(R.id.txt_about_us).setVisibility(View.VISIBLE);
                    if (null != detailBean.timeLine && detailBean.timeLine.size() != 0) {
                        historyList.addAll(detailBean.timeLine);
                        historyAdapter.notifyDataSetChanged();
                    } else {
                        fragmentView.findViewById(R.id.line_history).setVisibility(View.GONE);
                    }
                    newsType = detailBean.newsType;
                    // The title row gets the website tag only when there is one, like the website
                    // row, which is hidden below when the value is empty.
                    fragmentView.findViewById(R.id.line_top_title).setTag(TextUtils.isEmpty(detailBean.webSite) ? null : detailBean.webSite);
                    // Tapping a course opens the toString of the object the adapter passes back as
                    // an address; a null or empty docs list hides the course section.
                    if (null != detailBean.docs && detailBean.docs.size() > 0) {
                        courseAdapter.setList(detailBean.docs);
                        courseAdapter.notifyDataSetChanged();
                        courseAdapter.setCallback(new AbstractCallback() {
                            @Override
                            public void callback(Object object) {
                                super.callback(object);
                                Browser.openUrl(getParentActivity(), object.toString());
                            }
                        });
                    } else {
                        findViewById(R.id.line_course).setVisibility(View.GONE);
                    }

                    // A null or empty activities list hides this section.
                    if (null != detailBean.activities && detailBean.activities.size() != 0) {
                        actionAdapter.setList(detailBean.activities);
                        actionAdapter.notifyDataSetChanged();
                    } else {
                        findViewById(R.id.line_action).setVisibility(View.GONE);
                    }
                    // detailBean is final so the click handler can read the video id. The
                    // thumbnail shows the nophotos placeholder while Glide loads it.
                    if (null != detailBean.video) {
                        ImageView video = ((ImageView) findViewById(R.id.img_video));
                        Glide.with(getParentActivity()).load(detailBean.video.img).placeholder(R.drawable.nophotos).into(video);
                        video.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presentFragment(new NewWebActivity(String.format(AppConfigs.OFFICIAL_VIDEO, detailBean.video.id), true, "share_video", detailBean.video.id));
                            }
                        });
                    } else {
                        findViewById(R.id.line_video).setVisibility(View.GONE);
                    }

                    // Each of the three link rows is hidden when its value is empty, otherwise the
                    // value is stored as the tag that onClick opens.
                    if (TextUtils.isEmpty(detailBean.webSite)) {
                        findViewById(R.id.txt_web_site).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.txt_web_site).setTag(detailBean.webSite);
                    }

                    if (TextUtils.isEmpty(detailBean.wechatImg)) {
                        findViewById(R.id.txt_wei_chart).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.txt_wei_chart).setTag(detailBean.wechatImg);
                    }

                    if (TextUtils.isEmpty(detailBean.socialAccount)) {
                        findViewById(R.id.txt_media_account).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.txt_media_account).setTag(detailBean.socialAccount);
                    }
                }
                // The progress indicator is hidden after every section above has been filled, or
                // after a failed load.
                needHideProgress();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public void onClick(View v) {
        // For the four tagged rows, a row without a tag does nothing.
        switch (v.getId()) {
            case R.id.line_top_title:
            case R.id.txt_web_site:
            case R.id.txt_wei_chart:
            case R.id.txt_media_account:
                if (null != v.getTag()) {
                    Browser.openUrl(getParentActivity(), v.getTag().toString());
                }
                break;
            // Uses the newsType from the last successful load, or 0 if none has finished yet.
            case R.id.txt_project_more:
                //跳转到资讯列表
                presentFragment(new NewsActivity(newsType));
                break;
        }
    }
}
