/*
 * Downloads a small batch of promotional images from the app's server and stores them as private
 * files. The background step gets the application context and posts a list request; its response
 * is decoded, parsed into candidate names and filtered against images already present. Up to two
 * candidates are then fetched as bitmaps, and each result is written to internal storage. Every
 * network step first checks AppHelper.isOnline, and each step builds a fresh Volley RequestQueue.
 */
package bible.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageRequest;

import org.json.JSONException;
import org.json.JSONObject;

import study.bible.free.app.CouragObtain;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.Analytics;
import study.bible.free.app.greekbulwar.AppHelper;
import study.bible.free.app.EviquWickedl;

public class AsyncImageSaver extends AsyncTask<Void, Void, Void> {

    private final AppHelper     appConfig = AppHelper.instance;
    private final Analytics     logger    = Analytics.instance;

    public AsyncImageSaver(EviquWickedl parent) {
        WeakReference<EviquWickedl> mContext = new WeakReference<>(parent);
    }

    private ImageRequest createImageRequest(final Context context, String imageName) {
        // Decoded bitmaps are held to at most 1080 by 1080 pixels in RGB_565, two bytes per pixel,
        // before saveBitmap compresses them.
        return new ImageRequest(imageName,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // The stored name is the last path segment of the URL; for example,
                        // ".../push/img/img_5.jpg" gives "img_5.jpg".
                        String imgName = imageName.substring(imageName.lastIndexOf('/') + 1);
                        saveBitmap(context, response, imgName);
                    }
                },
                1080, 1080,
                null,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("request", appConfig.getRequestKey());
                params.put("from", context.getPackageName());
                return params;
            }
        };
    }

    /**
     * Posts to the server's "push/img/" endpoint with the request key and package name, then
     * passes the decoded reply through parseImageNames and on to downloadImages.
     */
    private void fetchImageList(final Context context) {
        if (appConfig.isOnline(context)) {
            String inetHost = context.getResources().getString(R.string.serverUrl);
            String listUrl = inetHost + "push/img/";
            Request stringRequest =
                    new com.android.volley.toolbox.StringRequest(Request.Method.POST, listUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // URLEncoder writes the text's ISO-8859-1 bytes as percent
                                    // escapes and URLDecoder reads those bytes back as UTF-8, so
                                    // "Ã©" becomes "é". The UTF-8 and ISO-8859-1 charsets are
                                    // standard, so the catch only logs.
                                    try {
                                        // re-read the ISO-8859-1 response text as UTF-8
                                        ArrayList<String> imgList = parseImageNames(context, URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8"));
                                        downloadImages(context, imgList);
                                    } catch (UnsupportedEncodingException uee) {
                                        logger.logEvent(context, "Save img", "Find img", "Error: " + uee);
                                        uee.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("request", appConfig.getRequestKey());
                            params.put("from", context.getPackageName());
                            return params;
                        }
                    };
                    // Tagging with this task lets the queued requests be matched to it through the
                    // tag.
                    stringRequest.setTag(this);
                    com.android.volley.toolbox.Volley.newRequestQueue(context).add(stringRequest);
        }
    }

    /**
     * Queues image downloads for at most the first two usable names. Names left over are not
     * saved, so a later run finds them missing and offers them again.
     */
    private void downloadImages(Context context, ArrayList<String> imgList) {
        if (appConfig.isOnline(context)) {
            int i = 1;
            RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(context);
            for (String img : imgList) {
                if (img != null) {
                    if (!img.equals("")){
                        // i counts only queued requests; for ["a", "", "b", "c"] the list yields
                        // "a" and "b", and skips "" without using up a slot.
                        if (i <= 2){
                            String inetHost = context.getResources().getString(R.string.serverUrl);
                            Request imageRequest = createImageRequest(context, inetHost + "push/img/" + img + ".jpg");
                            imageRequest.setTag(this);
                            queue.add(imageRequest);
                            i++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap to the app's private files, but only when no matching image or file
     * already exists.
     */
    private void saveBitmap(Context context, Bitmap bitmap, String name) {
        // replace swaps every "jpg" in the name, so "img_5.jpg" becomes "img_5.nomedia".
        name = name.replace("jpg", "nomedia");
        // An empty name comes from a URL ending in '/', and falls back to the package name plus a
        // number from AppHelper.randomInt(1, 10000).
        if (name.equals("")){
            name = context.getPackageName() + "-" + AppHelper.instance.randomInt(1, 10000) + ".nomedia";
        }
        if (!appConfig.hasImage(context, name)) {
            if (!appConfig.hasFile(context, name + ".jpg") &&
                !appConfig.hasFile(context, name + ".nomedia")) {
                // try-with-resources closes the stream; any failure while opening or compressing
                // is logged and printed, and nothing is thrown.
                try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                    if (out != null){
                        // The data is JPEG at quality 85, whatever extension the name carries.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    }
                } catch (Exception e) {
                    logger.logEvent(context, "Save img", "Save img", "Error: " + e);
                    System.err.println(e);
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = CouragObtain.getInstance();
        fetchImageList(context);
        return null;
    }

    /**
     * Expects a JSON object whose "img" value is a comma-separated list. It returns names prefixed
     * with "img_" that have no stored image, ".jpg" file or ".nomedia" file. Bad JSON or a missing
     * key is logged, and the result is an empty list.
     */
    public ArrayList<String> parseImageNames(Context context, String imageNamesResponse) {
        String imagesNamesStr = null;
        ArrayList<String> imgList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(imageNamesResponse);
            // An empty object skips the lookup without logging and yields an empty list.
            if (jsonObject.length() != 0) {
                try {
                    imagesNamesStr = String.valueOf(jsonObject.get("img"));
                } catch (JSONException e) {
                    logger.logEvent(context, "Save img", "Parse json img", "Error: " + e);
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            logger.logEvent(context, "Save img", "Parse json img", "Error: " + e);
            e.printStackTrace();
        }

        if (imagesNamesStr != null) {
            if (!imagesNamesStr.equals("")) {
                // For example, "img":"5,7" gives the candidates "img_5" and "img_7".
                String[] imagesNames = imagesNamesStr.split(",");
                if (imagesNames.length > 0) {
                    for (String imagesName : imagesNames) {
                        String img = "img_" + imagesName;
                        if (!appConfig.hasImage(context, img)) {
                            if (!appConfig.hasFile(
                                    context,img + ".jpg") &&
                                    !appConfig.hasFile(context, img + ".nomedia")
                            ) {
                                imgList.add(img);
                            }
                        }
                    }
                }
            }
        }

        return imgList;
    }
}
