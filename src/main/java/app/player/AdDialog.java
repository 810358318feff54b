/*
 * Dialog subclass that only forwards its Context to the base constructor.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class AdDialog extends Dialog {

    public AdDialog(@NonNull Context context) {
        super(context);
    }
}
