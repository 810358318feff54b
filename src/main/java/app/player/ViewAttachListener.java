package app.player;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * It's like {@link android.view.View.OnAttachStateChangeListener}.
 * This interface is used to handle attach & detach events from arbitrary {@link View}s.
 */
interface ViewAttachListener extends DrawableCallback {
    /**
     * Implementers must also satisfy the inherited DrawableCallback methods.
     */
    void attachView(@NonNull View view);

    void detachView(@NonNull View view);
}
