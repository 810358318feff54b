/*
 * Player adapter that shows the end-page favorite dialog when the favorite event arrives and
 * relays the dialog's outcomes back onto the player event bus. It subscribes to its two events in
 * onAttached. It builds the dialog on the first favorite event and reuses that same instance
 * afterward. It dismisses the dialog on the dismiss-all event or when the screen turns to
 * portrait.
 */
package tv.danmaku.bili.ui.video.player.endpage.favorite;

import android.content.res.Configuration;
import android.support.annotation.NonNull;

import app.player.EventHub;
import app.player.PlayerContext2;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

public final class DemandFavoriteVideoAdapter extends PlayerAdapter implements EventHub.EventListener {

    private EndPageFavoriteDialog mFavoriteWindow;

    public DemandFavoriteVideoAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to portrait closes the window; other configuration changes leave it open.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dismiss();
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this,
                "DemandPlayerEventFavorite",
                "DemandPlayerEventDismissAllPopupWindow"
        );
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("DemandPlayerEventFavorite".equals(event)) {
            // args[0] must be a boxed Long, because it is cast and unboxed here and any other type
            // throws.
            long id = (long) args[0];
            showFavoriteLayout(id);
        } else if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            dismiss();
        }
    }

    private void dismiss() {
        if (mFavoriteWindow != null) {
            mFavoriteWindow.dismiss(false);
        }
    }

    private void showFavoriteLayout(long id) {
        if (mFavoriteWindow == null) {
            mFavoriteWindow = new EndPageFavoriteDialog(getContext(), id);
            mFavoriteWindow.setCallback(new EndPageFavoriteDialog.FavoriteActionCallback() {
                @Override
                public void onCancelled() {
                    // Checkbox state codes posted on the bus are 1 when favored, 2 when unfavored
                    // and 3 when cancelled.
                    postEvent("DemandPlayerEventFolderCheckboxState", "3");

                }

                @Override
                public void onUnchanged() {
                    //nothing need
                }

                @Override
                public void onFavoredChanged(boolean favored) {
                    postEvent("DemandPlayerEventFolderCheckboxState", favored ? "1" : "2");
                }

                @Override
                public void onCountChanged(int count) {
                    postEvent("DemandPlayerEventFavoriteSelectNumber", count);
                }

                @Override
                public void onSaved() {
                    postEvent("DemandPlayerEventFavorite_PopupWindow_State", false);
                }

                @Override
                public void onFolderCreated() {
                    postEvent("DemandPlayerEventFavorite_PopupWindow_State", true);
                }
            });

            // Runs when the selection ends. A submit also reports extra event 20002 with the
            // current favored state, and the dismiss event is posted in both cases with favored
            // and submit.
            mFavoriteWindow.setSelectionCallback(submit -> {
                boolean favored = mFavoriteWindow.isFavored();
                if (submit) {
                    feedExtraEvent(20002, favored);
                }
                postEvent("DemandPlayerEventFavoriteDialogDismiss", favored, submit);
            });
        }
        mFavoriteWindow.show(getRootView(), getCurrentScreenMode());
        // Media controllers are hidden each time the window is shown, including when the existing
        // dialog is reused.
        hideMediaControllers();
    }
}
