/*
 * Requests the PDF address for a patient and lab number and posts it as a GetPdfData event. The
 * class is both the requester and the Gson shape of the reply: an error list plus a data string
 * holding a server-side path. getPdfData parses the reply and turns a non-empty path into an
 * absolute address with setPdfUrl. Failures show an alert and still post, with null when nothing
 * parsed.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.telrenor.hiprecision.model.events.GetPdfData;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PdfData extends BaseModel {
    public ArrayList<Error> errors = new ArrayList<>();
    public String data;

    public void getPdfData(final Context context, String patientId, String labNo) {
        String url = getBaseUrl(context) + "/mobile-getPDFUrl.do";

        Ion.with(context)
                .load(url)
                .setBodyParameter("pid", patientId)
                .setBodyParameter("labno", labNo)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            NetworkUtil.showErrorAlert(context, e);
                        }

                        // Left null when the request failed or parsing threw, and posted as is.
                        PdfData data = null;

                        try {
                            data = gson.fromJson(result, PdfData.class);
                            if (data != null && !TextUtils.isEmpty(data.data)) {
                                data.data = setPdfUrl(context, data.data);
                            }
                        } catch (Exception e1) {
                            NetworkUtil.showErrorAlert(context, e1);
                        }

                        EventBus.getDefault().post(new GetPdfData(data));
                    }
                });
    }

    /**
     * Unlike the image variants, no "/" is inserted, so the address is only well formed when the
     * path starts with a separator: "\\pdf\\a.pdf" becomes base + "/pdf/a.pdf".
     */
    public String setPdfUrl(Context context, String pdfUrl) {
        String correctedPath = pdfUrl.replace("\\", "/");
        return getBaseUrl(context) + correctedPath;
    }
}
