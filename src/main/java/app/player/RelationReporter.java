package app.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.ui.video.player.endpage.attention.api.AttentionHelper;
import tv.danmaku.bili.ui.video.player.endpage.attention.api.AttentionList;
import tv.danmaku.bili.ui.video.player.endpage.attention.api.AttentionTag;

/**
 * The follow-group sheet (action://relation/group-dialog, the followed user in the extra "mid"):
 * the signed-in user's follow groups, the special group first, each with a check; done puts the
 * user into the checked groups. A group change is reported under the follow events' id "000225".
 */
public class RelationReporter extends DialogFragment {
    private final List<AttentionTag> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static void reportFollow(Context context, long mid) {
        InfoEyesManager.getInstance().report(false, "000225", "follow_tag_change", String.valueOf(mid));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        AttentionHelper.loadTags(getActivity(), new ApiCallback<AttentionList>() {
            @Override
            public void onSuccess(@Nullable AttentionList list) {
                showGroups(list);
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(getActivity(), R.string.endpage_get_tag_id_fail);
            }

            @Override
            public boolean isCancel() {
                return !isAdded();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.attention_group_change_group)
                .setView(listView)
                .setPositiveButton(R.string.attention_group_done, (dialog, which) -> joinCheckedGroups())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void showGroups(@Nullable AttentionList list) {
        groups.clear();
        if (list != null && list.specials != null && !list.specials.isEmpty()) {
            groups.add(list.specials.get(0));
        }
        if (list != null && list.tags != null) {
            groups.addAll(list.tags);
        }
        adapter.clear();
        for (AttentionTag group : groups) {
            adapter.add(group.name);
        }
    }

    /** With nothing checked the sheet only closes. */
    private void joinCheckedGroups() {
        List<AttentionTag> checked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < groups.size(); i++) {
            if (positions.get(i)) {
                checked.add(groups.get(i));
            }
        }
        if (checked.isEmpty()) {
            return;
        }
        final Context context = getActivity().getApplicationContext();
        final long mid = getArguments() == null ? 0 : getArguments().getLong("mid");
        AttentionHelper.addUsersToTags(context, String.valueOf(mid), checked,
                new OkRetroGeneralCallback<GeneralResponse<Void>>() {
                    @Override
                    public void onSuccess(GeneralResponse<Void> result) {
                        if (result != null && result.isSuccess()) {
                            reportFollow(context, mid);
                            ToastHelper.showShort(context, R.string.endpage_join_tag_suc);
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastHelper.showShort(context, R.string.endpage_join_tag_fail);
                    }
                });
    }
}
