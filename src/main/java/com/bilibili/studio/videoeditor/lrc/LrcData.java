/*
 * Reads lyric text one line at a time and hands each line to LrcLine.parseLine, collecting every
 * timed line it returns. The lines are kept sorted by time, and the latest timestamp is stored in
 * lastTime. parseFile wraps parseStream; if the file cannot be opened it returns an empty result,
 * so callers always get a non-null object.
 */
package com.bilibili.studio.videoeditor.lrc;

import android.support.annotation.NonNull;

import app.player.ErrorLogger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LrcData {

    public List<LrcLine> lines;
    /**
     * Time of the latest line after sorting. It stays 0 when nothing was parsed, and LrcListView
     * reads that as no lyrics.
     */
    public long lastTime;

    @NonNull
    public static LrcData parseFile(File file) {
        LrcData data;
        try {
            data = parseStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            data = new LrcData();
            data.lines = new ArrayList<>();
            data.lastTime = 0;
        }
        return data;
    }

    @NonNull
    public static LrcData parseStream(@NonNull InputStream src) {
        LrcData lrcData = new LrcData();
        List<LrcLine> allLines = new ArrayList<>();
        // Decodes with the platform default charset. A read error is reported, and parsing keeps
        // whatever lines were read before the failure.
        BufferedReader reader = new BufferedReader(new InputStreamReader(src, Charset.defaultCharset()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                allLines.addAll(LrcLine.parseLine(line));
            }
        } catch (IOException e) {
            ErrorLogger2.report(e);
        } finally {
            try {
                // Closing the reader also closes src.
                reader.close();
            } catch (IOException e) {
                ErrorLogger2.report(e);
            }
        }

        // Sorted ascending by time so the last element holds the largest timestamp. For example,
        // times 9000, 0, 5000 become 0, 5000, 9000, and lastTime is 9000.
        Collections.sort(allLines, (l, r) -> (int) (l.time - r.time));
        final int end = allLines.size();
        if (end > 0) {
            lrcData.lastTime = allLines.get(end - 1).time;
        }

        lrcData.lines = allLines;
        return lrcData;
    }
}
