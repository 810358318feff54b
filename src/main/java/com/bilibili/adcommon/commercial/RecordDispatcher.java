/*
 * Builds report records from event parameters and routes each to one of three reporters by its
 * runtime type: Record to RecordReporter on AdThreads queue 1, MMARecord to MmaReporter on queue 2
 * and ContentRecord to ContentReporter on queue 3. The report methods only set fields, apart from
 * a getCmVersion lookup, and hand off; the rest of the device data and all network I/O happen
 * later on the reporter's queue. Reporters are created together by initReporters or one at a time
 * by dispatchRecord on first use. scheduleReports queues a delayed sweep of expired records on
 * each queue.
 */
package com.bilibili.adcommon.commercial;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.AdContext;
import app.player.DeviceInfo2;

import java.util.concurrent.atomic.AtomicBoolean;

class RecordDispatcher<T extends BaseRecord> {
    private AdContext context;
    private RecordReporter recordReporter;
    private MmaReporter mmaReporter;
    private ContentReporter contentReporter;
    /**
     * Read through isInitialized and set only by initReporters.
     */
    private AtomicBoolean initialized;

    RecordDispatcher(AdContext context) {
        this.context = context;
        initialized = new AtomicBoolean(false);
    }

    /**
     * Always creates fresh reporters, replacing any that dispatchRecord made lazily. Posted tasks
     * read the field when they run, so they pick up the new instances.
     */
    public void initReporters() {
        recordReporter = new RecordReporter(this);
        mmaReporter = new MmaReporter(this);
        contentReporter = new ContentReporter(this);
        initialized.set(true);
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * The only builder that attaches an AdBundle; RecordReporter.toJsonObject later merges its
     * Bundle entries into the top level of the uploaded JSON. The event name is used as given, and
     * avId is not set.
     */
    void reportEvent(String event, boolean isAd, String cb, long srcId, long idx,
                     String ip, long serverType, long resourceId, long id,
                     boolean buttonShow, long cardIndex, String from, AdBundle adBundle) {
        // A null callback string becomes empty, so adCb is never null in records built here.
        cb = cb == null ? "" : cb;
        final Record record = new Record();
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = event;
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        record.buttonShow = buttonShow;
        record.cardIndex = cardIndex;
        // If getCmVersion gives 0, RecordReporter.fillRecord later substitutes the card style.
        record.lineMode = DeviceInfo2.getCmVersion(from);
        record.mExtraParams = adBundle;
        dispatchRecord((T) record);
    }


    /**
     * Records showTime and takes no from parameter, so lineMode keeps whatever Record starts with
     * and avId is not filled.
     */
    void reportSkip(float showTime, boolean isAd, String cb, long srcId, long idx,
                    String ip, long serverType, long resourceId, long id,
                    boolean buttonShow, long cardIndex) {
        cb = cb == null ? "" : cb;
        final Record record = new Record();
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = "skip";
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        record.buttonShow = buttonShow;
        record.cardIndex = cardIndex;
        record.showTime = showTime;
        dispatchRecord((T) record);
    }

    void reportShow(boolean isAd, String cb, long srcId, long idx,
                    String ip, long serverType, long resourceId, long id,
                    boolean buttonShow, long cardIndex, String from, long avId) {
        cb = cb == null ? "" : cb;
        final Record record = new Record();
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = "show";
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        record.buttonShow = buttonShow;
        record.cardIndex = cardIndex;
        record.avId = avId;
        record.lineMode = DeviceInfo2.getCmVersion(from);
        dispatchRecord((T) record);
    }

    /**
     * Sets the same fields as reportShow; only the event name differs.
     */
    void reportStrictShow(boolean isAd, String cb, long srcId, long idx,
                          String ip, long serverType, long resourceId, long id,
                          boolean buttonShow, long cardIndex, String from, long avId) {
        final Record record = new Record();
        cb = cb == null ? "" : cb;
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = "strict_show";
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        record.buttonShow = buttonShow;
        record.cardIndex = cardIndex;
        record.avId = avId;
        record.lineMode = DeviceInfo2.getCmVersion(from);
        dispatchRecord((T) record);
    }

    void reportClick(boolean isAd, String cb, long srcId, long idx,
                     String ip, long serverType, long resourceId, long id,
                     boolean buttonShow, long cardIndex, String from, long avId) {
        cb = cb == null ? "" : cb;
        final Record record = new Record();
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = "click";
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        record.buttonShow = buttonShow;
        record.cardIndex = cardIndex;
        record.avId = avId;
        record.lineMode = DeviceInfo2.getCmVersion(from);
        dispatchRecord((T) record);
    }

    /**
     * Adds cmReasonId on top of the fields reportShow sets.
     */
    void reportClose(boolean isAd, String cb, long srcId, long idx,
                     String ip, long serverType, long resourceId, long id,
                     boolean buttonShow, long cardIndex, String from, long avId, long cmReasonId) {
        cb = cb == null ? "" : cb;
        final Record record = new Record();
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = "close";
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        record.buttonShow = buttonShow;
        record.cardIndex = cardIndex;
        record.avId = avId;
        record.cmReasonId = cmReasonId;
        record.lineMode = DeviceInfo2.getCmVersion(from);
        dispatchRecord((T) record);
    }

    /**
     * Sets only the URL and its macro sources. MmaReporter.fillMacros later replaces __REQUESTID__
     * and __IP__ from requestId and ip, and the motion placeholders get whatever MMARecord holds
     * by default.
     */
    void reportMma(@NonNull String url, long srcId, String ip, String requestId) {
        final MMARecord record = new MMARecord();
        record.url = url;
        record.ip = ip;
        record.srcId = srcId;
        record.requestId = requestId;
        dispatchRecord((T) record);
    }

    void reportMmaMotion(@NonNull String url, long srcId, String ip, String requestId, Motion motion) {
        final MMARecord record = new MMARecord();
        record.url = url;
        record.ip = ip;
        record.srcId = srcId;
        record.requestId = requestId;
        // A null motion leaves the six coordinate fields at their MMARecord defaults, which
        // fillMacros still writes into the URL.
        if (motion != null) {
            record.__width__ = motion.__width__;
            record.__height__ = motion.__height__;
            record.__downx__ = motion.__downx__;
            record.__downy__ = motion.__downy__;
            record.__upx__ = motion.__upx__;
            record.__upy__ = motion.__upy__;
        }
        dispatchRecord((T) record);
    }

    /**
     * Content records carry no buttonShow, cardIndex, avId or lineMode.
     */
    void reportContentShow(boolean isAd, String cb, long srcId, long idx,
                           String ip, long serverType, long resourceId, long id) {
        cb = cb == null ? "" : cb;
        final ContentRecord record = new ContentRecord();
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = "show";
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        dispatchRecord((T) record);
    }

    void reportContentClick(boolean isAd, String cb, long srcId, long idx,
                            String ip, long serverType, long resourceId, long id) {
        cb = cb == null ? "" : cb;
        final ContentRecord record = new ContentRecord();
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = "click";
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        dispatchRecord((T) record);
    }

    void reportContentClose(boolean isAd, String cb, long srcId, long idx,
                            String ip, long serverType, long resourceId, long id) {
        cb = cb == null ? "" : cb;
        final ContentRecord record = new ContentRecord();
        record.isAd = isAd ? 1 : 0;
        record.adCb = cb;
        record.event = "close";
        record.srcId = srcId;
        record.idx = idx;
        record.ip = ip;
        record.serverType = serverType;
        record.resourceId = resourceId;
        record.id = id;
        dispatchRecord((T) record);
    }

    /**
     * Each lambda reads its reporter field when it runs 60 s later, not when it is posted, so
     * reporters created in the meantime are the ones used.
     */
    void scheduleReports() {
        AdThreads.postDelayed(1, () -> recordReporter.clearExpired(), 60000L);
        AdThreads.postDelayed(2, () -> mmaReporter.clearExpired(), 60000L);
        AdThreads.postDelayed(3, () -> contentReporter.clearExpired(), 60000L);
    }

    /**
     * The (T) casts are unchecked, so routing is by runtime type. A record of any other type is
     * silently dropped. Each reporter fills and sends the record later on its worker queue, so ts and
     * device fields reflect fill time, not call time.
     */
    private void dispatchRecord(T record) {
        if (record instanceof Record) {
            // Lazy creation lets reports go out before initReporters has run; it does not set the
            // initialized flag.
            if (recordReporter == null) {
                this.recordReporter = new RecordReporter(this);
            }
            AdThreads.post(1, () -> recordReporter.report((Record) record));
        } else if (record instanceof MMARecord) {
            if (mmaReporter == null) {
                this.mmaReporter = new MmaReporter(this);
            }
            AdThreads.post(2, () -> mmaReporter.report((MMARecord) record));
        } else if (record instanceof ContentRecord) {
            if (contentReporter == null) {
                this.contentReporter = new ContentReporter(this);
            }
            AdThreads.post(3, () -> contentReporter.report((ContentRecord) record));
        }
    }

    public Context getContext() {
        // Returns null rather than throwing when the dispatcher was built with a null AdContext.
        return context == null ? null : context.getContext();
    }

}
