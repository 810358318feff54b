/*
 * Keeps a per-install count of answer attempts in BiliPreferences. Answering is allowed while the
 * count is below 3, and the count is cleared whenever the stored version marker differs from the
 * constant.
 */
package tv.danmaku.bili.ui.answer;

import android.content.Context;

import com.bilibili.base.BiliPreferences;

public class AnswerCountStore {
    private BiliPreferences prefs;

    public AnswerCountStore(Context context) {
        prefs = BiliPreferences.getInstance(context);
        int version = prefs.getInt("answer_version", 0);
        int current = 6010600;
        // On first run the stored marker defaults to 0, so the count is also reset then.
        if (version != current) {
            prefs.putInt("answer_version", current);
            resetCount();
        }
    }

    public void resetCount() {
        prefs.putInt("answer_count", 0);
    }

    public int getAnswerCount() {
        return prefs.getInt("answer_count", 0);
    }

    public boolean canAnswer() {
        return getAnswerCount() < 3;
    }

    public void incrementCount() {
        int count = getAnswerCount();
        // The count grows only from 3 or less, so it stops at 4. canAnswer is already false once
        // it reaches 3.
        if (count <= 3) {
            prefs.putInt("answer_count", ++count);
        }
    }

}
