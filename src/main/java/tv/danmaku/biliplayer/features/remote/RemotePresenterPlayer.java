/*
 * Restores a remote-cast player from an Intent. It rebuilds player parameters from the intent
 * extras, creates the player controller from them, and then connects the presenter's event
 * listener to that controller. When no parameters can be restored, or no controller exists
 * afterwards, it finishes the hosting activity rather than leaving an empty player. No codec
 * provider is supplied.
 */
package tv.danmaku.biliplayer.features.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.player.AbsPlayerPresenter;
import app.player.PlayerParamsStore;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.CodecConfigResolver;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class RemotePresenterPlayer extends AbsPlayerPresenter {
	public RemotePresenterPlayer(Context context, boolean enableVerticalPlayer, PlayerDelegateHolder.Delegate delegate) {
		super(context, enableVerticalPlayer, delegate);
	}

	@Override
	protected CodecConfigResolver createCodecProvider() {
		return null;
	}

	@Override
	protected void restorePlayer(Intent intent) {
		Context context = getContext();
		// Without a context nothing can be restored, so the call does nothing.
		if (context == null) {
			return;
		}
		// A null intent, or a presenter already told to terminate, skips restoration entirely.
		if (intent != null && !shouldTerminate) {
			if (playerController == null) {
				BLog.i("RemotePresenterPlayer", "try create a new playerController");
				Bundle args = intent.getExtras();
				PlayerParams playerParams = null;
				if (args != null) {
					playerParams = PlayerParamsStore.restoreParams(context, args);
				}
				if (playerController == null) {
					// Missing or unreadable extras leave nothing to play, so the activity is
					// finished and the method returns before reaching the error log below.
					if (playerParams == null) {
						Activity activity = getActivity();
						if (activity != null) {
							activity.finish();
						}
						return;
					}
					createPlayer(playerParams);
				}
			}
			// Also covers the case where createPlayer returned without setting a controller.
			if (playerController == null) {
				BLog.e("RemotePresenterPlayer", "something error, could not create playerController. try to finish activity");
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			} else {
				ParamsBundle.fromParams(getPlayerParams()).getValue("pref_key_player_enable_vertical_player", Boolean.valueOf(enableVerticalPlayer));
				// The event listener is set again on every restore, including when the controller
				// already existed.
				playerController.setEventSink(eventListener);
			}
		}
	}
}
