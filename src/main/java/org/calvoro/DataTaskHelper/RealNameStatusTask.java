/*
 * Queries the real-name verification status by POST with no parameters of its own. It parses a
 * successful reply into a ResultBean2 typed to RealNameStatus. The constructor takes nothing, so
 * all instances behave alike.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.RealNameStatus;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class RealNameStatusTask implements IAsyncTask<ResultBean2<RealNameStatus>> {
    private final String url = "/user/realname/status";

    public RealNameStatusTask() {
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<RealNameStatus>> responseSender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.example" + url);
        Map<String, Object> params = new HashMap<>();
        // The map is empty; addParams is still called with it, so the request goes through the
        // same parameter path as the other tasks.
        postMethod.addParams(params);
        postMethod.executeAsync(responseSender, new ResponseParser<ResultBean2<RealNameStatus>>() {
            @Override
            public ResultBean2<RealNameStatus> parse(Response response) throws Exception {
                // Null is returned when the status is not successful.
                ResultBean2<RealNameStatus> result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    // The anonymous TypeReference subclass keeps the generic argument at runtime,
                    // so the inner data is built as RealNameStatus rather than left as a generic
                    // JSON object.
                    result = JSON.parseObject(s, new TypeReference<ResultBean2<RealNameStatus>>() {
                    });

                }
                return result;
            }
        });

        return postMethod;
    }

}
