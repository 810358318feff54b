/*
 * Declares the search view, which shows a message or results of type T and reports detachment, and
 * a presenter taking queries.
 */
package app.player;

import android.support.annotation.Nullable;

public class SearchContract2 {


    public interface SearchView2<T> extends ResultListener {
        void showMessage(@Nullable String message);

        boolean isDetached();

        void showResult(T items);
    }

    public interface SearchPresenter extends LifecycleCallback {

        void onSearch(String query);
    }


}
