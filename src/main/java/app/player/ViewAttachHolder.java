/*
 * Serves as a ViewHolderBase that is also a ViewAttachListener. Attached views are added to the
 * inherited container and detached views are removed from it. from() gets the holder for a parent
 * through ViewHolderBase.obtain and casts it, so any other holder type throws ClassCastException.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

class ViewAttachHolder extends ViewHolderBase implements ViewAttachListener {

    ViewAttachHolder(Context context, ViewGroup parent, View view) {
        super(context, parent, view);
    }

    static ViewAttachHolder from(ViewGroup parent) {
        return (ViewAttachHolder) ViewHolderBase.obtain(parent);
    }

    @Override
    public void attachView(@NonNull View view) {
        container.add(view);
    }

    @Override
    public void detachView(@NonNull View view) {
        container.remove(view);
    }
}
