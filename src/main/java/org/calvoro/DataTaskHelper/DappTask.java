/*
 * Requests one page from the getDappList endpoint with an asynchronous POST. The request carries a
 * page index, the fixed page size, a language code and a mobile phone number. execute assembles
 * these, hands a parser to PostMethod.executeAsync and returns the method as the request handle.
 * The parser maps a successful body into a ResultBean.
 */
package org.calvoro.DataTaskHelper;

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
import org.calvoro.messenger.MessagesController;

public class DappTask implements IAsyncTask<ResultBean> {
    private static final String url = "/getDappList";
    /**
     * Fixed at 10 for every instance and not a constructor argument, so all pages share this size.
     */
    public static final int pageSize = 10;
    private String mobilePhone;
    private int page;

    /**
     * page is zero-based from the caller's side; execute adds one before sending.
     */
    public DappTask(int page, String mobilePhone) {
        this.page = page;
        this.mobilePhone = mobilePhone;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> sender) throws Exception {
        KLog.d("-------execute-");
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        // Converts to the index the server receives: page 0 sends pageIndex 1, and page 2 sends 3.
        stringObjectMap.put("pageIndex",
                            page + 1);
        stringObjectMap.put("pageSize",
                            pageSize);
        // Read at each execute with "zh" as the fallback. Only "zh" sends 1; anything else sends
        // 2.
        String lan = MessagesController.getGlobalMainSettings()
              .getString("language", "zh");
        if ("zh".equals(lan)) {
            stringObjectMap.put("language",
                                1);
        } else {
            stringObjectMap.put("language",
                                2);
        }
        stringObjectMap.put("mobilePhone",
                            mobilePhone);
        method.addParams(stringObjectMap);
        method.executeAsync(sender,
                            new ResponseParser<ResultBean>() {
                                @Override
                                public ResultBean parse(Response response) throws Exception {
                                    // Returns null on a non-success status. A malformed body makes
                                    // JSON.parseObject throw, and the exception leaves parse
                                    // through its throws clause.
                                    if (response.isSuccessful()) {
                                        String json = response.body().string();
                                        KLog.json(json);
                                        ResultBean resultBean = JSON.parseObject(json,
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
