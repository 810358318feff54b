package app.player;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mall page's "deleteReminder": the events with the page's title are deleted from the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    /** A calendar that only marks an event deleted: the row stays listed after its delete. */
    public static class MarkingCalendar extends ContentProvider {
        int queries;
        int deletes;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (++queries > 50) {
                throw new IllegalStateException("the same event is searched again and again");
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "dtstart"});
            cursor.addRow(new Object[]{7, "Sale", 1600000000000L});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deletes++;
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void anEventThatStaysListedAfterItsDeleteEndsTheDeleteAsFailed() {
        MarkingCalendar calendar = Robolectric.setupContentProvider(MarkingCalendar.class, "com.android.calendar");
        assertEquals(-1, CalendarHelper.deleteEventsByTitle(RuntimeEnvironment.getApplication(), "Sale"));
        assertEquals(1, calendar.deletes);
    }
}
