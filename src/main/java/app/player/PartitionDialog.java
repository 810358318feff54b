/*
 * Bottom-sheet picker for a two-level category: the left list shows top-level TypeMeta entries,
 * and the right list shows the children of the chosen one. typeId is the currently assigned child
 * id, and TypeMetaIndex maps it to its parent so both lists open with the current choice selected
 * and scrolled into view. Picking a child reports its id to the listener and dismisses the dialog,
 * while cancelling reports 0 and tapping the shade just closes it.
 */
package app.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.view.Window;
import android.view.WindowManager;
import com.bilibili.upper.api.bean.TypeMeta;

import java.util.ArrayList;

public class PartitionDialog extends AppCompatDialogFragment {
    RecyclerView leftList;
    RecyclerView rightList;
    private ArrayList<TypeMeta> typeMetas;
    private PartitionTabAdapter leftAdapter;
    private PartitionAdapter rightAdapter;
    /**
     * The currently assigned child type id, or -1 without arguments.
     */
    private int typeId = -1;

    /**
     * Id of the tab last chosen; it starts at -1 so the first tab tap always loads that tab's
     * children.
     */
    private int selectedMetaId = -1;
    private int selectedChildId = -1;

    private OnPartitionSelectedListener partitionListener;
    private TypeMetaIndex partitionData;

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state.
     */
    public static void show(FragmentActivity activity, ArrayList<TypeMeta> typeMeta, long typeId, OnPartitionSelectedListener listener) {
        PartitionDialog partitionDialog = new PartitionDialog();
        Bundle arg = new Bundle();
        arg.putLong("type_id", typeId);
        arg.putParcelableArrayList("type_desc_format", typeMeta);
        partitionDialog.setArguments(arg);
        partitionDialog.setPartitionListener(listener);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(partitionDialog, "partition_dialog");
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (null != bundle) {
            // The long argument is narrowed to int, and a missing key gives -1.
            typeId = (int) bundle.getLong("type_id", -1);
            typeMetas = bundle.getParcelableArrayList("type_desc_format");
        }
        // The index is built even without arguments, using a null list and -1.
        partitionData = new TypeMetaIndex(typeMetas, typeId);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        AppCompatDialog d = new AppCompatDialog(getContext(), R.style.Uper_BottomSheet);
        d.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // No title bar; the keyboard stays hidden and the window is not resized for it.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel by back or outside touch reports 0, while a selection reports 1 further
                // down.
                UploadReporter.reportSubmitZoneClick(0);
            }
        });
        return d;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.bili_app_dialog_upper_partition, container, false);
        // Tapping the shade closes the dialog without a choice and without a report.
        fragment.findViewById(R.id.shadow).setOnClickListener(v -> dismissAllowingStateLoss());
        leftList = (RecyclerView) fragment.findViewById(R.id.recycler_left);
        rightList = (RecyclerView) fragment.findViewById(R.id.recycler_right);
        leftAdapter = new PartitionTabAdapter(typeMetas);
        leftList.setLayoutManager(new LinearLayoutManager(getContext()));
        leftList.setAdapter(leftAdapter);
        // The right list starts with the children of the current choice's parent, as found by the
        // index.
        rightAdapter = new PartitionAdapter(partitionData.getChildren(partitionData.findTypeIdByChild(typeId)));
        rightList.setLayoutManager(new LinearLayoutManager(getContext()));
        rightList.setAdapter(rightAdapter);
        leftAdapter.setOnTabSelectListener((meta, position) -> {
            // Re-tapping the current tab does nothing; a different tab swaps in its children
            // without selecting any.
            if (meta.id != selectedMetaId) {
                selectedMetaId = meta.id;
                rightAdapter.setChildren(meta.children);
            }
        });
        rightList.setNestedScrollingEnabled(true);
        rightAdapter.setOnPartitionSelectedListener((child, position) -> {
            // The id and the report go out only when a listener is set; the dialog closes either
            // way.
            selectedChildId = child.id;
            if (partitionListener != null) {
                partitionListener.onPartitionSelected(selectedChildId);
                UploadReporter.reportSubmitZoneClick(1);
            }
            dismiss();
        });
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        android.view.Window window = getDialog().getWindow();
        // The window fills the screen; then the parent and child matching typeId are selected and
        // each list scrolls to its position.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int leftPos = leftAdapter.selectById(partitionData.findTypeIdByChild(typeId));
        leftList.scrollToPosition(leftPos);
        int rightPos = rightAdapter.selectById(typeId);
        rightList.scrollToPosition(rightPos);
    }

    public void setPartitionListener(OnPartitionSelectedListener partitionListener) {
        this.partitionListener = partitionListener;
    }

    public interface OnPartitionSelectedListener {
        void onPartitionSelected(long typeId);
    }

    @Override
    public void dismiss() {
        // With no fragment manager nothing happens. After state is saved it dismisses with state
        // loss, which avoids the exception a normal commit throws then.
        if (getFragmentManager() != null) {
            if (getFragmentManager().isStateSaved()) {
                dismissAllowingStateLoss();
            } else {
                super.dismiss();
            }
        }
    }
}
