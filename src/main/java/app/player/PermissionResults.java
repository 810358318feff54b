/*
 * Requests runtime permissions and exposes each request as a bolts Task that succeeds when granted
 * and is cancelled when denied. requestPermissions completes at once when every permission is
 * held; otherwise it stores a TaskCompletionSource under the request code in the static
 * pendingRequests map and asks the system, sometimes after a rationale dialog. The activity must
 * forward onRequestPermissionsResult to handlePermissionResult, which settles and removes that
 * source. Both maps are static and live as long as the process.
 */
package app.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import bolts.Task;

import java.util.Arrays;

public final class PermissionResults {

    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request codes also key pendingRequests, so each must be unique among requests in flight.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0x11;
    private static final int PERMISSION_REQUEST_MIC = 0x10;
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 0x12;

    /**
     * Keyed by request code; an entry exists from when the system dialog is requested until
     * handlePermissionResult settles it.
     */
    private static final SparseArray<Task<Void>.TaskCompletionSource> pendingRequests = new SparseArray<>();

    /**
     * Keyed by the rationale message resource, so a given rationale appears at most once per
     * process, even for different permission sets sharing that message.
     */
    private static final SparseBooleanArray shownRationale = new SparseBooleanArray();

    public static Task<Void> requestCameraPermission(final Activity activity) {
        return requestPermissions(activity, CAMERA_PERMISSIONS,
                PERMISSION_REQUEST_CAMERA, R.string.dialog_msg_live_request_camera_permission);
    }

    public static Task<Void> requestAudioPermission(final Activity activity) {
        return requestPermissions(activity, AUDIO_PERMISSIONS,
                PERMISSION_REQUEST_MIC, R.string.dialog_msg_live_request_audio_permission);
    }

    public static Task<Void> requestStoragePermission(final Activity activity) {
        return requestPermissions(activity, STORAGE_PERMISSIONS,
                PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE, R.string.dialog_msg_live_request_sdcard_write_permission);
    }

    /**
     * Same arguments as requestStoragePermission, so both share one request code and one pending
     * task.
     */
    public static Task<Void> requestStorageAccess(final  Activity activity) {
        return requestPermissions(activity, STORAGE_PERMISSIONS,
                PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE, R.string.dialog_msg_live_request_sdcard_write_permission);
    }


    public static Task<Void> requestPermissions(final Activity activity,
                                                 final String[] permissions,
                                                 final int requestCode,
                                                 final int rationaleMsgRes) {

        final Task<Void>.TaskCompletionSource source;

        // A request already in flight under this code hands back the same task, so repeated calls
        // don't open a second system dialog.
        Task<Void>.TaskCompletionSource pending = pendingRequests.get(requestCode);
        if (pending != null) {
            source = pending;
        } else {
            source = Task.create();

            if (!hasAllPermissions(activity, permissions)) {
                // The rationale appears only when the system says at least one permission needs it
                // and this message hasn't been shown yet; otherwise the system dialog is requested
                // straight away.
                if (!shownRationale.get(rationaleMsgRes) && shouldShowRationale(activity, permissions)) {
                    showRationaleDialog(activity, rationaleMsgRes, new Runnable() {
                        @Override
                        public void run() {
                            // The source is registered only after the user taps the button, so
                            // until then a second call with this code finds no pending entry.
                            pendingRequests.put(requestCode, source);
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    });
                    // Marked as shown as soon as the dialog opens, before the user confirms.
                    shownRationale.put(rationaleMsgRes, true);
                } else {
                    pendingRequests.put(requestCode, source);
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }

            } else {
                // Every permission already held: the task completes successfully without any
                // dialog.
                source.setResult(null);
            }
        }

        return source.getTask();
    }

    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        boolean shouldShow = false;
        // True if any one permission needs a rationale; an empty array gives false.
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                shouldShow = true;
                break;
            }
        }
        return shouldShow;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private static void showRationaleDialog(Activity activity, int rationaleMsgRes, final Runnable onConfirm) {
        // Not cancelable, so the only way out is the button, which runs onConfirm.
        new AlertDialog.Builder(activity)
                .setMessage(DialogUtils2.getStringWithAppName(activity, rationaleMsgRes))
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                })
                .show();
    }

    public static boolean handlePermissionResult(int requestCode, String[] permission, int[] grantResults) {
        Task<Void>.TaskCompletionSource source = pendingRequests.get(requestCode);
        if (source != null) {
            Log.v("Permission", String.format("onRequestPermissionsResult(%d,%s,%s)",
                    requestCode, Arrays.toString(permission), Arrays.toString(grantResults)));
            boolean granted = false;
            // The loop stops at the first granted entry, so one grant is enough, e.g. {DENIED,
            // GRANTED} resolves the task; an empty grantResults array leaves granted false and
            // cancels it.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                }

                if (granted) {
                    break;
                }
            }

            if (granted) {
                source.setResult(null);
            } else {
                source.setCancelled();
            }

            // Removing the entry lets the next call with this code start a fresh request.
            pendingRequests.delete(requestCode);

            return true;
        }

        return false;
    }
}
