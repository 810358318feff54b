/*
 * Callback that receives a Bundle at the start, result and end of a share.
 */
package app.player;

import android.os.Bundle;

public interface ShareCallback {
    void onShareStart(Bundle bundle);

    void onShareResult(Bundle bundle);

    void onShareEnd(Bundle bundle);
}
