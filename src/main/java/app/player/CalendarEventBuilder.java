/*
 * Collects calendar event columns in a ContentValues, along with reminder settings kept outside
 * those values. CalendarHelper.insertEvent reads both: it inserts the values as the event and adds
 * a reminder row if one is enabled.
 */
package app.player;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;

/**
 * Calendar Event Builder
 */

public class CalendarEventBuilder {
    private Context context;
    private ContentValues values;
    /**
     * Reminders are on by default and fire 10 minutes before the start.
     */
    private boolean reminderEnabled = true;
    private int reminderMinutes = 10;
    private long eventId = -1;

    public CalendarEventBuilder(Context context) {
        this.context = context;
        values = new ContentValues();
    }

    public CalendarEventBuilder fillDefaults() {
        // May be -1 if no calendar could be found or created. ContentValues.put replaces earlier
        // entries, so call fillDefaults before the setters, or it overwrites them. Without
        // fillDefaults no calendar id is set.
        long calID = CalendarHelper.getCalendarId(context);

        values.put(CalendarContract.Events.TITLE, "exampleapp日程管理");
        values.put(CalendarContract.Events.EVENT_LOCATION, "上海");
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        // Start and end both default to the current time, giving an event of zero length unless
        // the setters change them.
        values.put(CalendarContract.Events.DTSTART, System.currentTimeMillis());
        values.put(CalendarContract.Events.DTEND, System.currentTimeMillis());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        values.put(CalendarContract.Events.DESCRIPTION, "备注");

        return this;
    }

    public CalendarEventBuilder setTitle(String title) {
        values.put(CalendarContract.Events.TITLE, title);
        return this;
    }

    public CalendarEventBuilder setLocation(String location) {
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        return this;
    }

    public CalendarEventBuilder setStart(long startMills) {
        values.put(CalendarContract.Events.DTSTART, startMills);
        return this;
    }

    public CalendarEventBuilder setEnd(long endMills) {
        values.put(CalendarContract.Events.DTEND, endMills);
        return this;
    }

    public CalendarEventBuilder setDescription(String description) {
        values.put(CalendarContract.Events.DESCRIPTION, description);
        return this;
    }

    public CalendarEventBuilder setReminder(boolean enabled, int minutesBeforeStart) {
        // These values are stored on the builder only and never put into values. insertEvent reads
        // them to build the reminder row.
        reminderEnabled = enabled;
        reminderMinutes = minutesBeforeStart;
        return this;
    }

    public ContentValues getValues() {
        return values;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public int getReminderMinutes() {
        return reminderMinutes;
    }


}
