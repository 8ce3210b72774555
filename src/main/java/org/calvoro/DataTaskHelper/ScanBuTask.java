/*
 * Posts a value under the key "url", together with a language code, to the scanBuExperience
 * endpoint. The reply is parsed into a ResultBean2 carrying a String. Unlike the other tasks here,
 * its parser returns an empty ResultBean2 rather than null when the status is not successful.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

public class ScanBuTask implements IAsyncTask<ResultBean2<String>> {

    private static final String url = "/bt/scanBuExperience";
    private String value;

    /**
     * The value is stored as given and sent unchanged at execute time.
     */
    public ScanBuTask(String value) {
        this.value = value;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<String>> responseSender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.example" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("url", value);
        // Without a stored language the default "zh" applies and sends 1; any other stored value
        // sends 2.
        String lan = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if ("zh".equals(lan)) {
            params.put("language", 1);
        } else {
            params.put("language", 2);
        }
        postMethod.addParams(params);
        postMethod.executeAsync(responseSender, new ResponseParser<ResultBean2<String>>() {
            @Override
            public ResultBean2<String> parse(Response response) throws Exception {
                // Starts as an empty bean, so a failed status returns an object with default
                // fields instead of null.
                ResultBean2<String> result = new ResultBean2<>();
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    // On a successful status the empty bean is replaced by the parsed one, with
                    // its String payload typed through TypeReference.
                    result = JSON.parseObject(s, new TypeReference<ResultBean2<String>>() {
                    });
                }
                return result;
            }
        });

        return postMethod;
    }
}
