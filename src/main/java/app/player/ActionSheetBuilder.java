package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet of actions: an optional title, the items in the order added and a cancel row.
 * Tapping an item or cancel closes the sheet and tells the listener.
 */
public class ActionSheetBuilder {
    private final Context context;
    private final List<ActionSheetItem> items = new ArrayList<>();
    private CharSequence title;
    @Nullable
    private OnItemClickListener listener;
    @Nullable
    private View.OnClickListener cancelListener;

    public interface OnItemClickListener {
        void onItemClick(ActionSheetItem item);
    }

    public ActionSheetBuilder(Context context) {
        this.context = context;
    }

    public ActionSheetBuilder setTitle(@StringRes int title) {
        this.title = context.getString(title);
        return this;
    }

    public ActionSheetBuilder addItem(ActionSheetItem item) {
        items.add(item);
        return this;
    }

    public ActionSheetBuilder setListener(@Nullable OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ActionSheetBuilder setOnItemClickListener(@Nullable OnItemClickListener listener) {
        return setListener(listener);
    }

    public ActionSheetBuilder setOnCancelClickListener(@Nullable View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Nullable
    public ActionSheetItem findItem(String id) {
        for (ActionSheetItem item : items) {
            if (TextUtils.equals(id, item.getId())) {
                return item;
            }
        }
        return null;
    }

    public void show() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            sheet.addView(row(title));
        }
        for (final ActionSheetItem item : items) {
            TextView row = row(item.getTitle());
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            sheet.addView(row);
        }
        TextView cancel = row(context.getString(android.R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        sheet.addView(cancel);
        dialog.setContentView(sheet);
        dialog.show();
    }

    private TextView row(CharSequence text) {
        TextView row = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(padding);
        row.setText(text);
        return row;
    }
}
