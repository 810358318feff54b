/*
 * Builds and shows a bottom sheet that lists dislike reasons above a cancel button. Reasons are
 * first filtered by feature switches, then shown through DislikeAdapter. Choosing a reason or
 * pressing cancel dismisses the sheet, and every dismissal collapses the sheet and calls the given
 * callback.
 */
package com.bilibili.adcommon.basic.dislike;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.AdResources;
import app.player.AdSwitches;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;
import tv.danmaku.android.log.BLog;

import java.util.List;

class DislikeDialog {

    static void showDislikeDialog(
            Context context,
            List<DislikeReason2> data,
            OnDismissCallback dismissCallback) {
        // The returned list is the caller's own list, with entries removed in place.
        List<DislikeReason2> items = filterReasons(data);
        final DislikeAdapter adapter = new DislikeAdapter(context, items);
        final View child = LayoutInflater.from(context)
                .inflate(AdResources.layout.bili_ad_view_bottom_dialog, null);

        RecyclerView recyclerView = (RecyclerView) child.findViewById(AdResources.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Replaces the decoration's offsets with a bottom offset of minus one pixel, so no
                // extra space is reserved below each row.
                outRect.bottom = -1;
            }
        };
        // Insets the divider by 16 dp. For example, at density 2.0 this gives 16 × 2 + 0.5 = 32.5,
        // which truncates to 32 px.
        divider.setStartPadding(dpToPx(context, 16));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(child);

        // The content's parent exists only after setContentView, because the dialog wraps the
        // content in its own sheet container. This line must stay after that call.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) child.getParent());
        dialog.setOnDismissListener(dialog1 -> {
            // Resets the sheet to collapsed on every dismissal, whatever the cause.
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        });

        TextView cancelButton = (TextView) child.findViewById(AdResources.id.cancel);
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        adapter.setItemClickListener((view, reason) -> dialog.dismiss());
        dialog.show();
    }

    // Drops the complaint and "why this ad" entries when their switches are off.
    private static List<DislikeReason2> filterReasons(List<DislikeReason2> data) {
        for (int i = 0; i < data.size(); i++) {
            DislikeReason2 reason = data.get(i);
            if(reason.id == 4 && !AdSwitches.isReportComplaintEnabled()) {
                data.remove(reason);
                // Stepping back after a removal makes the next pass recheck slot i. Removing the
                // entry at index 2 shifts the old index 3 into index 2, and without this it would
                // be skipped.
                i--;
            } else if (reason.id == -1 && !AdSwitches.isReportWhyEnabled()){
                data.remove(reason);
                i--;
            }
        }
        return data;
    }

    static private int dpToPx(@NonNull Context context, float dp) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
            // Adds 0.5 before the int cast to round to nearest. For example, 16 dp at density 1.33
            // gives 21.78, which becomes 21.
            return (int) (dp * density + 0.5f);
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
        // Returns 0 when the display metrics cannot be read, which leaves the divider without an
        // inset.
        return 0;
    }
}
