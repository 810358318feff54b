/*
 * Turns caption template text into display text. Date tokens are replaced at once from the current
 * time, and location tokens are filled from a one-shot location request whose result reaches a
 * CaptionTextCallback. Only one location request is tracked at a time in a static listener, and
 * each new fetch cancels the previous one. The class also checks and requests the location
 * permissions that location templates need.
 */
package com.bilibili.studio.videoeditor.ms.caption;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;

import app.player.LocationHelper;
import app.player.LocationInfo3;
import app.player.LocationProvider;

import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.studio.videoeditor.EditorResources;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class CaptionTemplateUtils {
    public static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Indexed by Calendar.MONTH, which counts from 0 for January.
     */
    private static final String[] MONTH_ABBREVIATIONS = {
            "Jan.", "Feb.", "Mar.", "Apr.", "May.", "Jun.",
            "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."
    };

    /**
     * The single outstanding request, shared by all callers; replaced on each fetch and cleared on
     * cancel.
     */
    private static LocationTextCallback locationListener;

    public static String resolveCaptionText(final Context context, final int tempType,
                                            final String originText, @NotNull final CaptionTextCallback callback) {
        String mutableText = originText;
        // Type 0 returns the text unchanged without calling back, and type 1 replaces date tokens
        // and calls back at once. Any other type first replaces date tokens if bit 0 is set, e.g.
        // 3, then fetches location, e.g. for 2 or 3. The returned string never includes location
        // values.
        switch (tempType) {
            case 0:
                break;
            case 1:
                mutableText = CaptionTemplateUtils.replaceDateTokens(mutableText);
                callback.onSuccess(mutableText);
                break;
            default:
                if ((tempType & 1) == 1) {
                    mutableText = CaptionTemplateUtils.replaceDateTokens(mutableText);
                }
                CaptionTemplateUtils.fetchLocationText(context, mutableText, callback);
                break;
        }
        return mutableText;
    }

    /**
     * Performs token substitution against date and time patterns.
     *
     * @param text raw template text
     * @return text with date tokens replaced
     */
    public static String replaceDateTokens(String text) {
        Calendar calendar = Calendar.getInstance();
        // Example: Calendar.MONTH 2, day 5 and time 9:07 give [Month_1] 3, [Month_2] Mar., [Day]
        // 5, [Hour] 09 and [Minute] 07; hours use the 24-hour clock.
        return text.replace("[Year]", calendar.get(Calendar.YEAR) + "")
                .replace("[Month_1]", (calendar.get(Calendar.MONTH) + 1) + "")
                .replace("[Month_2]", MONTH_ABBREVIATIONS[calendar.get(Calendar.MONTH)])
                .replace("[Day]", calendar.get(Calendar.DAY_OF_MONTH) + "")
                .replace("[Hour]", String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)))
                .replace("[Minute]", String.format("%02d", calendar.get(Calendar.MINUTE)));
    }

    public static void requestLocationPermission(Fragment fragment, int requestCode) {
        PermissionHelper.requestPermissions(fragment, locationPermissions, requestCode, EditorResources.string.bili_editor_location_permission_caption_temp_rationale);
    }

    /**
     * Requests the current location once, if permitted, and passes the text with location tokens
     * resolved to the callback.
     *
     * @param context  caller context
     * @param text     template text to update
     * @param callback receives the resolved text or the failure
     */
    public static void fetchLocationText(final Context context, String text, CaptionTextCallback callback) {
        // Any earlier request is dropped first, so only the newest text and callback can be
        // answered. Without the permissions no request is made and the callback is not called.
        cancelLocationRequest(context);
        locationListener = new LocationTextCallback(text, callback);
        if (PermissionHelper.hasPermissions(context, locationPermissions)) {
            LocationHelper.getInstance(context).requestLocationOnce(locationListener);
        }
    }

    /**
     * Cancels the current outstanding location request.
     */
    public static void cancelLocationRequest(Context context) {
        if (locationListener != null) {
            LocationHelper.getInstance(context).removeCallback(locationListener);
            locationListener = null;
        }
    }

    /**
     * Example: types 2, 3 and 6 have bit 1 set and type 1 does not; for those types permission is
     * needed only if it is missing.
     */
    public static boolean needsLocationPermission(Context context, int tempType) {
        // bit 1 of the template type marks a location template
        return ((tempType & 2) >> 1) == 1 && !PermissionHelper.hasPermissions(context, locationPermissions);
    }

    /**
     * Internal callback that assembles the final display string once location data arrives.
     */
    private static class LocationTextCallback implements LocationProvider.LocationCallback {
        private String textTemplate;
        private CaptionTextCallback resultCallback;

        public LocationTextCallback(String text, CaptionTextCallback callback) {
            this.textTemplate = text;
            this.resultCallback = callback;
        }

        @Override
        public void onLocationResult(LocationInfo3 location, int resultCode, String cookie) {
            // A non-zero result code or an empty city code or nation counts as failure: the cookie
            // is logged and passed on with the code.
            if (resultCode != 0
                    || location.getCityCode().isEmpty() || location.getNation().isEmpty()) {
                BLog.e(cookie);

                if (resultCallback != null) {
                    resultCallback.onFailure(resultCode, cookie);
                }

                return;
            }

            // Example: nation X and city Y turn "[City], [Country]" into "Y, X".
            textTemplate = textTemplate.replace("[Country]", location.getNation());
            textTemplate = textTemplate.replace("[City]", location.getCity());

            if (resultCallback != null) {
                resultCallback.onSuccess(textTemplate);
            }
        }
    }

    public interface CaptionTextCallback {
        void onSuccess(String text);

        void onFailure(int errorCode, String message);
    }

}
