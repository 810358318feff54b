/*
 * Declares the deal-list view, which also shows order counts and refusal results, and its
 * presenter.
 */
package app.player;

public class DealContract {

    public interface DealView extends DealFollowingContract.View2 {
        void showOrderCount(int count);

        void onOrderRefused();
    }

    public interface DealPresenter extends DealFollowingContract.Presenter {

    }
}
