/*
 * Uploads a patient image to the backend as a multipart JPEG and reports the outcome as an
 * UploadMediaResult on the EventBus. uploadMedia builds the address from getBaseUrl and shows
 * upload progress on the given ProgressBar. Its callback parses the reply as MediaData, and when
 * the first entry reports success it turns that entry's relative image path into an absolute
 * address through setImageUrl. The class also serves as the Gson element type of MediaData.data,
 * so result and imageUrl are filled from the reply.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.telrenor.hiprecision.model.events.UploadMediaResult;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.io.File;

public class Media extends BaseModel {
    public String result; // "success"
    public String imageUrl;

    public void uploadMedia(final Context context, final String pid, final String path, final ProgressBar progressBar) {
        String url = getBaseUrl(context) + "/mobile-uploadPatientImage.do";
        String type = "image/jpeg";
        String fieldName = "testFile";

        Ion.with(context)
                .load(url)
                .uploadProgressBar(progressBar)
                .setMultipartFile(fieldName, type, new File(path))
                .setMultipartParameter("pid", pid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // One result object is built per reply and posted once at the end,
                        // whichever branch runs.
                        final UploadMediaResult returnResult = new UploadMediaResult();

                        if (e != null) {
                            returnResult.setException(e);
                        } else {
                            try {
                                MediaData resultMediaData = gson.fromJson(result, MediaData.class);
                                if (resultMediaData != null) {
                                    // When the server lists errors, the entries are passed on
                                    // untouched so subscribers can read the errors themselves.
                                    if (resultMediaData.errors != null && !resultMediaData.errors.isEmpty()) {
                                        // Errors returned, leave the image url as it is.
                                    } else if (
                                            resultMediaData.data != null
                                                    && !resultMediaData.data.isEmpty()
                                                    && !TextUtils.isEmpty(resultMediaData.data.get(0).imageUrl)
                                                    && resultMediaData.data.get(0).result.equals("success")) {
                                        // Only the first entry is rewritten, and only when its
                                        // image path is non-empty and its result is "success".
                                        resultMediaData.data.get(0).imageUrl = setImageUrl(context, resultMediaData.data.get(0).imageUrl);
                                    }
                                }

                                // Return result.
                                returnResult.data = resultMediaData;
                            } catch (Exception e1) {
                                // A parse failure leaves data unset on the result, so subscribers
                                // see only the exception.
                                returnResult.setException(e1);
                            }
                        }

                        // Request and parse failures are posted too, carrying the exception set
                        // above.
                        EventBus.getDefault().post(returnResult);
                    }
                });
    }

    /**
     * Backslashes become slashes and a "/" is placed between base and path, so with base B the
     * path "img\\p1.jpg" becomes "B/img/p1.jpg".
     */
    public String setImageUrl(Context context, String imageUrl) {
        String correctedPath = imageUrl.replace("\\", "/");
        return getBaseUrl(context) + "/" + correctedPath;
    }
}
