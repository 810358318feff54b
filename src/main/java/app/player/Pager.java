/*
 * Describes a page to open: its name, extras, login flag and argument binding.
 */
package app.player;

import android.net.Uri;
import android.os.Bundle;

public interface Pager<T> {

    void bind(T host, Bundle bundle);

    void bind(T host, Uri data);

    Bundle getBundle();

    String getName();

    boolean needLogin();
}
