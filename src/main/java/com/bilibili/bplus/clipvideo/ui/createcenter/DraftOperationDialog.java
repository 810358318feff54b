package com.bilibili.bplus.clipvideo.ui.createcenter;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import app.player.AppResources7;
import app.player.ItemPickerAdapter;
import app.player.Pair2;

import java.util.Collections;

/**
 * The operation sheet of a draft (or of a submission that isn't published): its one operation,
 * delete, hands the row's position on to the listener; cancel closes the sheet.
 */
public class DraftOperationDialog extends BottomSheetDialog {
    private final int position;
    private DraftOperationListener listener;

    public DraftOperationDialog(Context context, int position) {
        super(context);
        this.position = position;
        View content = LayoutInflater.from(context).inflate(AppResources7.LayoutIds.view_bottomsheet, null);
        RecyclerView list = (RecyclerView) content.findViewById(AppResources7.ViewIds.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        ItemPickerAdapter adapter = new ItemPickerAdapter(context, Collections.singletonList(
                new Pair2<>(AppResources7.DrawableIds.ic_upper_delete, context.getString(AppResources7.StringIds.delete))));
        adapter.setOnItemPickListener(new ItemPickerAdapter.OnItemPickListener() {
            @Override
            public void onItemPick(int item) {
                dismiss();
                if (listener != null) {
                    listener.onOperationSelected(DraftOperationDialog.this.position);
                }
            }
        });
        list.setAdapter(adapter);
        content.findViewById(AppResources7.ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
    }

    public void setListener(DraftOperationListener listener) {
        this.listener = listener;
    }

    public interface DraftOperationListener {
        void onOperationSelected(int position);
    }
}
