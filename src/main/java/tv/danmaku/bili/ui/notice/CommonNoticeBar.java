package tv.danmaku.bili.ui.notice;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.router.Router;
import com.bilibili.pegasus.api.model.BiliNotice;

import tv.danmaku.bili.AppResources;

/**
 * The server's notice as a bar: its title and content while the notice's time window holds, gone
 * otherwise. A tap opens the notice's uri; the close button hides the bar until the next notice.
 */
public class CommonNoticeBar extends LinearLayout implements View.OnClickListener {

    @Nullable
    private BiliNotice.Data data;

    public CommonNoticeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
        findViewById(AppResources.AppId.close).setOnClickListener(this);
    }

    public void setNotice(@Nullable BiliNotice notice) {
        data = notice == null ? null : notice.data;
        long now = System.currentTimeMillis();
        // start_time and end_time are seconds, both ends inclusive.
        if (data == null || now < data.startTime * 1000L || now > data.endTime * 1000L) {
            setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(AppResources.AppId.title)).setText(data.title);
        ((TextView) findViewById(AppResources.AppId.desc)).setText(data.content);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.AppId.close) {
            setVisibility(View.GONE);
        } else if (data != null && !TextUtils.isEmpty(data.uri)) {
            Router.getGlobal().withContext(getContext()).open(Uri.parse(data.uri));
        }
    }
}
