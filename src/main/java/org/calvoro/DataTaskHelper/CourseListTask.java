/*
 * Fetches a course list with an asynchronous HTTP GET. The constructor stores courseType and cid,
 * and execute builds the query from them plus a language code read from the app's main settings.
 * The nested parser turns a successful body into a ResultBean2 wrapping a list of NewListBean,
 * which reaches the caller through the supplied sender. The returned GetMethod is the
 * RequestHandle for the in-flight call.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

public class CourseListTask implements IAsyncTask<ResultBean2<List<NewListBean>>> {
    private static final String url = "/c/train/course/list";
    private int cid;
    private int courseType;

    /**
     * Argument order is courseType then cid, the reverse of the field order. Both are int, so
     * swapping them at a call site still compiles.
     */
    public CourseListTask(int courseType, int cid) {
        this.cid = cid;
        this.courseType = courseType;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<List<NewListBean>>> sender) throws Exception {
        GetMethod getMethod = new GetMethod("https://service.app.example" + url);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cid", cid);
        map.put("courseType", courseType);

        // The setting is read on every execute, not at construction, so a language change applies
        // to the next request. An unset key falls back to "zh".
        String lan = MessagesController.getGlobalMainSettings()
              .getString("language", "zh");
        // Only the exact value "zh" maps to 1. Any other stored value sends 2.
        if ("zh".equals(lan)) {
            map.put("language",
                    1);
        } else {
            map.put("language",
                    2);
        }

        getMethod.addParams(map);
        getMethod.executeAsync(sender,
                               new ResponseParser<ResultBean2<List<NewListBean>>>() {
                                   @Override
                                   public ResultBean2<List<NewListBean>> parse(Response response) throws Exception {
                                       if (response.isSuccessful()) {
                                           // body().string() consumes the stream, so the body is
                                           // read once here and the same string is both logged and
                                           // parsed.
                                           String json = response.body()
                                                 .string();
                                           KLog.json(json);
                                           // The anonymous TypeReference keeps List<NewListBean>
                                           // at runtime, so fastjson builds typed list elements.
                                           ResultBean2<List<NewListBean>> resultBean2 = JSON.parseObject(json,
                                                                                                         new TypeReference<ResultBean2<List<NewListBean>>>() {});
                                           return resultBean2;
                                       } else {
                                           // A non-success status yields null rather than an
                                           // exception, so the sender must cope with a null
                                           // result.
                                           return null;
                                       }
                                   }
                               });

        return getMethod;
    }
}
