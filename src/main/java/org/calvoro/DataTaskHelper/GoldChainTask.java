/*
 * Fetches a topic index list with an asynchronous POST. The only variable part is the language
 * code from the app settings; topicId and size are fixed at 1 and 2. A successful body becomes a
 * ResultBean2 holding a list of GoldChainBean, and a failed status returns null to the sender. The
 * task takes no constructor arguments, so every instance sends the same request apart from the
 * language.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.GoldChainBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

public class GoldChainTask implements IAsyncTask<ResultBean2<List<GoldChainBean>>> {
    private final String url = "/c/topicIndex";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<List<GoldChainBean>>> sender) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        // Read on each execute with the default "zh". Only "zh" sends 1; anything else sends 2.
        String lan = MessagesController.getGlobalMainSettings()
              .getString("language", "zh");
        if ("zh".equals(lan)) {
            stringObjectMap.put("language",
                                1);
        } else {
            stringObjectMap.put("language",
                                2);
        }
        // These values are hard-coded and no constructor sets them, so changing the request means
        // editing them here.
        stringObjectMap.put("topicId", 1);
        stringObjectMap.put("size", 2);
        method.addParams(stringObjectMap);
        method.executeAsync(sender,
                            new ResponseParser<ResultBean2<List<GoldChainBean>>>() {
                                @Override
                                public ResultBean2<List<GoldChainBean>> parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        String json = response.body().string();
                                        KLog.json(json);
                                        // The TypeReference keeps List<GoldChainBean>, so the list
                                        // elements are built as GoldChainBean.
                                        ResultBean2<List<GoldChainBean>> resultBean = JSON.parseObject(json,
                                                                                                       new TypeReference<ResultBean2<List<GoldChainBean>>>() {});
                                        return resultBean;
                                    } else {
                                        return null;
                                    }
                                }
                            });
        return method;
    }
}
