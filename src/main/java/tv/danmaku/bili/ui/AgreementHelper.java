package tv.danmaku.bili.ui;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.router.Router;

/**
 * The account screens' agreement line: its text (HTML) with the agreements' links, each opened
 * in the app through the router.
 */
public class AgreementHelper {

    private final Activity activity;

    public AgreementHelper(Activity activity) {
        this.activity = activity;
    }

    public void bind(TextView view, String html) {
        Spanned text = Html.fromHtml(html);
        SpannableStringBuilder linked = new SpannableStringBuilder(text);
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            linked.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Router.getGlobal().withContext(activity).open(link.getURL());
                }
            }, text.getSpanStart(link), text.getSpanEnd(link), text.getSpanFlags(link));
            linked.removeSpan(link);
        }
        view.setText(linked);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
