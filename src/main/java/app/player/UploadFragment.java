/*
 * Displays and drives one video upload inside a host screen: it finds or creates a VideoUploadTask
 * through UploadManager, attaches two observers (taskListener for progress, speed, success and
 * failure; stateListener for start, pause and finish), and mirrors their events in a status line,
 * progress bar, speed and remaining-time text and an action icon. The "FROM" argument picks the
 * starting path: a plain upload, an entry from the archive task list, or a draft. Events are
 * relayed to an optional UploadListener set by the host. The observers are attached once a task is
 * obtained and removed in onDestroyView or on deletion, while uploadId, paused and cachedTaskId
 * are carried across recreation in the saved state bundle.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditActivity;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditFragment;
import com.bilibili.upper.contribute.up.ui.ManuscriptUpActivity;
import com.bilibili.upper.draft.DraftBean;
import com.bilibili.upper.draft.DraftStore;
import com.bilibili.upper.videoup.UploadManager;
import com.bilibili.upper.videoup.UploadTaskObserver;
import com.bilibili.upper.videoup.VideoUploadTask;
import com.bilibili.upper.videoup.model.TaskSpeed;

import tv.danmaku.android.log.BLog;

/**
 * Doubles as the click handler for the action icon, the cancel icon and the solution link,
 * dispatching on view id in onClick.
 */
public class UploadFragment extends BaseFragment implements View.OnClickListener {

    private TextView statusView;
    private TextView speedView;
    private TextView timeRestView;
    private ImageView actionIcon;
    private ImageView cancelButton;
    /**
     * Source file path from the arguments; used to find or create a task by path, and an empty
     * value makes onViewCreated show a failure instead of starting.
     */
    public String videoPath;

    /**
     * Set to the task id when the user deletes an upload that came from
     * "UPLOAD_FROM_LIST_AIDUPLOAD"; it is saved and restored with the instance state so the host
     * can still read it after recreation.
     */
    public long cachedTaskId;

    private ProgressBar progressBar;
    private TextView labelView;//free data label

    /**
     * The task this fragment observes; assigned by startUploadByType, by the restore branch of
     * onViewCreated or by startUpload2, and set back to null in onDestroyView, which is why most
     * uses check it first.
     */
    @NonNull
    public VideoUploadTask uploadTask;
    /**
     * Selects the branch in startUploadByType and decides whether startUpload2 and pauseUpload go
     * through the archive task; onCreate replaces this default with the argument value.
     */
    public String from = "UPLOAD_FROM_UP";

    /**
     * UploadManager id of the task; 0 is treated as "no task known", leading to creation by path
     * on restore or a failure in the list branch.
     */
    private long uploadId;

    /**
     * Counts retry clicks made from the failure state; showFailure reveals the solution link only
     * once it reaches 2.
     */
    private int failCount;
    private TextView solutionView;

    @Nullable
    private UploadListener listener;
    @Nullable
    private DeleteListener deleteListener;
    @Nullable
    private ExitListener exitListener;
    /**
     * Whether the UI currently shows the paused state; flipped only through updatePauseState or
     * set directly by restore and the list/draft branches.
     */
    private boolean paused = false;
    private boolean archiveEdit = false;
    private boolean freeData = false;
    /**
     * The -1 defaults apply only when there are no arguments; Bundle.getLong returns 0 for a
     * missing key, so after onCreate an id not put by newInstance reads as 0.
     */
    private long archiveTaskId = -1;
    private long draftId = -1;

