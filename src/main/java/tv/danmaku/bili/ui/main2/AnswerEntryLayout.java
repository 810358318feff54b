package tv.danmaku.bili.ui.main2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintLinearLayout;

import tv.danmaku.bili.R;

/**
 * The drawer's way to the member test: its text says whether the test is still to take (status 1)
 * or under way (status 2).
 */
public class AnswerEntryLayout extends TintLinearLayout {

    public AnswerEntryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(int status) {
        TextView text = findViewById(R.id.answer_entry_text);
        text.setText(status == 2 ? R.string.answer_entry_continue : R.string.answer_entry_start);
    }
}
