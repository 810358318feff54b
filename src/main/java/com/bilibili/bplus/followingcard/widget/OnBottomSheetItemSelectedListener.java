/*
 * Callback that reports which bottom-sheet row was selected, together with the dialog.
 */
package com.bilibili.bplus.followingcard.widget;

import android.support.design.widget.BottomSheetDialog;

public interface OnBottomSheetItemSelectedListener {

    void onItemSelected(BottomSheetDialog bottomSheetDialog, int position);
}
