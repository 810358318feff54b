/*
 * Bottom sheet that lets the user make a file the default ringtone or alarm. newInstance stores
 * the file in the arguments and onCreate reads it back. A click on either option runs setRingtone
 * and then dismisses; cancel only dismisses. setRingtone first records the current defaults. It
 * then replaces any MediaStore row for the file's path with a new one and writes both default
 * URIs. A default moves to the new row only when it was chosen, or when it pointed at the replaced
 * row.
 */
package app.player;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.player.ToastUtils;

import java.io.File;

/**
 * @description 铃声弹窗
 **/
public class RingtoneDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Read back from the arguments in onCreate; it is null when the arguments carry no file.
     */
    private File ringtoneFile;

    public static RingtoneDialogFragment newInstance(File file) {
        RingtoneDialogFragment fragment = new RingtoneDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("RingToneFile", file);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ringtoneFile = (File) getArguments().getSerializable("RingToneFile");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root params come from the bottom sheet
        // container instead.
        return inflater.inflate(R.layout.music_fragment_ringtone, null);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView mTvRingtone = view.findViewById(R.id.tv_ringtone);
        TextView mTvAlarms = view.findViewById(R.id.tv_alarms);
        TextView mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvRingtone.setOnClickListener(this);
        mTvAlarms.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_ringtone) {
            // Only the flag differs between the two choices, and the sheet closes whether or not
            // setting succeeds.
            setRingtone(RingtoneManager.TYPE_RINGTONE, true, ringtoneFile);
            dismiss();

        } else if (i == R.id.tv_alarms) {
            setRingtone(RingtoneManager.TYPE_ALARM, false, ringtoneFile);
            dismiss();
        } else if (i == R.id.tv_cancel) {
            dismiss();
        }
    }

    private void setRingtone(int type, boolean isRingtone, File file) {
        if (!validateFile(file)) {
            return;
        }
        // Both defaults are read before any MediaStore change, so they can be compared with the
        // row about to be deleted.
        final Uri oldRingtoneUri =
                RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE);
        final Uri oldAlarmUri =
                RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_ALARM);
        ContentValues values = new ContentValues();
        // The row is marked as ringtone or alarm only, never as music or notification.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        if (isRingtone) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
        } else {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        // MediaStore picks the internal or external audio table from the file path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        ContentResolver resolver = getContext().getContentResolver();
        // 查询该uri是否存在铃声和闹钟中,存在取出id
        Cursor cursor = resolver.query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        // Stays empty when no row exists for this path, which turns off the id matches below.
        String queryUrlId = "";
        if (cursor != null && cursor.moveToFirst()) {
            queryUrlId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Deleting before inserting leaves one row for the path, under a fresh id.
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = resolver.insert(uri, values);
        // If the insert returns null, neither default is changed and no toast appears.
        if (newUri != null) {
            String oldRingtoneId = oldRingtoneUri != null ? oldRingtoneUri.getLastPathSegment() : "";
            String alarmId = oldAlarmUri != null ? oldAlarmUri.getLastPathSegment() : "";
            // Suppose the old ringtone URI ends in 42, row 42 was this file, and the user picks
            // alarm. The ringtone still moves to newUri, because row 42 was just deleted.
            // Otherwise the old URI is kept.
            Uri newRingtoneUri =
                    (type == RingtoneManager.TYPE_RINGTONE || (!queryUrlId.isEmpty() && oldRingtoneId.equals(queryUrlId)))
                            ? newUri : oldRingtoneUri;
            Uri newAlarmUri =
                    (type == RingtoneManager.TYPE_ALARM || (!queryUrlId.isEmpty() && alarmId.equals(queryUrlId)))
                            ? newUri : oldAlarmUri;
            // Both defaults are always written. If the second write throws, the first stays
            // applied and the failure toast appears.
            try {
                RingtoneManager.setActualDefaultRingtoneUri(
                        getContext(), RingtoneManager.TYPE_RINGTONE, newRingtoneUri);
                RingtoneManager.setActualDefaultRingtoneUri(
                        getContext(), RingtoneManager.TYPE_ALARM, newAlarmUri);
                ToastUtils.show(getContext(), R.string.music_song_detail_ring_setting_success, Toast.LENGTH_SHORT);
            } catch (Throwable t) {
                ToastUtils.show(getContext(), R.string.music_song_detail_ring_setting_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    private boolean validateFile(File file) {
        // A null file passes, while a non-null one must exist in an existing parent directory.
        if (file != null) {
            if (!file.getParentFile().exists() || !file.exists()) {
                // 弹窗系统铃声时缓存被删除
                ToastUtils.show(getContext(), R.string.music_song_detail_ring_cache_fail, Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }


    public void show(FragmentManager supportFragmentManager) {
        // A null manager is ignored. commitAllowingStateLoss lets show run after state is saved,
        // but then the add can be lost on restore.
        if (supportFragmentManager != null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(this, RingtoneDialogFragment.class.getName());
            transaction.commitAllowingStateLoss();
        }
    }
}
