/*
 * Loads the training-classroom home data for one class type with a GET to /c/train/classroom/home
 * and parses it into a TrainHomBean. execute reads the saved UI language from the global main
 * settings and turns it into a numeric code. It then adds the class type, starts the asynchronous
 * request and returns the GetMethod as its handle.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.TrainHomBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

/**
 * 获取培训课堂首页，按classType筛选
 */

public class TrainHomTask implements IAsyncTask<TrainHomBean> {
    private static final String url = "/c/train/classroom/home";

    private int classType;

    public TrainHomTask(int classType) {
        this.classType = classType;
    }
    @Override
    public RequestHandle execute(ResponseSender<TrainHomBean> responseSender) throws Exception {
        String requestUrl = "https://backend.example" + url;
        GetMethod method = new GetMethod(requestUrl);
        Map<String, Object> params = new HashMap<>();

        // A missing setting falls back to "zh". "zh" sends language 1, and any other stored value,
        // such as "en", sends 2. The setting is read on each execute call, so a language change
        // applies to the next request.
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if ("zh".equals(language)) {
            params.put("language", 1);
        } else {
            params.put("language", 2);
        }
        // Passed through unchanged from the constructor; no range is enforced here.
        params.put("classType", classType);
        method.addParams(params);
        // A non-2xx status leaves the result null; malformed JSON makes parse throw.
        method.executeAsync(responseSender, new ResponseParser<TrainHomBean>() {
            @Override
            public TrainHomBean parse(Response response) throws Exception {
                TrainHomBean resultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);
                    resultBean = JSON.parseObject(serverData, TrainHomBean.class);
                }
                return resultBean;
            }
        });
        return method;
    }
}
