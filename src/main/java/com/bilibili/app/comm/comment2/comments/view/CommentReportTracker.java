/*
 * Sends click tracking events to InfoEyesManager under one fixed event id, with false as the first
 * argument. Each event subclass turns its fields into a URI-encoded string array, and send() just
 * routes the event back through report.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.net.Uri;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public final class CommentReportTracker {
    public static void report(TrackEvent event) {
        InfoEyesManager.getInstance().report(false, "000225",
                event.toParams());
    }

    public static abstract class TrackEvent {
        public abstract String[] toParams();

        public void send() {
            CommentReportTracker.report(this);
        }
    }

    public static final class ReportClickEvent extends TrackEvent {
        private String page;
        private String action;
        private String position;
        private String rpId;

        /**
         * Action is always "click"; position and reply id become decimal strings, so position 3
         * and rpId 42 give "3" and "42".
         */
        public static ReportClickEvent create(String page, int position, long rpId) {
            ReportClickEvent event = new ReportClickEvent();

            event.page = page;
            event.action = "click";
            event.position = String.valueOf(position);
            event.rpId = String.valueOf(rpId);

            return event;
        }

        @Override
        public String[] toParams() {
            // Order is page, action, position, rpId; each value is URI-encoded on its own.
            return new String[] { Uri.encode(page),
                    Uri.encode(action),
                    Uri.encode(position),
                    Uri.encode(rpId) };
        }
    }

    public static final class ReportSimpleEvent extends TrackEvent {
        /**
         * These fields are public, so callers can change them after create and before sending.
         */
        public String page;
        public String action;

        public static ReportSimpleEvent create(String page) {
            ReportSimpleEvent event = new ReportSimpleEvent();

            event.page = page;
            event.action = "click";

            return event;
        }

        @Override
        public String[] toParams() {
            return new String[] { Uri.encode(page), Uri.encode(action) };
        }
    }
}
