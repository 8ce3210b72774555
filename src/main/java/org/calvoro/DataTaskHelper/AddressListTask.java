/*
 * Requests the saved addresses for one coin by POSTing the coin code, and parses the JSON reply
 * into a CommonListBean of AddressInfo. execute builds a fresh PostMethod on each call, starts it
 * asynchronously with an inline parser and returns it as the handle. A reply with an unsuccessful
 * HTTP status produces null instead of a list bean.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.AddressInfo;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class AddressListTask implements IAsyncTask<CommonListBean<AddressInfo>> {
    private final String url = "/dw/allAddress";
    private String coin;
    private int page;
    private final int pageSize = 10;

    public AddressListTask(int page, String coin) {
        this.page = page;
        this.coin = coin;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<AddressInfo>> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);
        Map<String, Object> params = new HashMap<>();
        // coin is the only parameter put into the request.
        params.put("coin", coin);
        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<CommonListBean<AddressInfo>>() {
            @Override
            public CommonListBean parse(Response response) throws Exception {
                CommonListBean<AddressInfo> resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // The TypeReference keeps AddressInfo as the element type, so list items are
                    // built as AddressInfo objects and not as generic JSON objects.
                    resultBean = JSON.parseObject(result, new TypeReference<CommonListBean<AddressInfo>>() {});
                }
                // Null when the HTTP status is not successful.
                return resultBean;
            }
        });
        return postMethod;
    }
}
