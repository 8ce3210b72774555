/*
 * Reports a user behaviour event to the server by POST, tagged with the selected account's phone,
 * a page name, the event name and an optional entity id. On a successful response the body is
 * parsed into a ResultBean and a global TaskUploaded notification is posted. Otherwise the
 * response headers are logged and null is returned. Event gathers the event names callers pass in.
 */
package org.calvoro.DataTaskHelper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.UserConfig;

public class BehaviorTask implements IAsyncTask<ResultBean> {

    private static final String url = "/syncBehavior";
    private String pageName, event, entityId;

    /**
     * String constants for the event argument. The constructors accept any string, so nothing
     * limits callers to these values.
     */
    public static class Event {
        public static final String QRCODE_SCAN_CLICK = "qrcode_scan_click";
        public static final String INVITE_REGISTERED = "invite_registered";
        public static final String INVITE_REGISTER = "invite_register";
        public static final String DOWNLOAD_APP = "download_app";
        public static final String SHARE_NEWS = "share_news";
        public static final String ONLINE_DURATION = "online_duration";
        public static final String READ_NEWS = "read_news";
    }

    public BehaviorTask(String pageName, String event) {
        this.pageName = pageName;
        this.event = event;
    }

    /**
     * This form is for events about one item. The two-argument form leaves entityId null, and it
     * is then left out of the request.
     */
    public BehaviorTask(String pageName, String event, String entityId) {
        this.pageName = pageName;
        this.event = event;
        this.entityId = entityId;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> handler) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> params = new HashMap<>();
        // The phone is read at execute time from the currently selected account, not fixed at
        // construction.
        params.put("mobilePhone", UserConfig.getInstance(UserConfig.selectedAccount).getMyClientPhone());
        params.put("page", pageName);
        // The same page name is sent as both page and module, and operation is "Click" whatever
        // the event.
        params.put("module", pageName);
        params.put("operation",  "Click");
        params.put("event", event);
        // Milliseconds since the epoch, sent as a string.
        params.put("time", System.currentTimeMillis()+"" );
        // TextUtils.isEmpty is true for both null and "", so in either case the entityId key is
        // left out rather than sent empty.
        if(!TextUtils.isEmpty(entityId))
            params.put("entityId", entityId);
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    resultBean = JSON.parseObject(result, ResultBean.class);

                    // Posted only after a successful status, and only once parsing has returned.
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.TaskUploaded);
                } else{
                    KLog.e(response.headers().toString());
                }
                return resultBean;
            }
        });
        return method;
    }
}
