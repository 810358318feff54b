package app.player;

import android.support.annotation.NonNull;

/** Hears how each upload of a batch of events went. */
public interface ConsumeListener {
    void onConsumed(@NonNull ConsumeReceipt receipt);
}
