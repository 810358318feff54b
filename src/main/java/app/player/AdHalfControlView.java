package app.player;

/**
 * The controls of a half-screen iMax video page (PagePlayerDelegate): the full page's controls,
 * driven through their own callback type.
 */
public class AdHalfControlView extends AdImaxControlView {

    public interface PlaybackControl extends AdImaxControlView.PlaybackControl {
    }
}
