/*
 * Turns raw lyric text into a sorted list of timed rows and decides whether the text is LRC at
 * all. parseLrc reads the text line by line and hands each trimmed non-blank line to LrcRow.parse.
 * It keeps a row carrying an offset aside, and throws NotLrcException unless every other line
 * produced rows. The collected rows are sorted, and distributeTimes then spreads start times over
 * any leading rows whose time is zero.
 */
package com.bilibili.music.app.ui.view.lyrics;

import android.util.Log;

import app.player.ErrorReporter2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultLrcBuilder {
    /**
     * rawLrc must be non-null, since length() is called before the try. Empty text is only logged
     * here and then fails the row check further down.
     */
    public List<LrcRow> parseLrc(String rawLrc) throws NotLrcException {
        if (rawLrc.length() == 0) {
            Log.e("DefaultLrcBuilder", "getLrcRows rawLrc empty");
        }

        StringReader reader = new StringReader(rawLrc);
        BufferedReader br = new BufferedReader(reader);
        int lineCount = 0;
        ArrayList<LrcRow> rcmRows = new ArrayList<>();
        LrcRow firstRow = null;

        try {
            String line;
            // A continue in this do-while jumps to the loop condition, so a null line ends the
            // loop while an empty line is just skipped.
            do {
                line = br.readLine();
                if (line == null || line.length() <= 0) {
                    continue;
                }
                line = line.trim();
                if (line.length() <= 0) {
                    continue;
                }
                // lineCount ends up equal to the number of rows a fully parsed text would give:
                // one per line, plus one extra for each additional time tag. A line that
                // LrcRow.parse rejects still counts but adds no rows.
                lineCount++;
                List<LrcRow> lrcRows = LrcRow.parse(line);
                if (lrcRows != null && lrcRows.size() > 0) {
                    LrcRow lrcRow = lrcRows.get(0);
                    // When the first parsed row has an offset other than Integer.MAX_VALUE, the
                    // line is treated as an offset entry. It is kept as firstRow and taken off the
                    // count instead of becoming a lyric row.
                    if (lrcRow.offset != Integer.MAX_VALUE) {
                        firstRow = lrcRow;
                        --lineCount;
                        continue;
                    }
                    rcmRows.addAll(lrcRows);
                    // a line with several time tags yields several rows
                    lineCount += lrcRows.size() - 1;
                }
            } while (line != null);

            // Example: three lines, one of them with two time tags, give 4 rows and a lineCount of
            // 4. Adding one plain text line raises lineCount to 5 while the rows stay at 4, so the
            // text is rejected.
            if (rcmRows.size() < lineCount || rcmRows.size() == 0) {
                throw new NotLrcException("not a lrc");
            }

            //对ArrayList集合中的元素进行排序（升序）
            if (rcmRows.size() > 0) {
                Collections.sort(rcmRows);
            }
        } catch (NotLrcException e) {
            throw e;
        } catch (Exception e) {
            Log.e("DefaultLrcBuilder", "parse exceptioned:" + e.getMessage());
            return null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                ErrorReporter2.report(e);
            }
            reader.close();
        }

        distributeTimes(rcmRows, firstRow);
        return rcmRows;
    }

    /**
     * Finds the leading run of rows with timeMs 0 before the first timed row and spaces them
     * evenly from 0 up to that row's time. Example: three untimed rows ahead of a row at 9000 ms
     * get 0, 3000 and 6000. Nothing changes when the first row is already timed or when no row has
     * a time.
     */
    private void distributeTimes(List<LrcRow> lrcRows, LrcRow firstRow) {
        int noTimeCount = 0;
        long allTime = 0;

        for (LrcRow lrcRow : lrcRows) {
            if (lrcRow.timeMs != 0) {
                allTime = lrcRow.timeMs;
                break;
            }
            noTimeCount++;
        }

        if (noTimeCount != 0 && allTime != 0) {
            long averageTime = allTime / noTimeCount;
            long pos = 0;
            for (int i = 0; i < noTimeCount; i++) {
                LrcRow row = lrcRows.get(i);
                row.timeMs = pos;
                row.timeText = LrcRow.formatTime(pos);
                pos += averageTime;
            }
        }
    }
}
