/*
 * Asks for one custom field of an award as a number. createView inflates the layout and finds its
 * views, then setUiBeforeShow fills the title from the award and the hint and comment from the
 * field, and wires the buttons. OK parses the input and hands award, field, list position and
 * number to OnCustomFieldSubmitListener, while Cancel dismisses.
 */
package com.bilibili.norraria.videoliveplayer.ui.live;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tv.danmaku.bili.widget.BaseDialog;
import common.R;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAward;

public class CustomFieldDialog extends BaseDialog<CustomFieldDialog> implements View.OnClickListener {

    private TextView titleView;
    private TextView commentView;
    private EditText inputView;
    private Button okButton;
    private Button cancelButton;

    private int position;
    private NorraRiaAward customField;
    private NorraRiaAward.CustomFiled field;

    private OnCustomFieldSubmitListener submitListener;

    /**
     * Only stores its arguments; the views do not exist until createView runs.
     */
    public CustomFieldDialog(Context context, NorraRiaAward award, NorraRiaAward.CustomFiled field, int position) {
        super(context);
        widthScale(0.85F);
        customField = award;
        this.field = field;
        this.position = position;
    }


    @Override
    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.bili_app_layout_live_edit_roomnum_dialog, null);
        okButton = (Button) view.findViewById(R.id.ok);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        inputView = (EditText) view.findViewById(R.id.edit);
        titleView = (TextView) view.findViewById(R.id.title);
        commentView = (TextView) view.findViewById(R.id.comment);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Must follow createView, since setAward and the lines below use the views found there.
        setAward(customField);
        inputView.setHint(field.mName);
        commentView.setText(field.mHint);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Added after setAward clears the text, so that clear does not run this check; later edits
        // enable OK only for non-empty input and dim it to 0.75 alpha otherwise.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean enabled = !TextUtils.isEmpty(editable.toString());
                okButton.setEnabled(enabled);
                okButton.setAlpha(enabled ? 1.0f : 0.75f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons are ignored until a submit listener is set.
        if (submitListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ok) {
            long number = parseInputNumber();
            // Dismissing is left to the listener; customField is whatever setAward last stored,
            // possibly null.
            submitListener.onSubmit(customField, field, position, number);
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext = null;
    }

    /**
     * Returns -1 for empty input and for text Long.parseLong rejects, e.g. "12a" or a value beyond
     * the long range; "123" gives 123.
     */
    private long parseInputNumber() {
        String uidString = inputView.getText() == null ? "" : inputView.getText().toString();
        long roomId;
        if (!TextUtils.isEmpty(uidString)) {
            roomId = -1;
            try {
                roomId = Long.parseLong(uidString);
            } catch (NumberFormatException ignore) {
            }
        } else {
            roomId = -1;
        }
        return roomId;
    }

    public void setSubmitListener(OnCustomFieldSubmitListener listener) {
        this.submitListener = listener;
    }

    /**
     * Needs the views from createView; a null award clears both the stored award and the title,
     * and either way the input is emptied.
     */
    public void setAward(NorraRiaAward award) {
        if (award != null) {
            this.customField = award;
            setTitle(award.mTypeName);
            inputView.setText("");
        } else {
            this.customField = null;
            setTitle("");
            inputView.setText("");
        }
    }

    public void setTitle(String title) {
        // Null and empty titles both show as empty text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    public interface OnCustomFieldSubmitListener {
        void onSubmit(NorraRiaAward award, NorraRiaAward.CustomFiled field, int position, long roomId);
    }

}
