/*
 * Slides a gift statement panel in from the screen edge and back out, either vertically from the
 * bottom or horizontally from the right. The constructor attaches a GiftStatementFragment to the
 * container and gives it the room manager as its statement listener. show refreshes the fragment's
 * current tab and animates the container into view; hide animates it back out and then makes it
 * invisible. Every action first checks that the container and activity exist and that the activity
 * is not finishing.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

/*
* 礼物详情面板
* */
public class SlidePanelController {

    private   ViewGroup             container;
    private   FragmentActivity      activity;
    private   FragmentManager       fragmentManager;
    private   GiftStatementFragment fragment;
    private   DanmakuRoomManager   callback;
    /**
     * True slides the panel along y from the bottom edge, false along x from the right edge.
     */
    private   boolean               vertical = true;

    public SlidePanelController(ViewGroup container, DanmakuRoomManager callback, boolean vertical, FragmentActivity activity) {
        this.container = container;
        this.activity = activity;

        this.callback = callback;
        this.vertical = vertical;
        fragmentManager = this.activity.getSupportFragmentManager();
        attachFragment();

    }

    /*
    * 显示 礼物详情面板
    * */
    public void show() {
        if (isReady()) {

            fragment.refreshCurrentTab();

            container.setVisibility(View.VISIBLE);

            ObjectAnimator objectAnimator;

            if (vertical) {
                // The container starts just past the decor view's edge and ends with its far side
                // on that edge. Example: a decor height of 1920 and a container height of 600
                // animate y from 1920 to 1320 over 200 ms.
                float fromX = activity.getWindow().getDecorView().getHeight();
                float toX = fromX - container.getHeight();
                objectAnimator = ObjectAnimator.ofFloat(container, "y", fromX, toX);
            } else {
                float fromX = activity.getWindow().getDecorView().getWidth();
                float toX = fromX - container.getWidth();
                objectAnimator = ObjectAnimator.ofFloat(container, "x", fromX, toX);
            }

            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }

    /*
    * 关闭 礼物详情面板
    * */
    public void hide() {
        // Runs only while the container is visible, so a second hide, or a hide before any show,
        // does nothing.
        if (isReady() && container.getVisibility() == View.VISIBLE) {

            ObjectAnimator objectAnimator;

            if (vertical) {
                float toX = activity.getWindow().getDecorView().getHeight();
                float fromX = toX - container.getHeight();
                objectAnimator = ObjectAnimator.ofFloat(container, "y", fromX, toX);
            } else {
                float toX = activity.getWindow().getDecorView().getWidth();
                float fromX = toX - container.getWidth();
                objectAnimator = ObjectAnimator.ofFloat(container, "x", fromX, toX);
            }

            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility changes only when the slide ends, so isVisible keeps returning
                    // true during the 200 ms exit animation.
                    container.setVisibility(View.INVISIBLE);
                }
            });

            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }

    /*
    * 面板状态查询 是否可见
    * */
    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    private void attachFragment() {
        if (isReady()) {
            // A fragment already in the container, such as one restored after recreation, is
            // reused so no duplicate is added. The statement listener is set on whichever
            // fragment ends up in use.
            Fragment localFragment = fragmentManager.findFragmentById(container.getId());

            if (localFragment == null) {
                localFragment = GiftStatementFragment.newInstance();
                fragmentManager.beginTransaction().add(container.getId(), localFragment).commitAllowingStateLoss();
            }

            if (localFragment instanceof GiftStatementFragment) {
                fragment = (GiftStatementFragment) localFragment;
                fragment.setStatementListener(callback);
            }
        }
    }

    /*
    * 面板状态查询 是否准备就绪
    * */
    private boolean isReady() {
        // Guards every view and fragment operation against a missing container or a finishing
        // activity.
        return container != null && activity != null && !activity.isFinishing();
    }

}
