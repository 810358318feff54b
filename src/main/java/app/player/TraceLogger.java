/*
 * Singleton that turns trace calls into timestamped lines and sends them as Message objects to a
 * Handler, whose thread appends them to a FileWriter. TraceHandler handles four message kinds: a
 * device-info block, a trace line, a start marker, and a stop marker. The stop marker also makes
 * the logger flush and close the writer and clear its thread and handler fields. trace posts only
 * while BREAKPAD_TRACE is true and a handler exists, and BREAKPAD_TRACE is a final false.
 */
package app.player;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import tv.danmaku.android.log.BLog;

public class TraceLogger {
    private static final String TAG = TraceLogger.class.getSimpleName();
    private final boolean BREAKPAD_TRACE = false;
    private static final String TRACE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.example.streaming" + File.separator + "trace";

    static String getTag() {
        return TAG;
    }

    /**
     * volatile keeps the double-checked locking in getInstance from exposing a half-built object.
     */
    private static volatile TraceLogger instance;
    private HandlerThread traceThread;
    private TraceHandler handler;
    private FileWriter writer;

    public static TraceLogger getInstance() {
        if (instance == null) {
            synchronized (TraceLogger.class) {
                if (instance == null) {
                    instance = new TraceLogger();
                }
            }
        }
        return instance;
    }


    public void trace(String tip, String message) {
        if (!BREAKPAD_TRACE) {
            return;
        }
        // Formatting happens on the caller's thread, so the line shows the caller's time and
        // thread name, not the writer thread's.
        try {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = TraceHandler.WRITE_MSG;
                msg.obj = formatLine(tip, message);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            BLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Clearing handler makes later trace calls post nothing. The writer is set to null only after
     * a successful close.
     */
    private void release() {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
                writer = null;
            } catch (IOException e) {
                BLog.e(TAG, e.getMessage());
            }
        }
        handler = null;
        traceThread = null;
    }

    private TraceLogger() {
    }

    /**
     * Produces "[yyyy/MM/dd HH:mm:ss][thread][tip][message]" plus a newline. A new
     * SimpleDateFormat per call means no instance of that non-thread-safe class is shared between
     * threads.
     */
    private String formatLine(String tip, String message) {
        return "" + String.format("[%s][%s][%s][%s]\n",
                new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new java.util.Date(System.currentTimeMillis())), Thread.currentThread().toString(), tip, message);
    }

    /**
     * The default Handler constructor binds it to the looper of the thread that creates it.
     * writeText and writeStopMarker reach the logger through owner, so owner must be set before
     * any message is handled.
     */
    private class TraceHandler extends Handler {
        public static final int INFOR_MSG = 0;
        public static final int WRITE_MSG = 1;
        public static final int START_MSG = 2;
        public static final int STOP_MSG = 3;
        TraceLogger owner;

        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case START_MSG:
                    writeStartMarker();
                    break;
                case WRITE_MSG:
                    writeMessage(msg);
                    break;
                case STOP_MSG:
                    writeStopMarker();
                    break;
                case INFOR_MSG:
                    writeDeviceInfo();
                    break;
            }
        }

        private void writeDeviceInfo() {
            String infor = "####################phone info####################\n";
            infor += "MANUFACTURER : " + Build.MANUFACTURER + "\n";
            infor += "PRODUCT : " + Build.PRODUCT + "\n";
            infor += "BRAND : " + Build.BRAND + "\n";
            infor += "MODEL : " + Build.MODEL + "\n";
            infor += "BOARD : " + Build.BOARD + "\n";
            infor += "DEVICE : " + Build.DEVICE + "\n";
            infor += "SERIAL : " + Build.SERIAL + "\n";
            infor += "SDK_INT : " + Build.VERSION.SDK_INT + "\n";
            infor += "RELEASE : " + Build.VERSION.RELEASE + "\n";
            infor += "##################################################\n";
            writeText(infor + "\n");
        }

        private void writeMessage(Message msg) {
            writeText((String) msg.obj);
        }

        private void writeStartMarker() {
            writeText("####################trace start####################\n");
        }

        private void writeStopMarker() {
            writeText("####################trace stop####################\n");
            // Release runs after the stop marker is written, so the marker reaches the file before
            // close.
            owner.release();
        }

        private void writeText(String text) {
            // Text is dropped without error while the writer is null, for example after release.
            if (owner.writer != null) {
                try {
                    owner.writer.write(text);
                } catch (IOException e) {
                    BLog.e(TraceLogger.getTag(), e.getMessage());
                }
            }
        }
    }
}
