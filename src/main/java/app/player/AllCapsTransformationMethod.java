/*
 * Displays text in upper case through a TransformationMethod whose locale is read once from the
 * context's configuration when the object is built. A later locale change has no effect on an
 * existing instance, and the upper-casing rules follow that captured locale.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.RestrictTo;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Transforms text to upper case using the locale of the given context.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AllCapsTransformationMethod implements TransformationMethod {
    private Locale mLocale;

    public AllCapsTransformationMethod(Context context) {
        mLocale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Null source stays null; the result is a plain String from toString, so any spans on the
        // source are dropped.
        return source != null ? source.toString().toUpperCase(mLocale) : null;
    }

    /**
     * Focus changes need no work because the transformation depends only on the text and the
     * stored locale.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {}
}
