/*
 * Works with the system calendar content provider through fixed content URIs. getCalendarId
 * returns the first calendar found, or creates a local one when none exists. The event lookups
 * load all events and match title, and optionally start time, in Java. deleteEventsByTitle repeats
 * a find and a delete until no match remains. insertEvent adds an event from a
 * CalendarEventBuilder and then an optional reminder. The methods report results as 1, -1 or an id
 * instead of throwing.
 */
package app.player;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

/**
 * 日历提醒相关帮助类
 * <p>
 * 权限：android.permission.READ_CALENDAR
 * android.permission.WRITE_CALENDAR
 */
public class CalendarHelper {

    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";
    private static String eventUri = "content://com.android.calendar/events/0";
    private static String reminderUri = "content://com.android.calendar/reminder/0";

    /**
     * 获取日历Id, 不存在则创建
     *
     * @param context Context
     * @return 日历Id
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static long getCalendarId(Context context) {
        long calId = queryCalendarId(context);
        if (calId >= 0) {
            return calId;
        } else {
            calId = createCalendar(context);
            // Any negative result from createCalendar is normalized to -1.
            calId = calId >= 0 ? calId : -1;
        }
        return calId;

    }

    @SuppressLint("MissingPermission")
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static long queryCalendarId(Context context) {
        // Every calendar is queried with no filter, and the first row's id is taken whichever
        // account owns it. An empty table gives -1.
        Cursor cursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);

        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private static long createCalendar(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Calendars.NAME, "exampleapp_reminder");
        contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, "exampleapp");
        contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "exampleapp日程管理");

        Uri calendarUri = Uri.parse(calendarsUri);
        // The provider accepts new calendars only from sync adapters. The insert URI therefore
        // marks the caller as one and names the local account the calendar belongs to.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "exampleapp")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        calendarUri = context.getContentResolver().insert(calendarUri, contentValues);
        return calendarUri == null ? -1 : ContentUris.parseId(calendarUri);
    }

    /**
     * 根据 title 查找event id, 查找到则删除
     */
    public static long deleteEventsByTitle(Context context, String title) {
        if (context == null) {
            return -1;
        }

        long id = -1;
        long lastId = -1;

        // Deletes one match per pass and searches again until none is left. Returns 1 once no
        // event has the title, even if nothing was deleted, and -1 when deleteEvent reports -1
        // or the event just deleted is found again.
        do {
            // An empty or null title never matches in findEventIdByTitle, so this returns 1 at
            // once without deleting anything.
            id = findEventIdByTitle(context, title);
            if (id < 0) {
                return 1;
            }
            if (id == lastId) {
                return -1;
            }
            lastId = id;

            id = deleteEvent(context, id);
        } while (id >= 0);

        return -1;
    }

    @SuppressLint("MissingPermission")
    public static long deleteEvent(Context context, long eventId) {
        if (context == null) {
            return -1;
        }

        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), eventId);
        // delete returns a row count, so an id that no longer exists deletes 0 rows and still
        // yields 1. deleteEventsByTitle then finds the same id again and stops with -1.
        return context.getContentResolver().delete(deleteUri, null, null) < 0 ? -1 : 1;
    }

    /**
     * 根据 title、dtstart 查找event id
     */
    @SuppressLint("MissingPermission")
    public static long findEventIdByTitleAndStart(Context context, String title, long dtStart) {
        if (context == null) {
            return -1;
        }

        // All events are loaded with no projection or selection and filtered here. The first row
        // whose title equals the argument and whose start matches to the millisecond is returned.
        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);

        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String eventTitle = cursor.getString(cursor.getColumnIndex("title"));
                    long eventStart = cursor.getLong(cursor.getColumnIndex("dtstart"));
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle) && (eventStart == dtStart)) {
                        // Calendars._ID and Events._ID both name the column _id, so this reads the
                        // event's own id.
                        return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 根据 title 查找event id, 查找不到返回 -1
     */
    @SuppressLint("MissingPermission")
    public static long findEventIdByTitle(Context context, String title) {
        if (context == null) {
            return -1;
        }
        Cursor cursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);

        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String eventTitle = cursor.getString(cursor.getColumnIndex("title"));
                    long eventStart = cursor.getLong(cursor.getColumnIndex("dtstart"));
                    // Start time is not compared here, so the first event with the title in
                    // provider order wins.
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                    }
                }
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 插入event
     *
     * @param context Context
     * @param builder CalendarEventBuilder
     * @return 1 if the event was created, -1 otherwise
     */
    @SuppressLint("MissingPermission")
    public static long insertEvent(Context context, CalendarEventBuilder builder) {
        // Unlike the lookups, context and builder must be non-null here.
        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), builder.getValues());
        if (newEvent == null) {
            return -1;
        }

        // Below Android M, an insert that returns the URI equal to eventUri is treated as failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (eventUri.equals(newEvent.toString())) {
                return -1;
            }
        }

        if (builder.isReminderEnabled()) {
            ContentValues values = new ContentValues();
            // The reminder row links to the new event through the id parsed from its URI, and
            // alerts getReminderMinutes minutes before the start.
            values.put("event_id", ContentUris.parseId(newEvent));
            values.put("minutes", builder.getReminderMinutes());
            values.put("method", CalendarContract.Reminders.METHOD_ALERT);
            Uri reminder = context.getContentResolver().insert(Uri.parse(remindersUri), values);
            // If the reminder insert fails, -1 is returned while the event row already inserted
            // stays in place.
            if (reminder == null) {
                return -1;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (reminderUri.equals(reminder.toString())) {
                    return -1;
                }
            }

        }
        return 1;
    }
}
