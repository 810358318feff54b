/*
 * Runs a step-by-step check of external storage for downloads and shows each step's outcome on
 * screen. startStorageCheck reads the storage size, then asks for access to the download
 * directory. Granted access leads to startWriteTest, which in chained tasks copies an asset into a
 * test file, reads it back, parses it as JSON and deletes it. Every step, including the background
 * ones, reports through sendStatusMessage, which posts to a Handler made on the main thread, and
 * handleMessage is the only code that updates the views. onDestroy drops pending messages so none
 * reach the views afterwards.
 */
package tv.danmaku.bili.ui.videodownload.diagnosis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.player.ByteSizeFormatter;
import app.player.DownloadStorage;
import app.player.PlaybackLinkBuilder;
import app.player.StatusBarUtils;
import app.StorageAccessHelper;
import app.player.StorageFile;
import app.player.ThemeUtils;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.UiResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import tv.danmaku.bili.AppResources;

public class SDExternalStorageTestActivity extends BaseAppCompatActivity implements Handler.Callback{

    /**
     * These values are used as Message.what to choose which section of the screen handleMessage
     * fills.
     */
    private static final int ACTION_STORAGE_INFO = 1;        // 存储空间大小信息
    private static final int ACTION_WRITE_TEST = 2;          // 下载测试
    private static final int ACTION_TEST_RESULT = 3;         // 下载测试结果
    private static final int ACTION_TEST_ADVICE = 4;         // 测试建议

    private TextView videoInfoView;
    private TextView videoTestView;
    private TextView videoTestContentView;
    private TextView videoResultView;
    private TextView videoResultContentView;
    private TextView videoAdviceView;
    private TextView videoAdviceContentView;