    /**
     * Reuses a fragment already tagged "UploadFragment" in the manager, in which case the new
     * arguments are ignored. The id goes to ARCHIVE_TASKID when fromType contains
     * "UPLOAD_FROM_LIST" (for example "UPLOAD_FROM_LIST_AIDUPLOAD"), to DRAFT_ID only for exactly
     * "UPLOAD_FROM_DRFT", and is dropped otherwise. fromType must not be null because contains is
     * called on it.
     */
    public static UploadFragment newInstance(FragmentManager fm, @NonNull String videoPath, boolean archiveEdit, boolean freeData, long id, String fromType) {
        UploadFragment fragment = (UploadFragment) fm.findFragmentByTag("UploadFragment");
        if (fragment == null) {
            fragment = new UploadFragment();
            Bundle args = new Bundle();
            args.putString("VIDEO_PATH", videoPath);
            args.putBoolean("ARCHIVE_EDIT", archiveEdit);
            args.putBoolean("UPLOAD_FREEDATA", freeData);
            if (fromType.contains("UPLOAD_FROM_LIST")) {
                args.putLong("ARCHIVE_TASKID", id);
            } else if (fromType.equals("UPLOAD_FROM_DRFT")) {
                args.putLong("DRAFT_ID", id);
            }
            args.putString("FROM", fromType);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BLog.e("UploadFragment", "----onCreate---");
        if (savedInstanceState != null) {
            BLog.e("UploadFragment", "---onCreate-savedInstanceState---not--null---");
        }
        // Copies every argument into fields so later lifecycle steps do not need the bundle.
        Bundle args = getArguments();
        if (args != null) {
            videoPath = args.getString("VIDEO_PATH");
            archiveEdit = args.getBoolean("ARCHIVE_EDIT");
            freeData = args.getBoolean("UPLOAD_FREEDATA");
            archiveTaskId = args.getLong("ARCHIVE_TASKID");
            draftId = args.getLong("DRAFT_ID");
            from = args.getString("FROM");
        }
        // Replaces the argument value: the free-data label is shown only when free data is
        // available and the device is on a mobile network, and bindViews reads this result.
        freeData = MainRouteLauncher.isFreeDataAvailable() && NetworkMonitor.getInstance().isMobile();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound here, before onViewCreated runs, because both the fresh-start and
        // restore branches there write to them immediately.
        View view = inflater.inflate(R.layout.bili_app_fragment_upload_status, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null saved state means a first start, so the task is resolved according to the source;
        // otherwise the fragment is being recreated and rebuilds from the saved ids.
        if (savedInstanceState == null) {
            BLog.e("UploadFragment", "----startUpload()--type--" + from);
            BLog.e("UploadFragment", "----startUpload()--path--" + videoPath);
            if (TextUtils.isEmpty(videoPath)) {
                showFailure("上传失败，视频文件不存在");
            } else {
                startUploadByType();
            }
        } else {
            // Restores the fields saved in onSaveInstanceState and redraws the icon and text for
            // the saved pause state before the task is looked up.
            uploadId = savedInstanceState.getLong("uploadId");
            cachedTaskId = savedInstanceState.getLong("cachedTaskId");
            paused = savedInstanceState.getBoolean("pause");
            if (paused) {
                actionIcon.setImageResource(R.drawable.ic_upper_start);
                statusView.setText("上传暂停中");
                speedView.setVisibility(View.INVISIBLE);
                timeRestView.setVisibility(View.INVISIBLE);
            } else {
                actionIcon.setImageResource(R.drawable.ic_upper_pause);
                statusView.setText("上传中...");
                speedView.setVisibility(View.VISIBLE);
                timeRestView.setVisibility(View.VISIBLE);
            }

            // The manager may still hold the running task; if not, it is rebuilt by path when
            // uploadId is 0 and by id otherwise, observers are attached, and unless paused the
            // task either shows success (status 4, the value this class treats as finished) or is
            // restarted.
            uploadTask = UploadManager.getInstance(getContext()).findTaskById(uploadId);

            if (uploadTask == null) {
                if (uploadId == 0) {
                    //会新建
                    uploadTask = UploadManager.getInstance(getContext()).createTaskByPath(videoPath);
                } else {
                    uploadTask = UploadManager.getInstance(getContext()).createTaskById(uploadId);
                }
                uploadTask.addUploadCallback(taskListener);
                uploadTask.addTaskListener(stateListener);
                if (!paused) {
                    if (uploadTask.getTaskStatus() == 4) {
                        showSuccess(uploadTask.getResult());
                    } else {
                        startUpload2();
                    }
                }
            } else {
                // The task survived in the manager, so only the observers are reattached; it is
                // not restarted.
                uploadTask.addUploadCallback(taskListener);
                uploadTask.addTaskListener(stateListener);
            }
            if (cancelButton != null) {
                cancelButton.setOnClickListener(this);
            }

            // Tells the host which state the restored upload is in: paused, finished with its
            // result, or running.
            if (paused) {
                if (listener != null) {
                    listener.onPaused();
                }
            } else {
                if (uploadTask.getTaskStatus() == 4) {
                    if (listener != null) {
                        listener.onSuccess(uploadTask.getResult());
                    }
                } else {
                    if (listener != null) {
                        listener.onResumed();
                    }
                }
            }
        }

    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three values are needed to rebuild the task link; the rest is recomputed from
        // the arguments and the task.
        outState.putLong("uploadId", uploadId);
        outState.putBoolean("pause", paused);
        outState.putLong("cachedTaskId", cachedTaskId);
    }

    private void bindViews(View view) {
        statusView = (TextView) view.findViewById(R.id.tv_status);
        speedView = (TextView) view.findViewById(R.id.tv_speed);
        timeRestView = (TextView) view.findViewById(R.id.tv_timerest);
        actionIcon = (ImageView) view.findViewById(R.id.iv_click);
        cancelButton = (ImageView) view.findViewById(R.id.iv_cancle);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        labelView = (TextView) view.findViewById(R.id.tv_lable);
        solutionView = (TextView) view.findViewById(R.id.tv_look_solution);
        // The solution link starts hidden and is revealed only by showFailure.
        solutionView.setVisibility(View.GONE);
        // Progress values from the task are written straight to the bar, so they are read as
        // percentages out of 100.
        progressBar.setMax(100);
        actionIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        solutionView.setOnClickListener(this);
        // The cancel icon is available only when editing an existing archive.
        if (archiveEdit) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        if (freeData) {//free data 免流量
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the view in its final state: full bar, hidden speed, time and action icon, then
     * forwards the result path to the host.
     */
    private void showSuccess(String resultFile) {
        statusView.setText("上传完成");
        progressBar.setProgress(100);
        statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.upper_black_light));
        speedView.setVisibility(View.INVISIBLE);
        timeRestView.setVisibility(View.INVISIBLE);
        actionIcon.setVisibility(View.INVISIBLE);
        solutionView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onSuccess(resultFile);
        }
    }

    /**
     * Reached from stateListener.onTaskStart once mobile-data use is allowed. Any host that is not
     * ManuscriptUpActivity is cast to ManuscriptEditActivity, so the host must be one of the two.
     * It finishes by calling startUpload2.
     */
    private void openManuscript() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof ManuscriptUpActivity) {
                ((ManuscriptUpActivity) activity).hideFreeDataTip();
            } else {
                ((ManuscriptEditActivity) activity).hideFreeDataTip();
            }
        }
        startUpload2();
    }

    /**
     * Switching on a null from throws; a value other than the four cases does nothing, leaving no
     * task attached.
     */
    private void startUploadByType() {
        switch (from) {
            case "UPLOAD_FROM_UP":
                // Reuses an existing task for the same path so a repeated start does not create a
                // second upload; otherwise creates one, then records its id, attaches and starts.
                uploadTask = UploadManager.getInstance(getContext().getApplicationContext()).findTaskByPath(videoPath);
                if (uploadTask != null) {
                    uploadId = uploadTask.getTaskId();
                } else {
                    uploadTask = UploadManager.getInstance(getContext().getApplicationContext()).createTaskByPath(videoPath);
                    uploadId = uploadTask.getTaskId();
                }
                uploadTask.addUploadCallback(taskListener);
                uploadTask.addTaskListener(stateListener);
                startUpload2();
                break;
            case "UPLOAD_FROM_LIST_NOAIDUPLOAD":
            case "UPLOAD_FROM_LIST_AIDUPLOAD":
                // List entries store their upload in an archive task looked up by archiveTaskId;
                // its uploadId links it to the UploadManager task, and 0 is reported as a missing
                // file.
                UploadTask archiveTask = UploadTaskManager.getInstance(getContext().getApplicationContext()).getTaskById(archiveTaskId);
                uploadId = archiveTask.getUploadId();
                if (uploadId == 0) {//数据异常
                    BLog.e("UploadFragment", "type=" + from + "---ArchiveTask---uploadId = 0---");
                    showFailure("上传失败，视频文件不存在");
                } else {
                    if (uploadTask == null) {
                        uploadTask = UploadManager.getInstance(getContext().getApplicationContext()).createTaskById(uploadId);
                    }
                    // The archive state decides the initial view: 2 is drawn as paused, 6 as
                    // complete, and 3, 9, 10 and 11 each get their own failure text; any other
                    // state leaves the view unchanged. The observers are attached after the switch
                    // in every case.
                    switch (archiveTask.getState()) {
                        case 2:
                            paused = true;
                            actionIcon.setImageResource(R.drawable.ic_upper_start);
                            statusView.setText("上传暂停中");
                            speedView.setVisibility(View.INVISIBLE);
                            timeRestView.setVisibility(View.INVISIBLE);
                            progressBar.setProgress(uploadTask.getProgress());
                            if (listener != null) {
                                listener.onPaused();
                            }
                            break;
                        case 3:
                            showFailure("上传失败");
                            break;
                        case 6:
                            statusView.setText("上传完成");
                            speedView.setVisibility(View.INVISIBLE);
                            timeRestView.setVisibility(View.INVISIBLE);
                            actionIcon.setVisibility(View.INVISIBLE);
                            progressBar.setProgress(uploadTask.getProgress());
                            if (listener != null && uploadTask.getResult() != null) {
                                listener.onSuccess(uploadTask.getResult());
                            }
                            break;
                        case 9:
                            showFailure("网络错误，上传中断");
                            break;
                        case 10:
                            showFailure("上传失败，服务器错误");
                            break;
                        case 11:
                            showFailure("上传失败，视频文件不存在");
                            break;
                    }
                    //做监听
                    uploadTask.addUploadCallback(taskListener);
                    uploadTask.addTaskListener(stateListener);
                }
                break;
            case "UPLOAD_FROM_DRFT":
                // A draft with a nonzero uploadId is reopened by id; one without a task gets a new
                // task from videoPath, whose id is then kept.
                DraftBean bean = DraftStore.getInstance(getApplicationContext()).getDraftById(this.draftId);
                BLog.e("UploadFragment", "--draftId---" + (bean != null ? bean.draftId : null));
                if (bean != null && bean.uploadId != 0) {
                    uploadId = bean.uploadId;
                    uploadTask = UploadManager.getInstance(getContext().getApplicationContext()).createTaskById(uploadId);
                } else {//draft maby has no task
                    uploadTask = UploadManager.getInstance(getContext().getApplicationContext()).createTaskByPath(videoPath);
                    uploadId = uploadTask.getTaskId();
                    BLog.e("UploadFragment", "---UPLOAD_FROM_DRFT----bean=" + bean);
                }
                // Dispatches on the task status: 0 attaches and starts; 1 and 3 show uploading and
                // restart; 2, 5, 6 and 7 show their failure text, attach and call startUpload2,
                // which then redraws the uploading state; 4 only shows completion.
                switch (uploadTask.getTaskStatus()) {
                    case 0:
                        uploadTask.addUploadCallback(taskListener);
                        uploadTask.addTaskListener(stateListener);
                        startUpload2();
                        break;
                    case 1:
                    case 3:
                        paused = false;
                        actionIcon.setImageResource(R.drawable.ic_upper_start);
                        statusView.setText("上传中...");
                        speedView.setVisibility(View.INVISIBLE);
                        timeRestView.setVisibility(View.INVISIBLE);
                        progressBar.setProgress(uploadTask.getProgress());
                        if (listener != null) {
                            listener.onResumed();
                        }
                        uploadTask.addUploadCallback(taskListener);
                        uploadTask.addTaskListener(stateListener);
                        startUpload2();
                        break;
                    case 2://失败
                        showFailure("上传失败");
                        uploadTask.addUploadCallback(taskListener);
                        uploadTask.addTaskListener(stateListener);
                        startUpload2();
                        break;
                    case 4:// 完成 --listener--结果
                        statusView.setText("上传完成");
                        speedView.setVisibility(View.INVISIBLE);
                        timeRestView.setVisibility(View.INVISIBLE);
                        actionIcon.setVisibility(View.INVISIBLE);
                        progressBar.setProgress(uploadTask.getProgress());
                        if (listener != null) {
                            String result = null;
                            // A result file stored in the draft takes precedence over the task's
                            // own result, and nothing is reported when both are null. No observers
                            // are attached in this case.
                            if (bean != null && bean.resultFile != null) {
                                listener.onSuccess(bean.resultFile);
                            } else {
                                result = uploadTask.getResult();
                                if (result != null) {
                                    listener.onSuccess(result);
                                }
                            }
                        }
                        break;
                    case 5:
                        showFailure("网络错误，上传中断");
                        uploadTask.addUploadCallback(taskListener);
                        uploadTask.addTaskListener(stateListener);
                        progressBar.setProgress(uploadTask.getProgress());
                        startUpload2();
                        break;
                    case 6:
                        showFailure("上传失败，服务器错误");
                        uploadTask.addUploadCallback(taskListener);
                        uploadTask.addTaskListener(stateListener);
                        progressBar.setProgress(uploadTask.getProgress());
                        startUpload2();
                        break;
                    case 7:
                        showFailure("上传失败，视频文件不存在");
                        uploadTask.addUploadCallback(taskListener);
                        uploadTask.addTaskListener(stateListener);
                        progressBar.setProgress(uploadTask.getProgress());
                        startUpload2();
                        break;
                }
                break;
        }
    }

    /**
     * Delegates to pauseUpload, which starts or releases the task and clears the paused flag
     * rather than pausing it.
     */
    public void togglePause() {
        pauseUpload();
    }

    /**
     * Observers are removed before cancelling so no further task events reach this fragment's
     * views; the flag is passed through to the task unchanged.
     */
    public void cancelUpload(boolean canceledByUser) {
        if (uploadTask != null) {
            uploadTask.removeUploadCallback(taskListener);
            uploadTask.removeTaskListener(stateListener);
            uploadTask.cancelTask(canceledByUser);
        }
    }

    /**
     * Hides speed and time, shows the message in the failure colour, and turns the action icon
     * into a retry button whose click listener replaces onClick until showUploadingState restores
     * it.
     */
    private void showFailure(String message) {
        speedView.setVisibility(View.INVISIBLE);
        timeRestView.setVisibility(View.INVISIBLE);
        statusView.setText(message);
        statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.upper_upload_fail));
        actionIcon.setVisibility(View.INVISIBLE);
        // Example: on the first failure failCount is 0 and the link stays hidden; after two retry
        // clicks that fail again it is 2, and the link appears if the host supplies one.
        solutionView.setVisibility((failCount >= 2 && !TextUtils.isEmpty(getSolutionLink())) ? View.VISIBLE : View.GONE);
        if (archiveEdit) {
            actionIcon.setVisibility(View.VISIBLE);
            actionIcon.setImageResource(R.drawable.ic_upper_upload_fail);
            // Each retry reports the click, restarts through startUpload2 and then increments
            // failCount, so the count reflects retries already made.
            actionIcon.setOnClickListener((v) -> {//失败点击回调
                UploadReporter.reportModifyRetryClick();
                startUpload2();
                failCount++;
            });
            // In archive edit mode the cancel icon is also shown on failure so the user can drop
            // the video.
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        } else {
            actionIcon.setVisibility(View.VISIBLE);
            actionIcon.setImageResource(R.drawable.ic_upper_upload_fail);
            actionIcon.setOnClickListener((v) -> {//失败点击回调
                if (!archiveEdit) {
                    UploadReporter.reportSubmitRetryClick();
                }
                startUpload2();
                failCount++;
            });
        }
        // The host hears about every failure, whether it came from startUploadByType, startUpload2
        // or taskListener.onFail.
        if (listener != null) {
            listener.onFailed();
        }
    }

    //启动开始上传
    private void startUpload2() {
        // For list sources the task is not started here: the archive task's file path is cleared,
        // uploadId is read again, and the observers are attached only if the manager already holds
        // that task, so uploadTask may end up null.
        if (from.contains("UPLOAD_FROM_LIST")) {
            UploadTask archiveTask = UploadTaskManager.getInstance(getContext()).getTaskById(archiveTaskId);
            archiveTask.clearFilePath();
            uploadId = archiveTask.getUploadId();
            uploadTask = UploadManager.getInstance(getContext().getApplicationContext()).findTaskById(uploadId);
            if (uploadTask != null) {
                uploadTask.addUploadCallback(taskListener);
                uploadTask.addTaskListener(stateListener);
            }
        } else {
            // Without a task there is nothing to start, so the failure view is shown and the host
            // is not told the upload resumed.
            if (uploadTask == null) {
                showFailure("上传失败，视频文件不存在");
                return;
            }
            uploadTask.startTask();
        }
        // Reached in both branches; the view switches to uploading even when a list-source task
        // was not found.
        if (listener != null) {
            listener.onResumed();
        }
        showUploadingState();
    }

    /**
     * Does nothing without a task; otherwise mirrors startUpload2 (archive file path cleared for
     * list sources, startTask for the others), then shows the uploading state and clears paused.
     */
    private void pauseUpload() {
        if (uploadTask != null) {
            if (from.contains("UPLOAD_FROM_LIST")) {
                UploadTask archiveTask = UploadTaskManager.getInstance(getContext()).getTaskById(archiveTaskId);
                archiveTask.clearFilePath();
            } else {
                uploadTask.startTask();
            }
            if (listener != null) {
                listener.onResumed();
            }
            showUploadingState();
            paused = false;
        }
    }

    /**
     * Resets every control to uploading; pointing the action icon back at onClick undoes the retry
     * listener installed by showFailure.
     */
    private void showUploadingState() {
        statusView.setText("上传中...");
        solutionView.setVisibility(View.GONE);
        statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.upper_black_light));
        speedView.setVisibility(View.VISIBLE);
        timeRestView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.VISIBLE);
        if (archiveEdit) {
            actionIcon.setImageResource(R.drawable.ic_upper_pause);
            cancelButton.setImageResource(R.drawable.ic_upper_delete);
            actionIcon.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        } else {
            actionIcon.setImageResource(R.drawable.ic_upper_pause);
            actionIcon.setOnClickListener(this);
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    //监听任务状态--start--finish--pause
    final UploadTaskObserver stateListener = new UploadTaskObserver() {
        @Override
        public void onTaskStart(VideoUploadTask task) {
            // Once the "FREE_DATA" preference is true, later starts skip the dialog and proceed
            // directly.
            if (BiliPreferences.getInstance(getContext()).getBoolean("FREE_DATA", false)) {
                openManuscript();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("正在使用非WIFI网络，是否继续使用流量上传视频？")
                        .setPositiveButton("确认", (dialog, which) -> {
                            // Confirming stores the preference so the question is asked only once,
                            // hides the free-data label and continues through openManuscript.
                            // Cancelling only closes the dialog.
                            BiliPreferences.getInstance(getContext()).putBoolean("FREE_DATA", true);
                            dialog.dismiss();
                            labelView.setVisibility(View.GONE);
                            openManuscript();
                        })
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
            }

        }

        @Override
        public void onTaskPause(VideoUploadTask task) {
            // On pause the free-data label and the host tip are hidden; the same two host types as
            // in openManuscript are assumed.
            labelView.setVisibility(View.GONE);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof ManuscriptUpActivity) {
                    ((ManuscriptUpActivity) activity).hideFreeDataTip();
                } else {
                    ((ManuscriptEditActivity) activity).hideFreeDataTip();
                }
            }
            // Statuses 5 and 1 are still reported to the host as resumed.
            if (uploadTask != null && (uploadTask.getTaskStatus() == 5 || uploadTask.getTaskStatus() == 1)) {
                if (listener != null) {
                    listener.onResumed();
                }
            }
        }

        @Override
        public void onTaskFinish(VideoUploadTask task) {

            // Mirror of onTaskPause: the label and host tip are shown again, with the same status
            // 5 or 1 check before telling the host it resumed.
            labelView.setVisibility(View.VISIBLE);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof ManuscriptUpActivity) {
                    ((ManuscriptUpActivity) activity).showFreeDataTip();
                } else {
                    ((ManuscriptEditActivity) activity).showFreeDataTip();
                }
            }
            if (uploadTask != null && (uploadTask.getTaskStatus() == 5 || uploadTask.getTaskStatus() == 1)) {
                if (listener != null) {
                    listener.onResumed();
                }
            }
        }
    };


    //上传监听->失败回调业务
    final com.bilibili.upper.videoup.UploadListener taskListener = new com.bilibili.upper.videoup.UploadListener() {


        @Override
        public void onProgress(int progress) {
            // Each progress tick also sends onResumed to the host, so that callback fires often.
            progressBar.setProgress(progress);
            if (listener != null) {
                listener.onResumed();
            }
        }

        @Override
        public void onSpeed(TaskSpeed speed) {
            // A speed event while the speed text is hidden, for example after a failure or pause,
            // first brings the whole uploading state back.
            if (speedView.getVisibility() != View.VISIBLE) {
                showUploadingState();
            }
            speedView.setText(speed.speed);
            timeRestView.setText(TextUtils.concat("预计还需", speed.time));
        }

        @Override
        public void onSuccess(String resultFile) {
            // A null result is ignored, so neither the success view nor the host callback is
            // triggered.
            if (resultFile != null) {
                UploadReporter.reportUploadSuccessShow();
                BLog.e("UploadFragment", "---onSuccess--");
                showSuccess(resultFile);
            }
        }

        @Override
        public void onFail(int errorCode, String msg) {
            if (!archiveEdit) {
                // Failures are reported only outside archive edit mode; a network type of 1 is
                // sent as 2 and every other type as 1.
                UploadReporter.reportUploadFailShow(errorCode, NetworkMonitor.getInstance().getNetworkType() == 1 ? 2 : 1);
            }
            // Codes 1, 2 and 4 show the message from the task; 3 and every other code show a
            // generic failure text.
            switch (errorCode) {
                case 1:
                    showFailure(msg);
                    break;
                case 2:
                    showFailure(msg);
                    break;
                case 3:
                    BLog.e("UploadFragment", "-----message----");
                    showFailure("上传失败");
                    break;
                case 4:
                    showFailure(msg);
                    break;
                default:
                    BLog.e("UploadFragment", "-----message----");
                    showFailure("上传失败");
                    break;
            }
        }

        @Override
        public void onPause() {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BLog.e("UploadFragment", "----onDestroyView----");
        // The task outlives this view, so both observers are detached and the field cleared; the
        // restore branch of onViewCreated looks the task up again by uploadId.
        if (uploadTask != null) {
            BLog.e("UploadFragment", "----unRegister--upload--");
            uploadTask.removeUploadCallback(taskListener);
            uploadTask.removeTaskListener(stateListener);
            uploadTask = null;
        }
        if (cancelButton != null) {
            BLog.e("UploadFragment", "----unRegister--click--");
            // Drops the click listener from the cancel icon as well.
            cancelButton.setOnClickListener(null);
        }
    }


    @Override
    public void onClick(View v) {
        //点击按钮操作
        if (v.getId() == R.id.iv_click) {
            // Clicks are ignored when there is no task or it has status 4, the finished state.
            if (uploadTask == null || uploadTask.getTaskStatus() == 4) {
                return;
            }
            if (!paused) {
                if (!archiveEdit) {
                    UploadReporter.reportSubmitPauseClick();
                } else {
                    UploadReporter.reportModifyPauseClick();
                }
                // updatePauseState flips the flag before the task call so the icon and text
                // already match the requested state.
                updatePauseState();
                uploadTask.pauseTask();
                if (listener != null) {
                    listener.onPaused();
                }
            } else {
                if (!archiveEdit) {
                    UploadReporter.reportSubmitUploadClick();
                } else {
                    UploadReporter.reportModifyUploadClick();
                }
                updatePauseState();
                // Resuming goes through startUpload2, which also calls onResumed and redraws the
                // uploading state.
                startUpload2();
                if (listener != null) {
                    listener.onResumed();
                }
            }

        } else if (v.getId() == R.id.iv_cancle) {
            //删除视频文件
            new AlertDialog.Builder(getContext()).setTitle("是否删除添加的视频？")
                    .setPositiveButton("确认", (dialog, which) -> {
                        // After confirmation the observers are removed before cancelling so no
                        // late events touch this view; the task id is kept in cachedTaskId only
                        // for the "UPLOAD_FROM_LIST_AIDUPLOAD" source. Without a task, confirming
                        // does nothing and the delete listener is not called.
                        dialog.dismiss();
                        if (uploadTask != null) {
                            uploadTask.removeUploadCallback(taskListener);
                            uploadTask.removeTaskListener(stateListener);
                            if (from.equals("UPLOAD_FROM_LIST_AIDUPLOAD")) {
                                uploadTask.cancelTask(false);
                                cachedTaskId = uploadTask.getTaskId();
                            } else {
                                uploadTask.cancelTask(false);
                            }

                            if (deleteListener != null) {
                                deleteListener.onDelete();
                            }
                        }
                    }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();
        } else if (v.getId() == R.id.tv_look_solution) {
            // The link is read again at click time, so it reflects the host's current data.
            String link = getSolutionLink();
            if (!TextUtils.isEmpty(link)) {
                MainRouteLauncher.openUri(getApplicationContext(), link);
                UploadReporter.reportUploadFailFeedbackClick();
            }
        }
    }

    @Nullable
    private String getSolutionLink() {
        // Reads the help link from the edit fragment of either host activity type; it returns null
        // when the host is another type or the view data, its cus_tip or the link is missing.
        ManuscriptEditFragment editFragment = null;
        if (getActivity() instanceof ManuscriptUpActivity) {
            editFragment = ((ManuscriptUpActivity) getActivity()).editFragment;
        }
        if (getActivity() instanceof ManuscriptEditActivity) {
            editFragment = ((ManuscriptEditActivity) getActivity()).editFragment;
        }
        String link = null;
        if (editFragment != null) {
            ManuscriptEditFragment.ViewData data = editFragment.getViewData();
            if (data != null && data.cus_tip != null) {
                link = editFragment.getViewData().cus_tip.link;
            }
        }
        return link;
    }


    private void updatePauseState() {
        // Flips the flag and redraws the matching icon, text and visibility; callers rely on it
        // running before the task is paused or restarted.
        paused = !paused;
        if (paused) {
            BLog.e("UploadFragment", "---statusChange--pause--");
            actionIcon.setImageResource(R.drawable.ic_upper_start);
            statusView.setText("上传暂停中");
            speedView.setVisibility(View.INVISIBLE);
            timeRestView.setVisibility(View.INVISIBLE);
        } else {
            actionIcon.setImageResource(R.drawable.ic_upper_pause);
            statusView.setText("上传中...");
            speedView.setVisibility(View.VISIBLE);
            timeRestView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上传状态的监听
     */
    public interface UploadListener {
        void onResumed();

        void onPaused();

        void onFailed();

        void onSuccess(String resultFile);
    }

    /**
     * Declares no methods; an instance is only stored by setExitListener.
     */
    public interface ExitListener {
    }


    /**
     * Called after the user confirms deleting the video and the task has been cancelled.
     */
    public interface DeleteListener {
        void onDelete();
    }
}
