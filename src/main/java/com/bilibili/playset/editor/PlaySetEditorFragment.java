package com.bilibili.playset.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.playset.api.PlaySet;
import com.bilibili.playset.api.PlaySetService;

import app.R;
import app.player.NetworkMonitor;
import com.bilibili.okretro.ApiCallback;

/**
 * The play set editor that PlaySetCreateActivity and PlaySetEditorActivity show: a title, an intro
 * a private switch and a cover, picked with PlaySetImagePickDialog (camera or album, cropped) and
 * uploaded at once (CoverUploader). Saving posts the folder, with the uploaded cover's address, to
 * the play set API and finishes the activity with the new folder's id. The editor's extras
 * ("title", "intro", "privacy") fill the form.
 */
public class PlaySetEditorFragment extends Fragment implements View.OnClickListener {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_INTRO = "intro";
    public static final String EXTRA_PRIVACY = "privacy";
    public static final String RESULT_ID = "playset_id";

    private EditText title;
    private EditText intro;
    private CheckBox privacy;
    private ImageView cover;
    /** The uploaded cover's address; null until a picked picture is uploaded. */
    private String coverUrl;
    private Button save;
    private boolean saving;

    public static PlaySetEditorFragment newInstance() {
        return newInstance(null);
    }

    public static PlaySetEditorFragment newInstance(@Nullable Bundle extras) {
        PlaySetEditorFragment fragment = new PlaySetEditorFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playset_fragment_editor, container, false);
        title = view.findViewById(R.id.playset_title);
        intro = view.findViewById(R.id.playset_intro);
        privacy = view.findViewById(R.id.playset_privacy);
        Bundle args = getArguments();
        if (args != null && savedInstanceState == null) {
            title.setText(args.getString(EXTRA_TITLE));
            intro.setText(args.getString(EXTRA_INTRO));
            privacy.setChecked(args.getInt(EXTRA_PRIVACY) == 1);
        }
        cover = view.findViewById(R.id.playset_cover);
        cover.setOnClickListener(v -> pickCover());
        save = view.findViewById(R.id.playset_save);
        save.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String name = title.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext(), R.string.playset_title_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (saving) return;
        saving = true;
        String accessKey = BiliAccount.get(getContext()).getAccessKey();
        ServiceFactory.create(PlaySetService.class)
                .createPlaySet(accessKey, name, intro.getText().toString(), coverUrl, privacy.isChecked() ? 1 : 0)
                .enqueue(new ApiCallback<PlaySet>() {
                    @Override
                    public void onDataSuccess(@Nullable PlaySet data) {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        Intent result = new Intent();
                        if (data != null) result.putExtra(RESULT_ID, data.id);
                        activity.setResult(Activity.RESULT_OK, result);
                        activity.finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        saving = false;
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.playset_save_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public boolean isCancel() {
                        return getActivity() == null;
                    }
                });
    }

    /** The picked picture shows at once and is uploaded; its address goes with the folder. */
    private void pickCover() {
        PlaySetImagePickDialog dialog = new PlaySetImagePickDialog();
        dialog.setCallback(bitmap -> {
            if (bitmap == null || getContext() == null) {
                return;
            }
            cover.setImageBitmap(bitmap);
            // offline, nothing is uploaded and no answer comes to enable it again
            save.setEnabled(!NetworkMonitor.getInstance().isOnlineNetwork());
            CoverUploader.uploadCover(bitmap, new CoverUploader.UploadCallback() {
                @Override
                public void onSuccess(String url) {
                    coverUrl = url;
                    save.setEnabled(true);
                }

                @Override
                public void onError() {
                    save.setEnabled(true);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.playset_cover_upload_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
        dialog.show(getFragmentManager(), "playset_cover");
    }
}
