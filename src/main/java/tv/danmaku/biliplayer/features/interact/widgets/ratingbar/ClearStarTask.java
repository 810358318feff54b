/*
 * Wraps StarView.clearStar in a Runnable so ReviewRatingBar can post it with a delay and cancel it
 * later.
 */
package tv.danmaku.biliplayer.features.interact.widgets.ratingbar;

final class ClearStarTask implements Runnable {
    private final StarView star;

    private ClearStarTask(StarView star) {
        this.star = star;
    }

    static Runnable forStar(StarView star) {
        return new ClearStarTask(star);
    }

    @Override
    public void run() {
        star.clearStar();
    }
}
