/*
 * Fetches the wallet list. execute posts with no parameters and runs the request asynchronously.
 * The parser turns a 2xx JSON reply into a list bean of AssetsBean for the caller's
 * ResponseSender.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.AssetsBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class WalletListTask implements IAsyncTask<CommonListBean<AssetsBean>> {

    private static final String url = "/dw/wallets";

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<AssetsBean>> res) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appvendor.example" + url);
        Map<String, String> params = new HashMap<>();
        // An empty map is passed, so this task adds no form fields of its own to the request.
        postMethod.addParams(params);
        postMethod.executeAsync(res, new ResponseParser<CommonListBean<AssetsBean>>() {
            @Override
            public CommonListBean<AssetsBean> parse(Response response) throws Exception {
                CommonListBean<AssetsBean> info = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // The anonymous TypeReference keeps the AssetsBean type argument. A non-2xx
                    // status skips parsing, and null is returned.
                    info = JSON.parseObject(result, new TypeReference<CommonListBean<AssetsBean>>() {
                    });
                }
                return info;
            }
        });
        return postMethod;
    }
}
