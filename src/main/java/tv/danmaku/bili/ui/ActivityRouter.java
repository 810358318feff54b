package tv.danmaku.bili.ui;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.player.EventReporter2;

/**
 * Reports the steps of the account screens (login, register, password reset, captcha, country
 * choice) as events, each with an optional status ("1" done, "2" failed, or the value chosen) and
 * message.
 */
public final class ActivityRouter {
    private ActivityRouter() {
    }

    public enum EventType {
        LOGIN, PLAYER_LOGIN, CAPTCHA, COUNTRY_SELECT_OPEN, COUNTRY_SELECTED,
        REGISTER_CLICK, REGISTER_PHONE_SHOW, REGISTER_OBTAIN_CLICK, REGISTER_CHECK, REGISTER_PHONE_CAPTCHA_CHECK,
        REGISTER_CAPTCHA_SHOW, REGISTER_CAPTCHA_RETRY, REGISTER_CAPTCHA_NEXT, REGISTER_COMPLETE_INFO_SHOW,
        REGISTER_AUTO_LOGIN,
        FORGET_PASSWORD_CLICK, FORGET_PASSWORD_SHOW, FORGET_PASSWORD_OBTAIN_CLICK, FORGET_PASSWORD_CAPTCHA_SHOW,
        FORGET_PASSWORD_CAPTCHA_RETRY, FORGET_PASSWORD_CAPTCHA_NEXT, FORGET_PASSWORD_CAPTCHA_CHECK,
        RESET_PASSWORD_SHOW, RESET_PASSWORD_CHECK, RESET_PASSWORD_AUTO_LOGIN
    }

    public static final class Event {
        final EventType type;
        @Nullable
        final String status;
        @Nullable
        final String message;

        Event(EventType type, @Nullable String status, @Nullable String message) {
            this.type = type;
            this.status = status;
            this.message = message;
        }
    }

    public static final class EventBuilder {
        private EventBuilder() {
        }

        public static Event create(EventType type) {
            return create(type, null, null);
        }

        public static Event create(EventType type, @Nullable String status, @Nullable String message) {
            return new Event(type, status, message);
        }
    }

    public static void report(Event event) {
        Map<String, String> extras = new HashMap<>();
        if (event.status != null) {
            extras.put("status", event.status);
        }
        if (event.message != null) {
            extras.put("msg", event.message);
        }
        EventReporter2.report(false, "main.account." + event.type.name().toLowerCase(Locale.US), extras);
    }
}
