/*
 * Posts one event record, made of an event name, an entity id and a timestamp, to the gather
 * collect endpoint for the given phone. The nested Events object holds the record and serializes
 * itself to JSON with fastjson. execute wraps that JSON in brackets so the events parameter is a
 * one-element JSON array string. The response is decoded into a BaseResultBean on success, or is
 * null otherwise.
 */
package org.calvoro.DataTaskHelper;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;

import java.util.HashMap;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class GatherCollectTask implements IAsyncTask<BaseResultBean> {
    /**
     * Created together with the task, so its eventTime is fixed when the task is constructed, not
     * when execute runs.
     */
    private Events events = new Events();
    private final String url = "/v1/gather/collect";
    private String myPhone;

    public GatherCollectTask(String event, String entityId, String phone) {
        events.entityId = entityId;
        events.event = event;
        myPhone = phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> sender) throws Exception {
        PostMethod method = new PostMethod("https://gather.app.example" + url);
        HashMap<String, Object> objectHashMap = new HashMap<>();
        // The phone is sent under the key userId.
        objectHashMap.put("userId",
                          myPhone);
        // The brackets added by hand make a one-element array, so an Events JSON of {...} is sent
        // as the string [{...}], not as a nested object.
        objectHashMap.put("events", "[" + events.toString() + "]");
        method.addParams(objectHashMap);
        method.executeAsync(sender,
                            new ResponseParser<BaseResultBean>() {
                                @Override
                                public BaseResultBean parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        String result = response.body()
                                              .string();
                                        KLog.json(result);

                                        return JSON.parseObject(
                                              result,
                                              BaseResultBean.class);
                                    } else {
                                        // The headers are converted with toString before logging,
                                        // and the body is not read.
                                        KLog.e(response.headers()
                                                     .toString());
                                        return null;
                                    }
                                }
                            });
        return method;
    }

    public static class Events {
        public String event;
        public String entityId;
        /**
         * Milliseconds since the epoch, stored as a decimal string.
         */
        public String eventTime = System.currentTimeMillis() + "";

        @Override
        @NonNull
        public String toString() {
            // JSONObject.toJSON turns this bean's public fields into a JSON object, whose text
            // becomes the element of the events array.
            return JSONObject.toJSON(this)
                   .toString();
        }
    }
}
