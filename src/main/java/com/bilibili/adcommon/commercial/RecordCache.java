/*
 * Persists report records as one JSON file each under a per-process directory and reads them back
 * by record type. Writing names the file by the record's key. Reading lists the directory, picks
 * files by a type-specific name prefix, parses them into Record, MMARecord or ContentRecord, and
 * deletes any file that fails to parse or is at least 24 hours old. readExpiredRecords narrows the
 * fresh records to those at least one hour old.
 */
package com.bilibili.adcommon.commercial;

import android.content.Context;
import android.support.annotation.IntRange;
import android.text.TextUtils;

import app.player.ProcessUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.filefilter.FileFileFilter;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

class RecordCache<T extends BaseRecord> {

    private String directory;

    RecordCache(Context context) {
        if (ProcessUtils.isMainProcess()) {
            // The main process uses an fp directory beside the app's files directory and every
            // other process uses fp_web, so the two never read each other's record files.
            directory = context.getFilesDir().getParent() + File.separator + "fp";
        } else {
            directory = context.getFilesDir().getParent() + File.separator + "fp_web";
        }
    }

    /**
     * Writes the record as JSON to a file named by its key.
     *
     * @param record The record.
     */
    void writeRecord(T record) {
        // A record with the same key overwrites the earlier file. Serialization or write errors
        // are swallowed, so the record is just not cached.
        File file = new File(directory, record.key());
        try {
            String json = JSON.toJSONString(record);
            FileIo.writeString(file, json);
        } catch (Exception ignore) {
        }
    }

    void deleteFile(String key) {
        File file = new File(directory, key);
        FileIo.delete(file);
    }

    void deleteRecord(T record) {
        deleteFile(record.key());
    }

    /**
     * Types 1, 2 and 3 select the table_ad_report, table_mma_report and table_content_report
     * prefixes. Any other type, or a missing or empty directory, returns an empty list, and files
     * with other names are left alone.
     */
    List<T> readRecords(@IntRange(from = 1, to = 3) int type) {
        List<T> list = new LinkedList<>();
        File dir = new File(directory);
        String[] files = dir.list(FileFileFilter.FILE);
        if (files != null && files.length != 0) {
            switch (type) {
                case 1: {
                    for (String name : files) {
                        if (name.startsWith("table_ad_report")) {
                            File file = new File(directory, name);
                            Record record = null;
                            try {
                                String json = FileIo.readString(file);
                                record = JSON.parseObject(json, Record.class);
                            } catch (Exception ignore) {
                            }
                            // Unreadable or stale files are deleted during the read, so each read
                            // also prunes the cache.
                            if (record != null && isFresh((T) record)) {
                                // The cast to T is unchecked, so the caller's T must match the
                                // type number or a ClassCastException appears later at the point
                                // of use.
                                list.add((T) record);
                            } else {
                                FileIo.delete(file);
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    for (String name : files) {
                        if (name.startsWith("table_mma_report")) {
                            File file = new File(directory, name);
                            MMARecord record = null;
                            try {
                                String json = FileIo.readString(file);
                                record = JSON.parseObject(json, MMARecord.class);
                            } catch (Exception ignore) {
                            }
                            if (record != null && isFresh((T) record)) {
                                list.add((T) record);
                            } else {
                                FileIo.delete(file);
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    for (String name : files) {
                        if (name.startsWith("table_content_report")) {
                            File file = new File(directory, name);
                            ContentRecord record = null;
                            try {
                                String json = FileIo.readString(file);
                                record = JSON.parseObject(json, ContentRecord.class);
                            } catch (Exception ignore) {
                            }
                            if (record != null && isFresh((T) record)) {
                                list.add((T) record);
                            } else {
                                FileIo.delete(file);
                            }
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

        return list;
    }

    List<T> readExpiredRecords(@IntRange(from = 1, to = 3) int type) {
        List<T> list = readRecords(type);
        List<T> records = new LinkedList<>();
        for (T record : list) {
            // isExpired parses ts without a guard, but readRecords has already dropped records
            // whose ts is empty or not a number.
            if (isExpired(record.ts)) {
                records.add(record);
            }
        }
        return records;
    }

    private boolean isExpired(String millis) {
        // 3600000 ms is one hour. A ts exactly one hour old counts as expired.
        return System.currentTimeMillis() - Long.valueOf(millis) >= 3600000L;
    }

    private boolean isFresh(T record) {
        boolean flag = false;
        if (!TextUtils.isEmpty(record.ts)) {
            try {
                // 24 * 3600000 ms is 24 hours. Example: a ts 23 hours old gives 82800000 <
                // 86400000, so it is fresh. A ts in the future gives a negative difference and
                // also counts as fresh.
                if (System.currentTimeMillis() - Long.valueOf(record.ts) < 24 * 3600000L) {
                    flag = true;
                }
            } catch (NumberFormatException ignore) {
            }
        }
        return flag;
    }
}