    /**
     * Created in initViews from onCreate, so it is bound to the main thread's looper. It must
     * exist before startStorageCheck sends anything.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
        setContentView(AppResources.LayoutRes2.bili_app_activity_sdexternalstorage_test);
        final Toolbar toolbar = findViewById(UiResources.UiId.nav_top_bar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppResources.StringRes2.diagonsis_external_storage_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation only goes back while isStopped() is false.
                if (!isStopped()) {
                    onBackPressed();
                }
            }
        });
        videoInfoView = findViewById(AppResources.AppId.video_info_content);
        videoTestView = findViewById(AppResources.AppId.video_test);
        videoTestContentView = findViewById(AppResources.AppId.video_test_content);
        videoResultView = findViewById(AppResources.AppId.video_result);
        videoResultContentView = findViewById(AppResources.AppId.video_result_content);
        videoAdviceView = findViewById(AppResources.AppId.video_advice);
        videoAdviceContentView = findViewById(AppResources.AppId.video_advice_content);

        handler = new Handler(this);

        // Starts the check once the views and the handler are ready; it runs on every creation of
        // the activity.
        startStorageCheck();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.applyStatusBarTint(this, ThemeUtils.resolveColor(this, AppResources.AttrRes2.colorPrimary));
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending status message, since each arrives 350 ms after being sent and
        // could otherwise be handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code handed to StorageAccessHelper.requestAccess. Only an OK result
        // for it continues to the write test; any other result reports that access could not be
        // obtained.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            startWriteTest(true);
        } else {
            showResourceMessage(ACTION_TEST_RESULT, AppResources.StringRes2.diagonsis_external_storage_result_obtain_failed);
            showResourceMessage(ACTION_TEST_ADVICE, AppResources.StringRes2.diagonsis_external_storage_advice_obtain_wrong);
        }
    }


    private void startStorageCheck() {
        DownloadStorage.StorageInfoEntry entry = DownloadStorage.getExternalStorageInfo(getApplicationContext());
        // No info reports none, and a total below 1024 * 1024 = 1,048,576 bytes reports too small.
        // Both end the check without asking for access.
        if (entry == null) {
            showResourceMessage(ACTION_STORAGE_INFO, AppResources.StringRes2.diagonsis_external_storage_info_none);
        } else if (entry.getTotalSize() < 1024 * 1024) {
            showResourceMessage(ACTION_STORAGE_INFO, AppResources.StringRes2.diagonsis_external_storage_info_too_small);
        } else {
            String message = getString(AppResources.StringRes2.diagonsis_external_storage_info_content, ByteSizeFormatter.formatSize(entry.getAvailableSize()), ByteSizeFormatter.formatSize(entry.getTotalSize()));
            sendStatusMessage(ACTION_STORAGE_INFO, message);
            showResourceMessage(ACTION_WRITE_TEST, AppResources.StringRes2.diagonsis_external_storage_test_step_1);


            // Access is requested for the same directory the write test later uses. Denial and
            // error both lead to startWriteTest(false), which shows the failure result and advice.
            StorageAccessHelper.requestAccess(this, PlaybackLinkBuilder.getStorageDir(this).getAbsolutePath(), 111, new StorageAccessHelper.AccessCallback() {
                @Override
                public void onGranted() {
                    startWriteTest(true);
                }

                @Override
                public void onDenied() {
                    startWriteTest(false);
                }

                @Override
                public void onError() {
                    startWriteTest(false);
                }
            });

        }

    }

    private void startWriteTest(boolean hasPermission) {
        // Without access the result and advice sections report failure and no file is touched.
        if (!hasPermission) {
            showResourceMessage(ACTION_TEST_RESULT, AppResources.StringRes2.diagonsis_external_storage_result_obtain_failed);
            showResourceMessage(ACTION_TEST_ADVICE, AppResources.StringRes2.diagonsis_external_storage_advice_obtain_failed);
            return;
        }

        // Step two cancels this source on a write failure. That skips step three, whose
        // continuation takes the token, so step two's failure messages are not replaced by step
        // three's.
        final CancellationTokenSource source = new CancellationTokenSource();
        CancellationToken token = source.getToken();

        //1. 将assets文件夹中的json文件写入到目录
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                showResourceMessage(ACTION_WRITE_TEST, AppResources.StringRes2.diagonsis_external_storage_test_step_2);

                // Any exception while opening or copying leaves result false, which step two
                // treats as a write failure. Both streams are closed either way.
                boolean result = false;
                StorageFile file;
                Context context = getApplicationContext();
                InputStream in = null;
                FileOutputStream out = null;
                try {

                    String path = StorageAccessHelper.getAccessiblePath(context, PlaybackLinkBuilder.getStorageDir(context));
                    file = StorageFile.fromFile(new File(path), "test");
                    in = getAssets().open("country_code.json");
                    out = file.openOutputStream();
                    byte[] buffer = new byte[1024];
                    // Copies the asset byte for byte in 1024-byte chunks until read returns -1.
                    for (int read; (read = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, read);
                    }
                    result = true;
                } catch (Exception e) {

                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
                return result;
            }
            //2. 验证这个文件是否能正常读出来
        }).continueWith(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> task) throws Exception {
                StorageFile file;
                Context context = getApplicationContext();
                InputStream in = null;
                boolean result = false;

                // Resolves the same path and file name as step one, so it reads the file just
                // written.
                String path = StorageAccessHelper.getAccessiblePath(context, PlaybackLinkBuilder.getStorageDir(context));
                file = StorageFile.fromFile(new File(path), "test");
                try {
                    // A faulted or false first step shows the write-failure result and advice,
                    // cancels the token and returns false.
                    if (task == null || task.isFaulted() || !task.getResult()) {
                        showResourceMessage(ACTION_TEST_RESULT, AppResources.StringRes2.diagonsis_external_storage_result_write_failed);
                        showResourceMessage(ACTION_TEST_ADVICE, AppResources.StringRes2.diagonsis_external_storage_advice_write_failed);
                        source.cancel();
                        return false;
                    }

                    showResourceMessage(ACTION_WRITE_TEST, AppResources.StringRes2.diagonsis_external_storage_test_step_3);

                    in = file.openInputStream();
                    String content = IoUtils.toString(in, "UTF-8");
                    JSONObject object = new JSONObject(content);
                    // Passes only when the text parses as a JSON object whose code field is 0. A
                    // parse error or a missing field leaves result false.
                    result = object.getInt("code") == 0;
                } catch (Exception e) {

                } finally {
                    // The test file is deleted whether or not reading succeeded, as long as
                    // canWrite() returns true.
                    if (file != null && file.canWrite()) {
                        file.delete();
                    }
                    IoUtils.closeQuietly(in);

                }
                return result;
            }
            //3. 输出结果
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // Reached only if step two did not cancel. A faulted or false step two reports the
                // write-wrong result; a true one reports success.
                if (task == null || task.isFaulted() || !task.getResult()) {
                    showResourceMessage(ACTION_TEST_RESULT, AppResources.StringRes2.diagonsis_external_storage_result_write_wrong);
                    showResourceMessage(ACTION_TEST_ADVICE, AppResources.StringRes2.diagonsis_external_storage_advice_write_failed);
                } else {
                    showResourceMessage(ACTION_TEST_RESULT, AppResources.StringRes2.diagonsis_external_storage_result_success);
                    showResourceMessage(ACTION_TEST_ADVICE, AppResources.StringRes2.diagonsis_external_storage_advice_success);
                }
                return null;
            }
        }, token);
    }

    /**
     * The string is resolved here so that the background steps hand the handler plain text.
     */
    private void showResourceMessage(int action, @StringRes int content) {
        String text = getString(content);
        sendStatusMessage(action, text);
    }

    private void sendStatusMessage(int action, String content) {
        Message msg = Message.obtain();
        msg.what = action;
        msg.obj = content;
        // Each message is shown 350 ms after it is sent. Messages sent one after another from one
        // thread keep their order, because they share the same delay.
        handler.sendMessageDelayed(msg, 350L);
    }

    @Override
    public boolean handleMessage(Message msg) {

        String message = (String) msg.obj;
        switch (msg.what) {
            case ACTION_STORAGE_INFO:
                videoInfoView.setVisibility(View.VISIBLE);
                videoInfoView.setText(message);
                break;
            case ACTION_WRITE_TEST:
                videoTestView.setVisibility(View.VISIBLE);
                videoTestContentView.setVisibility(View.VISIBLE);
                // Test steps append, so the step texts pile up in order; the other sections
                // replace their text with the latest message.
                videoTestContentView.append(message);
                break;

            case ACTION_TEST_RESULT:
                videoResultView.setVisibility(View.VISIBLE);
                videoResultContentView.setVisibility(View.VISIBLE);
                videoResultContentView.setText(message);
                break;
            case ACTION_TEST_ADVICE:
                videoAdviceView.setVisibility(View.VISIBLE);
                videoAdviceContentView.setVisibility(View.VISIBLE);
                videoAdviceContentView.setText(message);
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
    }
}
