/*
 * Fetches the news page from a fixed portal address and posts it as a GetHealthWatch event.
 * getTopics applies NetUtils.setIonDefault before building the request. On a network failure it
 * logs the error and shows an alert, but still parses and posts, so subscribers get a null payload
 * when nothing could be read. The class also serves as the element type of NewsData.data, with
 * content and items filled by Gson.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.telrenor.hiprecision.model.events.GetHealthWatch;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.utils.NetUtils;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class News extends BaseModel {
    public String content;
    public ArrayList<NewsContent> items = new ArrayList<>();

    public void getTopics(final Context context) {
        NetUtils.setIonDefault(context);
        String url = "https://www.lab-portal.example/api-getMultiPage.do?pageName=news";

        Ion.with(context)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            LogUtil.e("AAA " + e.getMessage());
                            NetworkUtil.showErrorAlert(context, e);
                        }

                        // Stays null when parsing throws, and Gson also returns null for a null
                        // reply, so the event can carry null.
                        NewsData data = null;

                        try {
                            data = gson.fromJson(result, NewsData.class);
                        } catch (Exception e1) {
                            LogUtil.e("Error raised. ", e1);
                        }

                        // Posted in every case, so subscribers must handle null data.
                        EventBus.getDefault().post(new GetHealthWatch(data));
                    }
                });
    }
}
