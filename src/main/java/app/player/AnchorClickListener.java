/*
 * Adapts a CardActions to the anchor image view's detach listener, so that when the view reports
 * detachment the wrapped callback's release is called. Instances come only from the static
 * factory.
 */
package app.player;

import com.bilibili.bplus.followingcard.widget.FollowingAnchorImageView;

final class AnchorClickListener implements FollowingAnchorImageView.DetachListener {

    private final CardActions callback;

    private AnchorClickListener(CardActions callback) {
        this.callback = callback;
    }

    static FollowingAnchorImageView.DetachListener of(CardActions callback) {
        return new AnchorClickListener(callback);
    }

    @Override
    public void onDetach() {
        callback.release();
    }
}
