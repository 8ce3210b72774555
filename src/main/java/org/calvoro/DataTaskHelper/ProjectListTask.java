/*
 * Loads one page of projects, 12 per page, in the stored language, and returns a ResultBean2 whose
 * list holds ActionItemBean entries. The reply is parsed twice. The first pass fills the wrapper
 * fields from the raw class. The second reads data.items with the item type made explicit. If the
 * second pass fails, the wrapper is kept with a null list.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ActionItemBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

public class ProjectListTask implements IAsyncTask<ResultBean2<ActionItemBean>> {
    private static final String url="/v2/project/list";
    private int page;
    /**
     * Fixed request size shared by every instance; every page asks for exactly 12 items.
     */
    public static final int pageSize = 12;

    public ProjectListTask(int page) {
        this.page = page;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<ActionItemBean>> responseSender) throws Exception {
        KLog.d("-------execute-"+page);
        GetMethod get_method = new GetMethod("https://service.example" +url);
        Map<String, Object> map = new HashMap<>();
        // page is zero-based while the server takes a one-based pageIndex: page 0 is sent as 1,
        // and page 2 as 3.
        map.put("pageIndex",page+1);
        map.put("pageSize",pageSize);
        // The default "zh" gives 1; any other stored language gives 2.
        String lan = MessagesController.getGlobalMainSettings().getString("language","zh");
        if ("zh".equals(lan)) {
            map.put("language", 1);
        }
        else {
            map.put("language",2);
        }
        get_method.addParams(map);
        get_method.executeAsync(responseSender,new ResponseParser<ResultBean2<ActionItemBean>>() {
            @Override
            public ResultBean2<ActionItemBean> parse(Response response) throws Exception {
                ResultBean2 result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    // Parsing by the raw class carries no element type for the list, so the items
                    // are filled in separately below.
                    result = JSON.parseObject(s,ResultBean2.class);
                    try{
                        JSONObject jsonObject = JSONObject.parseObject(s);
                        // Throws if the body has no "data" object or no "items" array, since
                        // getJSONObject then returns null; the catch below handles it.
                        JSONArray data = jsonObject.getJSONObject("data").getJSONArray("items");
                        List<ActionItemBean> detailsBeanList = JSON.parseArray(data.toString(), ActionItemBean.class);
                        result.list = detailsBeanList;

                    }catch (Exception e){
                        // Any failure in the second pass keeps the wrapper's other fields and
                        // leaves list null, so a null list means the items could not be read.
                        result.list = null;
                    }
                }
                return result;
            }
        });

        return get_method;
    }
}
