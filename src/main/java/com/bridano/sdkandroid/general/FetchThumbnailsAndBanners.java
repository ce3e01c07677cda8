/*
 * Downloads one campaign image with Volley and writes it to internal storage, in the banners or
 * thumbnails directory chosen by the ImageType, then advances the campaign's status. The
 * constructor does all the work by queueing the request. Results arrive later on the listeners,
 * which change the passed Campaign. Download failures change no status and are only reported to
 * analytics.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONObject;

class FetchThumbnailsAndBanners {
    public enum ImageType {
        BANNER, THUMBNAIL
    }

    /**
     * Kept so the success listener saves with the context given to the constructor.
     */
    private Context mContext;

    public FetchThumbnailsAndBanners(final Context context, String url, final ImageType type, final Campaign item) {
        mContext = context;
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        switch (type) {
                            case BANNER:
                                // The status is set only after the save call returns, so BSAVE or
                                // TSAVE marks a campaign whose image was already written. A movie
                                // already saved makes the campaign BADOWNLOAD, which plays.
                                ManageFile.saveDrawableToInternalSorage(mContext, response, ManageFile.DirectoryName.banners.toString(), item);
                                // For example, SDOWNLOAD becomes BADOWNLOAD, while TSAVE or any
                                // status other than SDOWNLOAD and BADOWNLOAD becomes BSAVE.
                                item.setStatus(item.getStatus() == Campaign.Status.SDOWNLOAD || item.getStatus() == Campaign.Status.BADOWNLOAD ? Campaign.Status.BADOWNLOAD : Campaign.Status.BSAVE);
                                break;
                            case THUMBNAIL:
                                ManageFile.saveDrawableToInternalSorage(mContext, response, ManageFile.DirectoryName.thumbnails.toString(), item);
                                // Whatever the previous status was, a saved thumbnail sets TSAVE.
                                item.setStatus(Campaign.Status.TSAVE);
                        }
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        switch (type) {
                            // Only a banner failure sends event 2507; a thumbnail failure reports
                            // nothing here.
                            case BANNER:
                                new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2507 : Banner download aborted", FetchThumbnailsAndBanners.class.getSimpleName() + " - " + item.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                                break;
                            case THUMBNAIL:
                                break;
                        }

                        String json = null;
                        // Timeouts and server errors also report their response body, parsed as
                        // JSON, as event 2501. If reading or parsing throws, the exception is only
                        // printed.
                        if (error instanceof TimeoutError || error instanceof ServerError) {
                            try {
                                json = new String(error.networkResponse.data, "UTF8");
                                JSONObject obj = new JSONObject(json);
                                new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2501 : NSURLConnection failed", FetchThumbnailsAndBanners.class.getSimpleName() + " - " + url + " - " + obj, BridaNoManager.getInstance().getUserInfos().getAppName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Banners wait 3000 ms and retry twice, and the multiplier of 2 grows the timeout to 9000
        // ms and then 27000 ms. Thumbnails keep Volley's default policy.
        if (type == ImageType.BANNER) {
            request.setRetryPolicy(new DefaultRetryPolicy(
                    3000, //Set timeout to 3 s
                    2,
                    2));
        }
        // Access the RequestQueue through your singleton class.
        NetworkQueue.getInstance(context).addToRequestQueue(request);
    }
}
