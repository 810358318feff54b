/*
 * Shows a player report dialog where the user either picks a reason tag fetched from the feedback
 * service or, after a long-press on the title, fills in two free-text fields, then submits a
 * PlayerFeedbackTask on a pool thread. newInstance packs the ids into arguments. onViewCreated
 * reads them back, styles the views depending on whether the dialog was opened from the player,
 * and loads tags asynchronously. handleButtonClick validates input, runs canReport's network and
 * clock checks, and submits the task. Once set, reportRequest blocks resubmission, layout
 * switching and cancel. Tag "70" instead zips and uploads log files through a Bolts task.
 */
package tv.danmaku.bili.ui.video.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.player.ClockSync;
import app.player.ErrorReporter2;
import app.player.NetworkUtils5;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.api.ThreadPoolHelper;
import com.bilibili.base.AppHolder;
import com.bilibili.commons.time.FastDateFormat;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.userfeedback.model.UserFeedbackTag;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.login.LoginActivity;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;
import tv.danmaku.biliplayer.viewmodel.PlayerFeedbackVideModel;

/**
 * 播放器弹幕反馈弹窗
 *
 */
public class PlayerReportDialogFragment extends DialogFragment
    implements PlayerFeedbackTask.ReportListener {
  protected TextView titleView;
  protected Button neutralButton;
  protected Button negativeButton;
  protected Button positiveButton;
  /**
   * The fields from avId through fromSpmid are filled from the arguments in onViewCreated and are
   * passed unchanged into the feedback task or the log message.
   */
  private long avId;
  private long cId;
  private long seasonId;
  private boolean isBangumi;
  private boolean isFromPlayer;
  private String playerTag;
  private String spmid;
  private String fromSpmid;
  /**
   * These are two alternative content panels: reportLayout is the tag list, and newReportLayout
   * holds the two free-text fields. handleButtonClick decides which input to submit from whichever
   * one isShown().
   */
  private PlayerReportLayout reportLayout;
  private PlayerNewReportLayout newReportLayout;
  private View loadingView;
  private TextView hintView, msgHintView;
  /**
   * Stays null until a report is submitted. Once it is non-null, the positive button, the negative
   * button and the title long-press all do nothing, so a second task can never be started from
   * this dialog.
   */
  private PlayerFeedbackTask reportRequest;

  /**
   * The argument keys written here must match the ones read in onViewCreated. A missing key reads
   * back as 0, false or null there.
   */
  public static PlayerReportDialogFragment newInstance(
      long avId,
      long cId,
      long seasonId,
      boolean isBangumi,
      boolean fromPlayer,
      String playerTag,
      String spmid,
      String fromSpmid) {

    Bundle args = new Bundle();
    args.putLong("key_avid", avId);
    args.putLong("key_cid", cId);
    args.putLong("key_season_id", seasonId);
    args.putBoolean("key_is_bangumi", isBangumi);
    args.putBoolean("key_from_player", fromPlayer);
    args.putString("key_player_tag", playerTag);
    args.putString("key_spmid", spmid);
    args.putString("key_from_spmid", fromSpmid);
    PlayerReportDialogFragment fragment = new PlayerReportDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On recreation the saved fragment state restores the style, so it is set only for a fresh
    // instance.
    if (savedInstanceState == null) {
      setStyle(STYLE_NO_TITLE, AppResources.StyleRes.AppTheme_AppCompat_Dialog_Alert);
    }
  }

  @Nullable
  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflates the generic alert frame (title, button panel, custom panel) and places the report
    // content inside its customPanel.
    View ll =
        inflater.inflate(AppResources.LayoutRes2.bili_app_fragment_player_alert_dialog, container, false);
    ViewGroup mCustomPanel = (ViewGroup) ll.findViewById(AppResources.AppId.customPanel);
    // 加入真正的内容 View
    View view = createReportView(inflater, mCustomPanel, savedInstanceState);
    // A content view that is the panel itself is used as is, and a detached view is attached. A
    // view already under another parent throws, and a null view throws NullPointerException.
    if (view != null) {
      if (mCustomPanel != view) {
        if (view.getParent() == null) {
          mCustomPanel.addView(view);
        } else if (view.getParent() != mCustomPanel) {
          throw new IllegalStateException("The specified custom view already has a parent.");
        }
      }
    } else {
      throw new NullPointerException("The custom view cannot be null!");
    }
    return ll;
  }

  /**
   * An overridable hook for the content view. Because attachToRoot is false, parent only supplies
   * layout params and the caller attaches the result.
   */
  public View createReportView(
      LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(AppResources.LayoutRes2.bili_app_fragment_player_report, parent, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle args = getArguments();
    // Without arguments there are no ids to report, so the base dismissal is called directly,
    // bypassing this class's guarded override.
    if (args == null) {
      super.dismissAllowingStateLoss();
      return;
    }

    avId = args.getLong("key_avid", 0L);
    cId = args.getLong("key_cid", 0L);
    seasonId = args.getLong("key_season_id", 0L);
    isBangumi = args.getBoolean("key_is_bangumi", false);
    isFromPlayer = args.getBoolean("key_from_player", false);
    playerTag = args.getString("key_player_tag");
    spmid = args.getString("key_spmid");
    fromSpmid = args.getString("key_from_spmid");
    // Both avid and cid must be non-zero. The rejection toast reuses the network hint text.
    if (avId == 0L || cId == 0L) {
      ToastHelper.showShort(
          AppHolder.getApplication().getApplicationContext(),
          getString(AppResources.StringRes2.player_feedback_report_network_hint));
      super.dismissAllowingStateLoss();
      return;
    }

    if (isFromPlayer) {
      // 如果是从播放器打开的，将窗口背景设为透明
      Dialog dialog = getDialog();
      // An early return here skips all remaining view setup, including the button listeners and
      // the tag loading.
      if (dialog == null) {
        return;
      }
      Window window = dialog.getWindow();

      if (window == null) {
        return;
      }

      window.setBackgroundDrawable(new ColorDrawable());
    }
    titleView = (TextView) view.findViewById(AppResources.AppId.title);
    View buttonPanel = view.findViewById(AppResources.AppId.buttonPanel);
    neutralButton = (Button) buttonPanel.findViewById(android.R.id.button3);
    negativeButton = (Button) buttonPanel.findViewById(android.R.id.button2);
    positiveButton = (Button) buttonPanel.findViewById(android.R.id.button1);

    // A single listener maps the three button ids to DialogInterface constants. Any other id falls
    // through to BUTTON_NEGATIVE.
    View.OnClickListener onClickListener =
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int which;
            switch (v.getId()) {
              case android.R.id.button1:
                {
                  which = DialogInterface.BUTTON_POSITIVE;
                  break;
                }
              case android.R.id.button3:
                {
                  which = DialogInterface.BUTTON_NEUTRAL;
                  break;
                }
              case android.R.id.button2:
              default:
                {
                  which = DialogInterface.BUTTON_NEGATIVE;
                  break;
                }
            }
            handleButtonClick(which);
          }
        };

    neutralButton.setOnClickListener(onClickListener);
    negativeButton.setOnClickListener(onClickListener);
    positiveButton.setOnClickListener(onClickListener);
    // Back presses and outside touches cannot close the dialog. Only the buttons, the task
    // callbacks, the tag callback or the 3-second timer dismiss it.
    setCancelable(false);
    reportLayout = (PlayerReportLayout) view.findViewById(AppResources.AppId.player_report_layout);
    newReportLayout =
        (PlayerNewReportLayout) view.findViewById(AppResources.AppId.player_new_report_layout);
    loadingView = view.findViewById(AppResources.AppId.loading);
    hintView = (TextView) view.findViewById(AppResources.AppId.hint);
    msgHintView = (TextView) view.findViewById(AppResources.AppId.msg_hint);
    // The long-press swaps to the free-text layout only before a report is submitted. Returning
    // false leaves the long-click unconsumed.
    titleView.setOnLongClickListener(
        new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            if (reportRequest == null) {
              titleView.setText(
                  AppHolder.getApplication()
                      .getResources()
                      .getString(
                          AppResources.StringRes2.player_feedback_new_report)); // change to Anothor ReportLayout;
              reportLayout.setVisibility(View.GONE);
              newReportLayout.setVisibility(View.VISIBLE);
            }
            return false;
          }
        });

    // 调整样式
    int dp20 =
        (int)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, Resources.getSystem().getDisplayMetrics());
    int dp16 =
        (int)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, Resources.getSystem().getDisplayMetrics());
    int dp12 =
        (int)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, Resources.getSystem().getDisplayMetrics());
    int dp10 =
        (int)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, Resources.getSystem().getDisplayMetrics());
    // The player variant uses a translucent dark background with white title text. The standalone
    // variant keeps the theme colors with a larger title.
    if (isFromPlayer) {
      view.setBackgroundResource(AppResources.ColorRes2.br_black_light_alpha90);
      titleView.setBackgroundResource(AppResources.ColorRes2.black_alpha20);
      titleView.setTextColor(getResources().getColor(AppResources.ColorRes2.white));
      titleView.setPadding(dp20, dp12, dp20, dp12);
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

      hintView.setTextColor(getResources().getColor(AppResources.ColorRes2.gray_dark));
      hintView.setPadding(0, dp10, 0, 0);
    } else {
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      titleView.setPadding(dp20, dp20, dp20, 0);

      hintView.setPadding(0, dp16, 0, 0);
      hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
    // Starting state: the tag list is hidden and the loading view is shown until the tag callback
    // runs.
    titleView.setText(AppResources.StringRes2.player_feedback_report);
    reportLayout.hide();
    loadingView.setVisibility(View.VISIBLE);
    msgHintView.setText(AppResources.StringRes2.player_feedback_report_get);
    // Tags load asynchronously. The callback can fire after the fragment is detached, which is why
    // isAdded() is checked before any view is touched.
    UserFeedbackHelper.loadTags(
        "player",
        new UserFeedbackHelper.TagsCallback() {
          @Override
          public void onTagsLoaded(final List<UserFeedbackTag> data) {
            // A null result or a detached fragment both end the dialog with the network hint
            // toast.
            if (data == null || !isAdded()) {
              ToastHelper.showShort(
                  AppHolder.getApplication().getApplicationContext(),
                  AppHolder.getApplication().getString(
                      AppResources.StringRes2.player_feedback_report_network_hint));
              dismissAllowingStateLoss();
              return;
            }
            // An empty list leaves the loading view visible and the tag list hidden, so only the
            // negative button remains useful.
            if (data.size() > 0) {
              if (reportLayout != null) {
                reportLayout.setTags(data, isFromPlayer);
                newReportLayout.setData(isFromPlayer);
                reportLayout.show();

                loadingView.setVisibility(View.INVISIBLE);
                msgHintView.setText(AppResources.StringRes2.player_feedback_report_wait);
              }
            }
          }
        });
  }

  /**
   * Only the positive and negative buttons have effects; BUTTON_NEUTRAL matches neither branch.
   * Every action is skipped while a report task exists.
   */
  protected void handleButtonClick(int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      if (reportRequest == null) {
        if (reportLayout != null && reportLayout.isShown()) {
          String tagId = reportLayout.getReportId();
          String tagName = reportLayout.getReportContent();
          // An empty tag id means nothing was selected, so the user gets a hint and no request is
          // built.
          if (TextUtils.isEmpty(tagId)) {
            ToastHelper.showShort(
                getContext(),
                getResources()
                    .getString(AppResources.StringRes2.player_feedback_report_other_report_hint_1));
          } else if (TextUtils.equals(tagId, "70")) {
            uploadDanmakuLog(17);
            if (isFromPlayer) {
              PlayerFeedbackVideModel.report(getActivity(), tagId);
            } else {
              PlayerFeedbackVideModel.reportSecondary(getActivity(), tagId);
            }
          } else {
            // For tag "189", the submitted content becomes the user's free text, which needs at
            // least 3 characters. For example, "ab" is rejected with a hint while "abc" is sent.
            if (TextUtils.equals(tagId, "189")) {
              tagName = reportLayout.getOtherStr();
              if (tagName.length() < 3) {
                ToastHelper.showShort(
                    getContext(),
                    getResources()
                        .getString(
                            AppResources.StringRes2.player_feedback_report_other_report_hint_2));
                return;
              }
            }
            // canReport shows its own toast on failure, so a false result simply leaves the form
            // as it is.
            if (canReport() && reportRequest == null) {
              reportLayout.hide();
              loadingView.setVisibility(View.VISIBLE);
              hintView.setVisibility(View.GONE);
              reportRequest =
                  new PlayerFeedbackTask.Builder()
                      .setContext(getContext())
                      .setListener(this)
                      .setFeedbackId(tagId)
                      .setFeedbackContent(tagName)
                      .setAvid(avId)
                      .setCid(cId)
                      .setBangumi(isBangumi)
                      .setCurrentQuality(playerTag)
                      .setSpmid(spmid)
                      .setFromSpmid(fromSpmid)
                      .build();
              // The task runs off the main thread. The dialog closes after 3000 ms regardless of
              // the outcome, or sooner through onReportSuccess or onReportFailed. Whichever
              // dismissal comes second is a no-op because of the guarded override.
              ThreadPoolHelper.executeOnPool(reportRequest);
              reportLayout.postDelayed(
                  new Runnable() {
                    @Override
                    public void run() {
                      dismissAllowingStateLoss();
                    }
                  },
                  3 * 1000);
              if (isFromPlayer) {
                PlayerFeedbackVideModel.report(getActivity(), tagId);
              } else {
                PlayerFeedbackVideModel.reportSecondary(getActivity(), tagId);
              }
            }
          }
        } else if (newReportLayout != null && newReportLayout.isShown()) {
          String str1 = newReportLayout.getOther1Str();
          String str2 = newReportLayout.getOther2Str();
          if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            ToastHelper.showShort(
                getContext(),
                getResources()
                    .getString(AppResources.StringRes2.player_feedback_report_other_report_hint_3));
            return;
          } else {
            if (canReport()) {
              // This path also requires a logged-in account. Otherwise it opens the login screen,
              // with SINGLE_TOP reusing it if it is already on top, and closes the dialog without
              // reporting.
              if (!BiliAccount.getInstance(AppHolder.getApplication()).isLoggedIn()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                  Intent intent = new Intent(activity, LoginActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  startActivity(intent);
                }
                ToastHelper.showShort(
                    getContext(),
                    getResources()
                        .getString(AppResources.StringRes2.player_feedback_report_other_report_hint_4));
                dismissAllowingStateLoss();
                return;
              }
              if (reportRequest == null) {
                newReportLayout.hide();
                loadingView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
                // Unlike the tag path, this request carries region and school instead of a
                // feedback id and content.
                reportRequest =
                    new PlayerFeedbackTask.Builder()
                        .setContext(getContext())
                        .setListener(this)
                        .setAvid(avId)
                        .setCid(cId)
                        .setBangumi(isBangumi)
                        .setCurrentQuality(playerTag)
                        .setRegion(str1)
                        .setSchool(str2)
                        .setFromSpmid(fromSpmid)
                        .setSpmid(spmid)
                        .build();
                ThreadPoolHelper.executeOnPool(reportRequest);
                reportLayout.postDelayed(
                    new Runnable() {
                      @Override
                      public void run() {
                        dismissAllowingStateLoss();
                      }
                    },
                    3 * 1000);
              }
            }
          }
        }
      }
    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
      if (reportRequest == null) {
        if (reportLayout != null && reportLayout.otherEditText != null) {
          reportLayout.otherEditText.setText("");
        }
        dismissAllowingStateLoss();
      }
    }
  }

  /**
   * Zips the log files for logType, uploads the archive, and reads data.url from the JSON reply.
   * It then files feedback with tag "70" and a message holding avid, cid and the local time. Any
   * missing step yields false. The continuation runs on the UI thread to show the result toast.
   */
  private void uploadDanmakuLog(final int logType) {
    Task.callInBackground(
            new Callable<Boolean>() {
              @Override
              public Boolean call() throws Exception { // 打包弹幕日志并上传
                String data = null;
                File file = BLog.zippingLogFiles(logType, null);
                // The upload runs only for an existing regular file. Otherwise data stays null and
                // the call returns false below.
                if (file != null && file.exists() && file.isFile()) {
                  data = UserFeedbackHelper.uploadFile(file.getAbsolutePath()); // 上传弹幕日志至后台
                  BLog.d(
                      "PlayerReportDialogFragment",
                      "danmaku upload log file result is empty:" + TextUtils.isEmpty(data));
                }
                // An empty upload response skips parsing entirely.
                if (TextUtils.isEmpty(data)) return false;
                try {
                  JSONObject jsonObject = new JSONObject(data);
                  // Only JSONException is caught here. Any other exception faults the task, and a
                  // faulted task gives no TRUE result, so the continuation shows the failure
                  // toast.
                  JSONObject subObj = (JSONObject) jsonObject.get("data");
                  String fileUrl = (String) subObj.get("url");
                  BLog.d("PlayerReportDialogFragment", "danmaku error log url :" + fileUrl);
                  String msg =
                      "avid: "
                          + avId
                          + " cid: "
                          + cId
                          + " 弹幕无法显示，时间："
                          + DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis());
                  return UserFeedbackHelper.addFeedback(
                      fileUrl, null, msg, "70", "view");
                } catch (JSONException e) {
                  ErrorReporter2.report(e);
                }
                return false;
              }
            })
        .continueWith(
            new Continuation<Boolean, Void>() {
              @Override
              public Void then(Task<Boolean> task) throws Exception {
                // Success shows a toast and closes the dialog. Failure only toasts, leaving the
                // dialog open so the user can retry.
                if (task.isCompleted() && Boolean.TRUE.equals(task.getResult())) // success
                {
                  ToastHelper.showShort(
                      getContext(),
                      getString(AppResources.StringRes2.player_feedback_report_success));
                  dismissAllowingStateLoss();
                } else ToastHelper.showShort(
                    getContext(), AppResources.StringRes2.player_feedback_report_failed);
                return null;
              }
            },
            Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Sizes the window before the base onStart shows it. Widths up to 1080 px use seven eighths of
   * the screen, and wider screens are capped at 1080. For example, 1080 px gives (1080*7)>>3 =
   * 945, and 1440 px gives 1080.
   */
  @Override
  public void onStart() {
    Dialog dialog = getDialog();
    if (dialog != null && getView() != null) {
      Window window = dialog.getWindow();
      WindowManager.LayoutParams params = window.getAttributes();
      DisplayMetrics displayMetrics = dialog.getContext().getResources().getDisplayMetrics();
      int maxWidth = 1080;
      if (displayMetrics.widthPixels <= maxWidth) {
        params.width = displayMetrics.widthPixels * 7 >> 3;
      } else {
        params.width = maxWidth;
      }

      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      // Measures the content at the exact window width with unbounded height, matching the
      // WRAP_CONTENT height set above.
      getView()
          .measure(
              View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      window.setAttributes(params);
    }
    super.onStart();
  }

  /**
   * Reads the manager's private mStateSaved flag by reflection and skips showing once state is
   * saved. Committing after that point would throw IllegalStateException. If the field cannot be
   * read, it falls back to a normal show.
   */
  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      Field mStateSaved = manager.getClass().getDeclaredField("mStateSaved");
      mStateSaved.setAccessible(true);
      boolean isStateSaved = mStateSaved.getBoolean(manager);
      if (!isStateSaved) {
        super.show(manager, tag);
      }
    } catch (Exception e) {
      super.show(manager, tag);
    }
  }

  /**
   * When no dialog exists, switching to non-dialog mode keeps the base class from installing the
   * view into a dialog that is not there.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    if (getDialog() == null) {
      setShowsDialog(false);
    }
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Checks the network first, then the device clock. If the cached server time is positive and
   * differs from local time by at least a day, reporting is refused. For example, a clock 25 hours
   * ahead gives a 90,000,000 ms difference, which is at least 86,400,000, so it is refused. A
   * cached value of 0 skips the clock check.
   */
  private boolean canReport() {
    Context context = getContext();
    if (!NetworkUtils5.isNetworkAvailable(context)) {
      ToastHelper.showShort(
          context, getString(AppResources.StringRes2.player_feedback_report_network_hint));
      return false;
    }
    // 检测本地时间
    long serverTime = ClockSync.getCachedServerTime();
    if (serverTime > 0) {
      long diff = Math.abs(System.currentTimeMillis() - serverTime);
      if (diff >= DateUtils.DAY_IN_MILLIS) {
        FastDateFormat format =
            FastDateFormat.getDateTimeInstance(
                java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM);
        String timeStr = format.format(serverTime);
        ToastHelper.showShort(
            context, getString(AppResources.StringRes2.player_feedback_report_time_hint));
        return false;
      }
    }
    return true;
  }

  /**
   * Both task outcomes simply close the dialog, with no toast from here.
   */
  @Override
  public void onReportSuccess() {
    dismissAllowingStateLoss();
  }

  @Override
  public void onReportFailed() {
    dismissAllowingStateLoss();
  }

  /**
   * Dismisses only when the fragment is attached and its dialog is showing. That lets the timer,
   * the tag callback and the task callbacks call it at any time without their own state checks.
   */
  @Override
  public void dismissAllowingStateLoss() {
    if (getFragmentManager() != null && isAdded() && getDialog() != null && getDialog().isShowing())
      super.dismissAllowingStateLoss();
  }
}
