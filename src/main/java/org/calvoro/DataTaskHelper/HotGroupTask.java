/*
 * Pages through a group list, optionally filtered by text. It posts pageIndex, pageSize and an
 * optional searchText to the hotGroup endpoint. The page counter lives in the task and advances
 * after each execute, so reusing one instance walks forward through pages. The parser logs the raw
 * body at error level, decodes it into a ResultBean, and returns null when the status is not
 * successful.
 */
package org.calvoro.DataTaskHelper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class HotGroupTask implements IAsyncTask<ResultBean> {
    private final String url = "/hotGroup";

    /**
     * Holds the index the next execute will send. It is not shifted between zero- and one-based
     * here.
     */
    private int pageIndex;
    private int pageSize;
    private String searchText;

    public HotGroupTask(int pageIndex, int pageSize, String searchText) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.searchText = searchText;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> sender) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example" + url);
        HashMap<String, Object> objectHashMap = new HashMap<>();
        // Post-increment: the current value is sent and the field then grows by one. For example,
        // a task built with 1 sends 1, then 2 on the next execute.
        objectHashMap.put("pageIndex",
                          pageIndex++);
        objectHashMap.put("pageSize",
                          pageSize);
        // Null or empty text omits the key. Whitespace-only text passes this check and is sent
        // trimmed to an empty string.
        if (!TextUtils.isEmpty(searchText)) {
            objectHashMap.put("searchText",
                              searchText.trim());
        }
        method.addParams(objectHashMap);
        method.executeAsync(sender,
                            new ResponseParser<ResultBean>() {
                                @Override
                                public ResultBean parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        String result = response.body()
                                              .string();
                                        // The body is logged with KLog.e, not KLog.json as in the
                                        // sibling tasks.
                                        KLog.e(result);
                                        ResultBean resultBean = JSON.parseObject(result,
                                                                                 ResultBean.class);
                                        return resultBean;
                                    } else {
                                        return null;
                                    }
                                }
                            });
        return method;
    }
}
