/*
 * Provides a notification style for media playback. From API 21 apply passes a platform
 * Notification.MediaStyle to the native builder, and the content-view methods return null so the
 * platform draws the layout. Below API 21 it builds RemoteViews from compact and expanded media
 * templates, filling them with one button per action and an optional cancel button. The builder
 * state (actions, context) comes from the inherited mBuilder, and the setters must be called
 * before the notification is built to take effect.
 */
package app.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.support.v4.app.NotificationBuilderWithBuilderAccessor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.RemoteViews;

/**
 * 适配媒体样式的通知
 */

public class MediaNotifications {

    public static class MediaStyleBuilder extends NotificationCompat.Style {

        /**
         * Session token that applyMediaStyle passes to the platform style when it is non-null.
         */
        MediaSessionCompat.Token mediaSession;

        PendingIntent cancelIntent;

        /**
         * Positions in the builder's action list to show in the collapsed view; null means none.
         */
        int[] compactActionIndices = null;

        boolean showCancelButton;

        public MediaStyleBuilder() {
        }

        public MediaStyleBuilder setCompactActionIndices(int... actions) {
            this.compactActionIndices = actions;
            return this;
        }


        /**
         * The flag is stored only below API 21, so on newer versions it stays false and the cancel
         * button appears only in the older custom layouts.
         */
        public MediaStyleBuilder setShowCancelButton(boolean show) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.showCancelButton = show;
            }
            return this;
        }

        public MediaStyleBuilder setCancelIntent(PendingIntent intent) {
            this.cancelIntent = intent;
            return this;
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        @Override
        public void apply(NotificationBuilderWithBuilderAccessor builder) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Notification.MediaStyle style = new Notification.MediaStyle();
                builder.getBuilder().setStyle(applyMediaStyle(style));
            } else if (showCancelButton) {
                builder.getBuilder().setOngoing(true);
            }
        }

        @RequiresApi(21)
        Notification.MediaStyle applyMediaStyle(Notification.MediaStyle style) {
            if (compactActionIndices != null) {
                style.setShowActionsInCompactView(compactActionIndices);
            }
            if (mediaSession != null) {
                style.setMediaSession((MediaSession.Token) mediaSession.getToken());
            }
            return style;
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        @Override
        public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
            // Returning null from API 21 leaves the collapsed view to the platform MediaStyle;
            // older versions get the layout built here.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? null
                    : buildCompactContent();
        }

        /**
         * Clears the action container, adds a button for each of at most the first three compact
         * indices, then shows either the cancel button (with its intent and alpha) or the end
         * padding in its place.
         */
        RemoteViews buildCompactContent() {
            RemoteViews result = applyStandardTemplate(false,
                    getCompactLayoutId(), true);
            final int numActions = mBuilder.mActions.size();
            // Capped at three: five indices still produce three buttons.
            final int numActionsInCompact = compactActionIndices == null ? 0
                    : Math.min(compactActionIndices.length, 3);
            result.removeAllViews(R.id.media_actions);
            if (numActionsInCompact > 0) {
                for (int i = 0; i < numActionsInCompact; i++) {
                    if (i >= numActions) {
                        throw new IllegalArgumentException(String.format(
                                "setShowActionsInCompactView: action %d out of bounds "
                                        + "(max %d)", i, numActions - 1));
                    }
                    final NotificationCompat.Action action = mBuilder.mActions.get(compactActionIndices[i]);
                    final RemoteViews button = createActionButton(action);
                    result.addView(R.id.media_actions, button);
                }
            }
            if (showCancelButton) {
                result.setViewVisibility(R.id.end_padder, View.GONE);
                result.setViewVisibility(R.id.cancel_action, View.VISIBLE);
                result.setOnClickPendingIntent(R.id.cancel_action, cancelIntent);
                result.setInt(R.id.cancel_action, "setAlpha",
                        mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
            } else {
                result.setViewVisibility(R.id.end_padder, View.VISIBLE);
                result.setViewVisibility(R.id.cancel_action, View.GONE);
            }
            return result;
        }

        /**
         * An action without a PendingIntent still shows its icon but gets no click handler. From
         * API 15 the action title becomes the content description.
         */
        private RemoteViews createActionButton(NotificationCompat.Action action) {
            boolean tombstone = (action.getActionIntent() == null);
            RemoteViews button = new RemoteViews(mBuilder.mContext.getPackageName(),
                    R.layout.notification_media_action);
            button.setImageViewResource(R.id.action0, action.getIcon());
            if (!tombstone) {
                button.setOnClickPendingIntent(R.id.action0, action.getActionIntent());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                button.setContentDescription(R.id.action0, action.getTitle());
            }
            return button;
        }

        int getCompactLayoutId() {
            return R.layout.notification_template_media;
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        @Override
        public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? null
                    : buildExpandedContent();
        }

        RemoteViews buildExpandedContent() {
            // The expanded view shows at most the first five actions in list order and ignores the
            // compact indices.
            final int numActions = Math.min(mBuilder.mActions.size(), 5);
            RemoteViews big = applyStandardTemplate(false,
                    getExpandedLayoutId(numActions), false);

            big.removeAllViews(R.id.media_actions);
            if (numActions > 0) {
                for (int i = 0; i < numActions; i++) {
                    final NotificationCompat.Action action = mBuilder.mActions.get(i);
                    final RemoteViews button = createActionButton(action);
                    big.addView(R.id.media_actions, button);
                }
            }
            if (showCancelButton) {
                big.setViewVisibility(R.id.cancel_action, View.VISIBLE);
                big.setInt(R.id.cancel_action, "setAlpha",
                        mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
                big.setOnClickPendingIntent(R.id.cancel_action, cancelIntent);
            } else {
                big.setViewVisibility(R.id.cancel_action, View.GONE);
            }
            return big;
        }

        /**
         * Up to three actions use the narrow big template, and four or five use the wide one; for
         * example, 2 actions pick the narrow layout and 4 the wide.
         */
        int getExpandedLayoutId(int size) {
            return size <= 3 ? R.layout.notification_template_big_media_narrow
                    : R.layout.notification_template_big_media;
        }


    }

}
