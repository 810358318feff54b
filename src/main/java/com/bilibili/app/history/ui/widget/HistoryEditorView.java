/*
 * A bottom editing bar for a history list, made of a delete button and a select-all check box.
 * init inflates the layout and bindListeners wires both controls. A delete tap is reported, then
 * forwarded to the OnEditorClickListener. A user toggle of the box sets every item's selection in
 * the shared HistoryList, refreshes the bar through updateState and notifies the listener.
 * updateState enables delete only while something is selected and pulls the box back in line with
 * the list. Callers should attach the list the screen shows with setHistoryList and call
 * updateState after selection changes elsewhere.
 */
package com.bilibili.app.history.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import app.player.AppResources3;
import app.player.HistoryReporter;

import com.bilibili.app.history.model.HistoryList;
import com.bilibili.magicasakura.widgets.TintTextView;

import com.bilibili.bilibililive.uibase.widget.ForegroundRelativeLayout;

public class HistoryEditorView extends ForegroundRelativeLayout {
    @Nullable
    private TintTextView deleteButton;
    @Nullable
    private CompoundButton selectAllBox;
    @Nullable
    private OnEditorClickListener editorListener;
    @NonNull
    private HistoryList historyList;
    /**
     * One-shot flag, set just before updateState calls setChecked; the checked-change listener
     * clears it on the next event and returns early.
     */
    private boolean skipCheckEvent;

    public HistoryEditorView(Context context) {
        super(context);

        init();
    }

    public HistoryEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HistoryEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // An empty list stands in until setHistoryList is called, so updateState and the
        // select-all listener never see a null list.
        historyList = new HistoryList();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater both child views stay null, and bindListeners, updateState and
        // isAllSelected all return early.
        if (inflater == null)
            return;

        View root = inflater.inflate(AppResources3.layout.bili_app_layout_view_history_editor, this, true);
        deleteButton = (TintTextView) root.findViewById(AppResources3.id.text_delete_history);
        deleteButton.setTextColorById(AppResources3.color.selector_text_history_enable_pink_disable_grey);
        selectAllBox = (CompoundButton) root.findViewById(AppResources3.id.select_all);
        bindListeners();
    }

    private void bindListeners() {
        if (deleteButton == null || selectAllBox == null) return;

        // The listener field is read at tap time, so a listener set after init still receives
        // clicks.
        deleteButton.setOnClickListener(view -> {
            HistoryReporter.reportClick("click", "myth_history_edit_delete_click");

            if (editorListener != null)
                editorListener.onDeleteClick();
        });

        selectAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // a change made by updateState() is not a user action
            if (skipCheckEvent) {
                skipCheckEvent = false;
                return;
            }

            // Selection is written to the list first, so updateState sees the new state;
            // updateState then finds box and list agreeing and sets no flag.
            historyList.setSelectionForAll(isChecked);
            updateState();

            if (editorListener != null)
                editorListener.onSelectAllChanged(isChecked);
        });
    }

    public void setHistoryList(@NonNull HistoryList list) {
        this.historyList = list;
    }

    public void updateState() {
        // Delete is enabled by any selection, while the box follows only a full selection.
        if (deleteButton == null || selectAllBox == null) return;

        if (historyList.hasSelected())
            deleteButton.setEnabled(true);
        else
            deleteButton.setEnabled(false);

        boolean isAllSelected = historyList.isSelectedForAll();

        // The XOR is true only when box and list disagree. setChecked is called only then, because
        // CompoundButton fires no change event when the state is unchanged, and a flag set without
        // an event would swallow the user's next tap.
        if (selectAllBox.isChecked() ^ isAllSelected) {
            if (isAllSelected) {
                skipCheckEvent = true;
                selectAllBox.setChecked(true);
            } else {
                skipCheckEvent = true;
                selectAllBox.setChecked(false);
            }
        }
    }

    /**
     * Reads the box, not the list, so a list changed without a following updateState can give a
     * stale answer.
     */
    public boolean isAllSelected() {
        if (selectAllBox == null) return false;
        return selectAllBox.isChecked();
    }

    public void setOnEditorClickListener(OnEditorClickListener listener) {
        editorListener = listener;
    }

    public interface OnEditorClickListener {
        void onDeleteClick();
        void onSelectAllChanged(boolean selectAll);
    }
}
