/*
 * Stand-in for the mobile payment page (MPay) that the router opens for an MPay link: billing is
 * not rebuilt here and no payment service can be reached, so every payment ends unpaid, as if the
 * user left the page.
 */
package tv.danmaku.bili.ui.pay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

public class MPayActivity extends Activity {
    private static final String MPAY_HOST = "mpay.example";

    /** A web link to the MPay pages (http or https, on its host or a subdomain). */
    public static boolean isMPayUri(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return ("http".equals(scheme) || "https".equals(scheme)) && host != null
                && (host.equals(MPAY_HOST) || host.endsWith("." + MPAY_HOST));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
