/*
 * Holds the values of one following event report and builds them through a fluent builder that
 * starts from the event id. FollowingTraceReporter.reportEvent reads the package-visible fields
 * directly and sends them in the order page, origName, origType, dynamicType, dynamicId, loginOn,
 * loginOff, mark, eventId, msg. The private constructor leaves the builder as the only way to
 * create an instance.
 */
package com.bilibili.bplus.followingcard.trace;

public class FollowingEventInfo {
    /**
     * Package-visible so the reporter in the same package can read them; any field the builder was
     * not given stays null.
     */
    String page, origName, origType, dynamicType, dynamicId;
    String loginOn, loginOff, mark, eventId, msg;

    private FollowingEventInfo(String page, String origName, String origType, String dynamicType,
                               String dynamicId, String loginOn, String loginOff, String mark,
                               String eventId, String msg) {
        this.page = page;
        this.origName = origName;
        this.origType = origType;
        this.dynamicType = dynamicType;
        this.dynamicId = dynamicId;
        this.loginOn = loginOn;
        this.loginOff = loginOff;
        this.mark = mark;
        this.eventId = eventId;
        this.msg = msg;
    }


    /**
     * Each setter stores one value and returns the same builder so calls chain; calling a setter
     * twice keeps the last value.
     */
    public static class FollowingEventInfoBuilder {
        String page, origName, origType, dynamicType, dynamicId;
        String loginOn, loginOff, mark, eventId, msg;

        private FollowingEventInfoBuilder() {

        }

        /**
         * The only entry point, since the constructor is private, so every built event has had an
         * event id passed in; null is passed through unchecked.
         */
        public static FollowingEventInfoBuilder ofEvent(String eventId) {
            FollowingEventInfoBuilder builder = new FollowingEventInfoBuilder();
            builder.eventId = eventId;
            return builder;
        }

        public FollowingEventInfoBuilder setMark(String mark) {
            this.mark = mark;
            return this;
        }

        public FollowingEventInfoBuilder setDynamicId(String dynamicId) {
            this.dynamicId = dynamicId;
            return this;
        }

        public FollowingEventInfoBuilder setDynamicType(String dynamicType) {
            this.dynamicType = dynamicType;
            return this;
        }

        public FollowingEventInfoBuilder setOrigType(String origType) {
            this.origType = origType;
            return this;
        }

        public FollowingEventInfoBuilder setOrigName(String origName) {
            this.origName = origName;
            return this;
        }

        public FollowingEventInfoBuilder setPage(String page) {
            this.page = page;
            return this;
        }

        // The two flags always hold opposite values
        public FollowingEventInfoBuilder setLoginFlags(boolean isLogout) {
            // Example: setLoginFlags(true) yields loginOn "off" and loginOff "on"; without this
            // call both stay null.
            if (isLogout) {
                this.loginOn = "off";
                this.loginOff = "on";
            } else {
                this.loginOn = "on";
                this.loginOff = "off";
            }
            return this;
        }

        /**
         * Copies the builder's current values into a new object, so later setter calls on the
         * builder do not change an already built event.
         */
        public FollowingEventInfo build() {
            return new FollowingEventInfo(
                    this.page,
                    this.origName,
                    this.origType,
                    this.dynamicType,
                    this.dynamicId,
                    this.loginOn,
                    this.loginOff,
                    this.mark,
                    this.eventId,
                    this.msg
            );
        }
    }
}
