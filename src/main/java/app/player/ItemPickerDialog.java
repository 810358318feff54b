/*
 * Shows a bottom-sheet dialog that lists icon-and-title items. Picking an item calls the caller's
 * listener with its position and then dismisses the dialog, while the cancel button only dismisses
 * it.
 */
package app.player;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class ItemPickerDialog {

	public static void show(Context context, List<Pair2<Integer, String>> items, final ItemPickerAdapter.OnItemPickListener listener) {
		// Each call builds a new adapter, layout and dialog, so nothing from an earlier call is
		// reused.
		final ItemPickerAdapter adapter = new ItemPickerAdapter(context, items);
		View layout = LayoutInflater.from(context).inflate(AppRes.LayoutIds.view_bottom_dialog, null);
		RecyclerView recyclerView = (RecyclerView) layout.findViewById(AppRes.ViewIds.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration2(context));

		final BottomSheetDialog dialog = new BottomSheetDialog(context);
		dialog.setContentView(layout);
		// The sheet behavior is taken from the layout's parent, which exists only after
		// setContentView has placed the layout in the dialog.
		final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) layout.getParent());
		dialog.setOnDismissListener(dialog1 -> behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
		TextView cancelButton = (TextView) layout.findViewById(AppRes.ViewIds.cancel);
		cancelButton.setOnClickListener(v -> dialog.dismiss());

		adapter.setOnItemPickListener(position -> {
			// The caller's listener runs before dismissal, while the dialog is still showing.
			listener.onItemPick(position);
			dialog.dismiss();
		});

		dialog.show();
	}

}
