package player;

/**
 * The ad controls in the small portrait player: the landscape ones plus a full-screen button.
 */
public class AdCompactController extends AdFullController {

    @Override
    protected boolean hasFullscreenButton() {
        return true;
    }
}
