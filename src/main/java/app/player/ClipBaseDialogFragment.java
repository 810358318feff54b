package app.player;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A clip page's dialog: a title, the subclass's content, and cancel / confirm buttons that reach
 * the subclass as {@link DialogInterface#BUTTON_NEGATIVE} and {@link DialogInterface#BUTTON_POSITIVE}.
 */
public abstract class ClipBaseDialogFragment extends ClipEventDialogFragment {

    private TextView titleView;

    @NonNull
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onButtonClick(int which);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.bili_app_fragment_clip_dialog_base, container, false);
        titleView = (TextView) root.findViewById(R.id.title);
        FrameLayout content = (FrameLayout) root.findViewById(R.id.content);
        content.addView(createContentView(inflater, content, savedInstanceState));
        root.findViewById(R.id.btn_negative).setOnClickListener(v -> onButtonClick(DialogInterface.BUTTON_NEGATIVE));
        root.findViewById(R.id.btn_positive).setOnClickListener(v -> onButtonClick(DialogInterface.BUTTON_POSITIVE));
        return root;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
