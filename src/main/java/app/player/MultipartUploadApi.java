/*
 * Performs the two server calls that bracket a multipart upload: initiating it to get the bucket,
 * key and upload id, and completing it to get the final location and ETag. Each call POSTs an
 * empty form body with the X-Upos-Auth header on a shared client from UploadHttpClients. It then
 * scans the XML reply with a pull parser for a fixed set of element names. Initiation uses the
 * default client and completion the fast one, so completion runs with the shorter timeouts.
 */
package app.player;

import com.bilibili.bplus.followingcard.net.entity.CompleteMultipartUploadResult;
import com.bilibili.bplus.followingcard.net.entity.InitiateMultipartUploadResult;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Both methods return null rather than throw: when response.isSuccessful() is false, when the body is null,
 * or when any exception occurs, which is reported first.
 */
public class MultipartUploadApi {
    public static InitiateMultipartUploadResult initiateMultipartUpload(String requestUrl, String upos) {
        InitiateMultipartUploadResult result = null;
        try {
            // The URL carries the request target; the body is an empty form and the upos token
            // travels in the X-Upos-Auth header.
            Request request = new Request.Builder().url(requestUrl)
                    .post(new okhttp3.FormBody.Builder().build())
                    .header("X-Upos-Auth", upos).build();
            OkHttpClient httpClient = UploadHttpClients.getDefaultClient();
            // try-with-resources closes the response, and with it the body, on every path,
            // including a parse exception.
            try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    InputStream return_stream = responseBody.byteStream();
                    XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser pullParser = pullFactory.newPullParser();
                    pullParser.setInput(return_stream, "utf-8");
                    InitiateMultipartUploadResult parsedResult = new InitiateMultipartUploadResult();
                    int startEvent = pullParser.getEventType();
                    // Only START_TAG events are examined; element names are matched
                    // case-sensitively at any depth, and a name seen twice keeps its last text.
                    while (startEvent != XmlPullParser.END_DOCUMENT) {
                        switch (startEvent) {
                            case XmlPullParser.START_TAG: {
                                String tag = pullParser.getName();
                                if ("Bucket".equals(tag)) {
                                    // nextText reads the element's text and leaves the parser on
                                    // its END_TAG, so the following next() moves past the element.
                                    parsedResult.Bucket = pullParser.nextText();
                                } else if ("Key".equals(tag)) {
                                    parsedResult.Key = pullParser.nextText();
                                } else if ("UploadId".equals(tag)) {
                                    parsedResult.UploadId = pullParser.nextText();
                                }
                                break;
                            }
                        }
                        startEvent = pullParser.next();
                    }
                    responseBody.close();
                    // Assigned only after END_DOCUMENT, so a truncated or malformed reply throws,
                    // is reported and yields null rather than a partial result; tags absent from a
                    // well-formed reply leave those fields as the new result object holds them.
                    result = parsedResult;
                }
            }
            }
        } catch (Exception e) {
            app.player.ErrorReporter2.report(e);
        }
        return result;
    }

    public static CompleteMultipartUploadResult completeMultipartUpload(String requestUrl, String upos) {
        CompleteMultipartUploadResult result = null;
        try {
            Request request = new Request.Builder().url(requestUrl)
                    .post(new okhttp3.FormBody.Builder().build())
                    .header("X-Upos-Auth", upos).build();
            // The fast client's 9-second timeouts apply to completion.
            OkHttpClient httpClient = UploadHttpClients.getFastClient();
            try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    InputStream return_stream = responseBody.byteStream();
                    XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser pullParser = pullFactory.newPullParser();
                    pullParser.setInput(return_stream, "utf-8");
                    CompleteMultipartUploadResult parsedResult = new CompleteMultipartUploadResult();
                    int startEvent = pullParser.getEventType();
                    while (startEvent != XmlPullParser.END_DOCUMENT) {
                        switch (startEvent) {
                            case XmlPullParser.START_TAG: {
                                String tag = pullParser.getName();
                                // For example a reply holding <Location>x</Location> and
                                // <ETag>y</ETag> fills Location and ETag and leaves Bucket and Key
                                // as constructed.
                                if ("Location".equals(tag)) {
                                    parsedResult.Location = pullParser.nextText();
                                } else if ("Bucket".equals(tag)) {
                                    parsedResult.Bucket = pullParser.nextText();
                                } else if ("Key".equals(tag)) {
                                    parsedResult.Key = pullParser.nextText();
                                } else if ("ETag".equals(tag)) {
                                    parsedResult.ETag = pullParser.nextText();
                                }
                                break;
                            }
                        }
                        startEvent = pullParser.next();
                    }
                    result = parsedResult;
                }
            }
            }
        } catch (Exception e) {
            app.player.ErrorReporter2.report(e);
        }
        return result;
    }
}
