package com.bilibili.lib.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Asks for runtime permissions and answers with a Task: a result when every permission is
 * granted, cancelled when one is refused. BaseAppCompatActivity and BaseFragment hand it the
 * results; a refusal shows the request's explanation, if it has one.
 */
public final class PermissionHelper {
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final int REQUEST_STORAGE = 16;

    /** The pending requests by request code. */
    private static final SparseArray<Pending> PENDING = new SparseArray<>();

    /**
     * Requests marked before they are made: when the answer comes, the list gets the places (in
     * the request's permissions) of those refused.
     */
    private static final SparseArray<List<Integer>> MARKED = new SparseArray<>();

    private static final class Pending {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final int explanation;

        Pending(int explanation) {
            this.explanation = explanation;
        }
    }

    private PermissionHelper() {
    }

    /**
     * Marks the request about to be made under requestCode: its answer fills refused with the
     * places of the permissions that the user refused.
     */
    public static void markRequested(int requestCode, String[] permissions, List<Integer> refused) {
        synchronized (MARKED) {
            MARKED.put(requestCode, refused);
        }
    }

    /** A screen that asks through this helper is set up: marks left by earlier screens go. */
    public static void init(Activity activity) {
        synchronized (MARKED) {
            MARKED.clear();
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Task<Void> requestPermissions(Activity activity, String[] permissions, int requestCode,
                                                @StringRes int explanation) {
        if (hasPermissions(activity, permissions)) {
            return Task.forResult(null);
        }
        Pending pending = newPending(requestCode, explanation);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return pending.source.getTask();
    }

    public static Task<Void> requestPermissions(Fragment fragment, String[] permissions, int requestCode,
                                                @StringRes int explanation) {
        if (hasPermissions(fragment.getActivity(), permissions)) {
            return Task.forResult(null);
        }
        Pending pending = newPending(requestCode, explanation);
        fragment.requestPermissions(permissions, requestCode);
        return pending.source.getTask();
    }

    public static Task<Void> requestStoragePermission(Activity activity) {
        return requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE, 0);
    }

    /** Asks for storage, then makes and gives the folder sub under dir of the external storage. */
    public static Task<File> requestStorageDirectory(Activity activity, String dir, String sub) {
        return toDirectory(requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE, 0), dir, sub);
    }

    public static Task<File> requestStorageDirectory(Fragment fragment, String dir, String sub) {
        return toDirectory(requestPermissions(fragment, STORAGE_PERMISSIONS, REQUEST_STORAGE, 0), dir, sub);
    }

    /** @return true when the result answered a request of this helper. */
    public static boolean onActivityPermissionsResult(Activity activity, int requestCode,
                                                      @NonNull String[] permissions, @NonNull int[] grantResults) {
        return onPermissionsResult(activity, requestCode, grantResults);
    }

    public static boolean onFragmentPermissionsResult(Fragment fragment, int requestCode,
                                                      @NonNull String[] permissions, @NonNull int[] grantResults) {
        return onPermissionsResult(fragment.getActivity(), requestCode, grantResults);
    }

    private static Pending newPending(int requestCode, int explanation) {
        Pending pending = new Pending(explanation);
        synchronized (PENDING) {
            Pending old = PENDING.get(requestCode);
            if (old != null) {
                old.source.trySetCancelled();
            }
            PENDING.put(requestCode, pending);
        }
        return pending;
    }

    private static boolean onPermissionsResult(Context context, int requestCode, int[] grantResults) {
        List<Integer> refused;
        synchronized (MARKED) {
            refused = MARKED.get(requestCode);
            MARKED.remove(requestCode);
        }
        if (refused != null) {
            refused.clear();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(i);
                }
            }
        }
        Pending pending;
        synchronized (PENDING) {
            pending = PENDING.get(requestCode);
            PENDING.remove(requestCode);
        }
        if (pending == null) {
            return false;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            pending.source.trySetResult(null);
        } else {
            if (pending.explanation != 0 && context != null) {
                Toast.makeText(context, pending.explanation, Toast.LENGTH_LONG).show();
            }
            pending.source.trySetCancelled();
        }
        return true;
    }

    private static Task<File> toDirectory(Task<Void> permission, final String dir, final String sub) {
        return permission.onSuccess(task -> {
            File folder = new File(new File(Environment.getExternalStorageDirectory(), dir), sub);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IllegalStateException("Cannot make " + folder);
            }
            return folder;
        });
    }
}
