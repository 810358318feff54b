package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.bilibili.upper.flipperinfo.model.FlipperItemModel;

/**
 * The views of the upper centre's flipper: one page a message or activity, its icon, its name and
 * comment, a tap opening its link. A model with neither name nor comment gets no page.
 */
public final class FlipperItemFactory {

    private FlipperItemFactory() {
    }

    @Nullable
    public static FlipperInfoItemView create(Context context, FlipperItemModel item) {
        if (item == null || (TextUtils.isEmpty(item.getName()) && TextUtils.isEmpty(item.getComment()))) {
            return null;
        }
        TextItemView view = new TextItemView(context);
        view.setInfoItem(item);
        return view;
    }

    static final class TextItemView extends FlipperInfoItemView {

        TextItemView(Context context) {
            super(context);
        }

        @Override
        protected void bindData() {
            if (!TextUtils.isEmpty(infoItem.getIconUrl())) {
                loadIconUrl(infoItem.getIconUrl());
            }
            TextView name = new TextView(context);
            name.setText(infoItem.getName());
            addContentView(name);
            if (!TextUtils.isEmpty(infoItem.getComment())) {
                TextView comment = new TextView(context);
                comment.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                comment.setText(infoItem.getComment());
                addContentView(comment);
            }
            final String link = infoItem.getLink();
            setItemClickListener(TextUtils.isEmpty(link) ? null : v -> openUrl(context, link));
        }
    }
}
