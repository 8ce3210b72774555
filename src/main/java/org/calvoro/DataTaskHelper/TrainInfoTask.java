/*
 * Fetches one training-classroom entry by numeric id with a GET to /c/train/classroom/info, and
 * decodes the reply into a ResultBean2 wrapping ClassroomInfoData. execute puts the id and a
 * language code into the request parameters, starts the asynchronous call and returns the
 * GetMethod as the request handle.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ClassroomInfoData;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

/**
 * 获取培训课堂详情
 */

public class TrainInfoTask implements IAsyncTask<ResultBean2<ClassroomInfoData>> {
    private static final String url = "/c/train/classroom/info";

    private int  id;//培训主键id
    public TrainInfoTask(int  id) {
        this.id = id;
    }
    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<ClassroomInfoData>> responseSender) throws Exception {

        String requestUrl = "https://backend.example" + url;
        GetMethod method = new GetMethod(requestUrl);
        Map<String, Object> params = new HashMap<>();

        // The id is a primitive int, so an id of 0 is sent as 0 rather than left out.
        params.put("id", id);
        // The language comes from the stored setting, with "zh" as the fallback: "zh" gives 1 and
        // anything else gives 2. The order of puts into the HashMap has no effect on which keys
        // are sent.
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if ("zh".equals(language)) {
            params.put("language", 1);
        } else {
            params.put("language", 2);
        }
        method.addParams(params);
        method.executeAsync(responseSender, new ResponseParser<ResultBean2<ClassroomInfoData>>() {
            @Override
            public ResultBean2<ClassroomInfoData> parse(Response response) throws Exception {
                ResultBean2<ClassroomInfoData> resultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);
                    // The TypeReference preserves ClassroomInfoData as the generic type, so
                    // fastjson builds that class for the data. A non-2xx response returns null
                    // instead.
                    resultBean = JSON.parseObject(serverData, new TypeReference<ResultBean2<ClassroomInfoData>>() {});
                }
                return resultBean;
            }
        });
        return method;
    }
}
