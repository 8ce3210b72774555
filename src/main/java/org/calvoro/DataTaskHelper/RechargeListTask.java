/*
 * Lists the recharge or withdrawal records for one coin, 10 per page, optionally limited to a
 * begin/end range. The constructor fixes the endpoint from type and stores the filters. execute
 * sends them as POST parameters and parses a successful reply into a CommonListBean of AssetsBean.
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

public class RechargeListTask implements IAsyncTask<CommonListBean<AssetsBean>> {

    /**
     * Not static: the path differs between instances and is chosen once in the constructor.
     */
    private String url;
    private String coin;
    private int page;
    private String begin;
    private String end;

    /**
     * Fixed per request at 10 records.
     */
    private final int pageSize = 10;

    // type 0 lists recharges, anything else lists withdrawals
    public RechargeListTask(String coin,int type,int page, String begin, String end) {
        this.coin = coin;
        this.page = page;
        this.begin = begin;
        this.end = end;
        if(type == 0){
            url = "/dw/rechargeLogs";
        } else {
            url = "/dw/withdrawLogs";
        }
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<AssetsBean>> responseSender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.example"+url);
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", pageSize);
        params.put("coin", coin);
        // page is zero-based and the server expects a one-based index, so page 0 is sent as 1.
        params.put("pageIndex", page + 1);

        // The range is sent only when begin is non-empty; in that case end is sent with whatever
        // it holds. With a null or empty begin, neither is sent, even if end is set.
        if(begin != null && begin.length() > 0){
            params.put("begin", begin);
            params.put("end", end);
        }

        postMethod.addParams(params);
        postMethod.executeAsync(responseSender, new ResponseParser<CommonListBean<AssetsBean>>() {
            @Override
            public CommonListBean<AssetsBean> parse(Response response) throws Exception {
                CommonListBean<AssetsBean> result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    // TypeReference keeps the AssetsBean element type, so list entries are typed
                    // beans rather than generic JSON objects.
                    result = JSON.parseObject(s, new TypeReference<CommonListBean<AssetsBean>>() {});
                }
                return result;
            }
        });

        return postMethod;
    }
}
