/*
 * Fetches one static page, either the privacy policy or the terms of service, from a fixed portal
 * address and posts it as a GetUrlDataResults event. The toString values of UrlType are sent as
 * the pageName body parameter, so changing them changes what the server is asked for. The class
 * also serves as the Gson element type of UrlData.data, holding title, content and a tag-free copy
 * of the content. Failures show an alert and still post, with null data when nothing parsed.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.telrenor.hiprecision.model.events.GetUrlDataResults;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

public class Url extends BaseModel {
    public enum UrlType {
        PRIVACY_POLICY {
            @Override
            public String toString() {
                return "privacy_policy";
            }
        },

        TERMS_OF_SERVICE {
            @Override
            public String toString() {
                return "terms_of_service";
            }
        }
    }

    public String contentWithoutTags;
    public String content;
    public String title;

    /**
     * The request body carries only pageName. The reply is parsed as UrlData and posted even when
     * the request failed.
     */
    public void getUrl(final Context context, UrlType type) {
        String url = "https://www.lab-portal.example/api-getSinglePage.do";

        Ion.with(context)
                .load(url)
                .setBodyParameter("pageName", type.toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            NetworkUtil.showErrorAlert(context, e);
                        }

                        // Remains null on a parse failure or a null reply.
                        UrlData data = null;

                        try {
                            data = gson.fromJson(result, UrlData.class);
                        } catch (Exception e1) {
                            NetworkUtil.showErrorAlert(context, e1);
                        }

                        EventBus.getDefault().post(new GetUrlDataResults(data));
                    }
                });
    }
}
