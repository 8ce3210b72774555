/*
 * Runs a chat-style feedback thread with support. It pages messages from the server into the
 * adapter's list, sends typed text or a picked image as a reply, and reloads newer messages after
 * each successful send. getData is the single loading path. Pulling down asks for older "history"
 * rows, anchored on the first id. Loading more asks for "new" rows, anchored on the last id. A
 * local greeting row is put at the top once when the thread is empty or the first history page is
 * short.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.FeedbackListTask;
import org.calvoro.DataTaskHelper.FeedbackReplyTask;
import org.calvoro.DataTaskHelper.FeedbackStateTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.FeedbackMsgBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.FeedbackAdapter;
import org.calvoro.ui.Components.ImageUpdater;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class FeedbackActivity extends BaseFragmentDialog implements View.OnClickListener {
    private XRecyclerView listView;
    private FeedbackAdapter adapter;
    private EditText name;
    //拍照完成 裁剪的地址
    private Uri cutPathUri = null;
    private ImageUpdater imageUpdater;
    private String tempFilePath;
    /**
     * These are the order keys passed to getData and on to FeedbackListTask; getData compares
     * against them with equals.
     */
    private final String STR_NEW="new",STR_HISTORY="history";
    /**
     * 初始值false，首次加入常规问题后置true。
     */
    private boolean isAddNormal=false;

    public FeedbackActivity() {
    }

    /**
     * Builds a fresh feedback screen and pushes it on top of the given fragment; the finish
     * callback does nothing beyond the base implementation.
     */
    public static void toActivity(final BaseFragmentDialog fragment) {
        FeedbackActivity feedbackActivity =new FeedbackActivity();
        feedbackActivity.setFinishCallback(new AbstractCallback() {
            @Override
            public void callback() {
                super.callback();
            }
        });
        fragment.presentFragment(feedbackActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_feedback, null);
        // With adjust-resize, the window shrinks when the soft keyboard opens instead of the
        // keyboard covering the layout.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        actionBar.setTitle(LocaleController.getString(R.string.feedback));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        name = (EditText) findViewById(R.id.name);
        listView = (XRecyclerView) findViewById(R.id.list);

        LinearLayoutManager manager = new LinearLayoutManager(getParentActivity(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(manager);
        listView.setPullRefreshEnabled(true);
        listView.setLoadingMoreEnabled(true);
        // With no item animator, the whole-list notifyDataSetChanged calls in getData redraw rows
        // without change animations.
        listView.setItemAnimator(null);
        adapter = new FeedbackAdapter(getParentContext());
        adapter.setList(new ArrayList<FeedbackMsgBean>());

        listView.setAdapter(adapter);

        // Pulling down at the top fetches older history and pulling up at the bottom fetches newer
        // messages. Both end in getData's callback, which stops both indicators.
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getData(STR_HISTORY);
            }

            @Override
            public void onLoadMore() {
                getData(STR_NEW);
            }
        });

        listView.setHeaderStrNormalId(R.string.xlistview_header_down_more);
        listView.setFooterStrNormalId(R.string.xlistview_footer_up_refresh);
        listView.setAutoHeaderRefresh(true);
        //监听滚动，软键盘
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Starting a drag hides the keyboard of whichever view currently has focus.
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        name.setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.Sure).setOnClickListener(this);

        setTextViewRes(R.id.name, R.string.PleaseEnter);
        setTextViewRes(R.id.Sure, R.string.Send);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only one of the two buttons shows at a time: any text shows send, and an empty
                // field shows the image button. This is why the send handler never sees an empty
                // field from the UI.
                if (name.getText().toString().length() > 0) {
                    findViewById(R.id.Sure).setVisibility(View.VISIBLE);
                    findViewById(R.id.add).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.Sure).setVisibility(View.GONE);
                    findViewById(R.id.add).setVisibility(View.VISIBLE);
                }
            }
        });

        imageUpdater =new ImageUpdater();
        imageUpdater.parentFragment = this;
        // Picked images go straight to upload, without a crop step.
        imageUpdater.setNeedCrop(false);
        imageUpdater.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object arg) {
                super.callback(arg);
                Uri uri;
                // The callback argument is the local path of the picked image; its string form is
                // used both for the File and for the pre-7.0 URI.
                final String path = arg.toString();
                tempFilePath = path;
                final File imgFile = new File(path);
                // 判断SDK版本是不是7.0或以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imgFile);
                    cutPathUri=uri;
                } else {
                    uri = Uri.parse("file://" + path);
                    cutPathUri=uri;
                }
                try {
                    // Upload runs only when the file exists. A missing file, or an exception
                    // thrown while checking or starting the task, shows the same failure toast.
                    if (imgFile.exists()) {
                        showLoading();
                        taskHelper.execute(new FeedbackReplyTask(imgFile), new ICallback<CommonListBean>() {
                            @Override
                            public void onPostExecute(Object task, Code code, Exception e, CommonListBean data) {
                                super.onPostExecute(task, code, e, data);
                                needHideProgress();
                                if (data == null || !data.success()) {
                                    toast(AppConfigs.getErrorMessage(data));
                                } else {
                                    getData(STR_NEW);
                                }
                                // The local copy is deleted once the upload returns, whether it
                                // succeeded or failed.
                                if (imgFile != null && imgFile.exists()) {
                                    imgFile.delete();
                                }
                            }
                        });
                    } else {
                        toast(R.string.VoipFailed);
                    }
                } catch (Exception e) {
                    toast(R.string.VoipFailed);
                }
            }
        });
        // The list is empty here, so the first history request goes out with anchor 0.
        // FeedbackStateTask(1) is sent without a callback, so its result is ignored.
        showLoading();
        getData(STR_HISTORY);
        new TaskHelper<>().execute(new FeedbackStateTask(1), null);
        return fragmentView;
    }

    /**
     * "new"从后面，旧的数据开始。"history"从前面，新的数据开始
     * @param orderChange
     */
    void getData(final String orderChange) {

        // maxId stays 0 when the list is empty, so the request carries no anchor row.
        int maxId = 0;
        if (null != adapter.getList() && 0 != adapter.getList().size()) {
            if (STR_HISTORY.equals(orderChange)) {
                maxId = adapter.getList().get(0).id;
                // The greeting row can sit at index 0 with id 0. In that case the anchor is taken
                // from the second row. For example, [greeting 0, 57, 58] gives maxId 57.
                if (0 == maxId && adapter.getList().size() >= 2) {//有可能是“Hypothesis”常规问题，它的id=0
                    maxId = adapter.getList().get(1).id;
                }
            } else {
                // For "new", the anchor is the last row's id; for example, [greeting 0, 57, 58]
                // gives maxId 58.
                maxId = adapter.getList().get(adapter.getList().size() - 1).id;
            }
        }
        taskHelper.execute(new FeedbackListTask(maxId, orderChange), new ICallback<CommonListBean<List<FeedbackMsgBean>>>() {


            @Override
            public void onPostExecute(Object task, Code code, Exception e, CommonListBean<List<FeedbackMsgBean>> data) {
                super.onPostExecute(task, code, e, data);
                needHideProgress();
                if (data == null || !data.success()) {
                    toast(R.string.VoipFailed);
                } else {
                    if (null!=data.data&&data.data.size() > 0) {
                        if (STR_HISTORY.equals(orderChange)) {
                            // Older pages go in before the current rows, and newer pages go after
                            // them. After appending, the list scrolls to its end so the latest
                            // message is in view.
                            adapter.getList().addAll(0, data.data);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.getList().addAll(data.data);
                            adapter.notifyDataSetChanged();
                            listView.scrollToPosition(adapter.getList().size());
                        }
                    }

                    // An empty list always gets the greeting, even when isAddNormal is already
                    // true. Take a first history page of 12 messages: 12 < 20 and isAddNormal is
                    // false, so the greeting is inserted at index 0. A full page of 20 skips it.
                    if(0==adapter.getList().size()||(!isAddNormal&&STR_HISTORY.equals(orderChange)&&(null==data.data||data.data.size()<20))){//数据集无数据时，或者1st page数据不足最大一页，则再加一个常规问题
                        isAddNormal=true;
                        FeedbackMsgBean helpMessageFeedbackMsgBean = new FeedbackMsgBean();
                        helpMessageFeedbackMsgBean.replier = 2;
                        helpMessageFeedbackMsgBean.type = 1;
                        // The greeting copies the id of the current first row, so the next history
                        // request anchors on that message. On an empty list it keeps id 0, which
                        // is the case the history anchor code steps over.
                        if(adapter.getList().size()>0){
                            helpMessageFeedbackMsgBean.id = adapter.getList().get(0).id;
                        }
                        helpMessageFeedbackMsgBean.content = LocaleController.getString(R.string.CanIHelpYou);
                        adapter.getList().add(0, helpMessageFeedbackMsgBean);
                        adapter.notifyDataSetChanged();
                    }
                    // Each successful "new" load sends FeedbackStateTask(1) again, as happens on
                    // opening the screen.
                    if(STR_NEW.equals(orderChange)){
                        new TaskHelper<>().execute(new FeedbackStateTask(1), null);
                    }
                }
                // Both completions run on every outcome, failures included, so whichever header or
                // footer indicator started is stopped.
                listView.loadMoreComplete();
                listView.refreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name:
                // Tapping the input scrolls to the last row after 100 ms, giving the keyboard time
                // to resize the window first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.scrollToPosition(adapter.getList().size());
                    }
                }, 100);
                break;
            case R.id.Sure://send
                // On success the field is cleared, which swaps the send button back to the image
                // button, and newer messages are loaded. On failure the text stays so it can be
                // sent again.
                String content = name.getText().toString();
                showLoading();
                taskHelper.execute(new FeedbackReplyTask(content), new ICallback<CommonListBean>() {
                    @Override
                    public void onPostExecute(Object task, Code code, Exception e, CommonListBean data) {
                        super.onPostExecute(task, code, e, data);
                        needHideProgress();
                        if (data == null || !data.success()) {
                            toast(AppConfigs.getErrorMessage(data));
                        } else {
                            name.setText("");
                            getData(STR_NEW);
                        }
                    }
                });

                break;
            case R.id.add:
                // The picker result comes back through onActivityResultFragment to imageUpdater,
                // whose callback set in createView uploads the chosen file.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 14);
                break;
        }
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded without checking requestCode or resultCode.
        imageUpdater.onActivityResult(requestCode, resultCode, data);
    }

}
