package com.bilibili.bplus.privateletter.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bilibili.bplus.privateletter.msg.api.BiliChatReportType;

import java.util.List;

/** The report dialog's reasons, one choice each; the first is chosen at the start. */
public class ChatReportLayout extends RadioGroup {
    private List<BiliChatReportType> reportTypes;

    public ChatReportLayout(Context context) {
        super(context);
    }

    public ChatReportLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<BiliChatReportType> reportTypes) {
        this.reportTypes = reportTypes;
        removeAllViews();
        for (int i = 0; i < reportTypes.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i + 1);
            button.setText(reportTypes.get(i).name);
            addView(button);
        }
        if (!reportTypes.isEmpty()) {
            check(1);
        }
    }

    /** The chosen reason's report type, 0 when none is chosen. */
    public int getReportType() {
        int checked = getCheckedRadioButtonId();
        return reportTypes == null || checked < 1 || checked > reportTypes.size() ? 0 : reportTypes.get(checked - 1).type;
    }
}
