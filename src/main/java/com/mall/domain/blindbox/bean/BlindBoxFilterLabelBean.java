package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

/**
 * One label (a hot word) that filters the blind box feeds; checked while its feeds show, and
 * hasEventLog 1 once its showing was reported.
 */
@Keep
public class BlindBoxFilterLabelBean {

    private String keyWord;
    private boolean checked;
    private int hasEventLog;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getHasEventLog() {
        return hasEventLog;
    }

    public void setHasEventLog(int hasEventLog) {
        this.hasEventLog = hasEventLog;
    }
}
