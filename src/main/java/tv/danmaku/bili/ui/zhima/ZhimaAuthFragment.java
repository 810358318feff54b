/*
 * Shows the entry screen of the Zhima auth flow, made of a tips text and an auth button, and
 * serves as the view half of ZhimaAuthContract. In onCreate it creates a FlowLayout2 presenter
 * from the StringCallback given to newInstance. It then forwards view readiness, activity results
 * and the two clicks to that presenter. The presenter drives the screen back through showMessage,
 * the progress dialog methods and getHostFragment. The presenter is built before any view exists,
 * so it must not touch views until onViewReady.
 */
package tv.danmaku.bili.ui.zhima;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.player.AuthResources;
import app.player.StringCallback;
import app.player.ToastHelper;

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.magicasakura.widgets.TintProgressDialog;

/**
 * ui 入口
 */

public class ZhimaAuthFragment extends BaseFragment implements View.OnClickListener, ZhimaAuthContract.ZhimaAuthView {

    private TextView tipsView;

    private TintProgressDialog progressDialog;

    @Nullable
    private StringCallback authInfo;

    @Nullable
    private ZhimaAuthContract.ZhimaAuthPresenter presenter;


    /**
     * authInfo is kept only in the field, not in the fragment arguments, and is handed to the
     * presenter in onCreate.
     */
    public static ZhimaAuthFragment newInstance(final StringCallback authInfo) {

        final ZhimaAuthFragment fragment = new ZhimaAuthFragment();
        fragment.authInfo = authInfo;

        return fragment;

    }

    /**
     * 使用 MVP 架构
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        presenter = new FlowLayout2(this, authInfo);
    }

    /**
     * inflate view
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View root = inflater.inflate(AuthResources.AuthLayout.bili_app_fragment_auth_enter, container, false);

        tipsView = (TextView) root.findViewById(AuthResources.AuthId.tv_tips_manual);
        tipsView.setOnClickListener(this);

        final Button aliView = (Button) root.findViewById(AuthResources.AuthId.btn_auth_ali);
        aliView.setOnClickListener(this);

        // The dialog is created here, so showProgress and hideProgress do nothing until the view
        // exists. Because it is cancelable, the back key can always dismiss it; showProgress only
        // controls outside touches.
        progressDialog = new TintProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        bindTipsText();

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Called after onCreateView has bound the tips text and the click listeners, so the
        // presenter sees a ready view.
        if (presenter != null) {
            presenter.onViewReady();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded; any filtering by request code is left to the presenter.
        if (presenter != null) {
            presenter.onAuthResult(requestCode, resultCode, data);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        if (presenter != null) {
            final int id = v.getId();
            if (id == AuthResources.AuthId.tv_tips_manual) {
                presenter.onManualTipClick();

            } else if (id == AuthResources.AuthId.btn_auth_ali) {
                presenter.onAliAuthClick();
            }
        }
    }


    @Override
    public void showMessage(int msgRes) {

        ToastHelper.showShort(getContext(), msgRes);
    }

    @Override
    public boolean isActivityDead() {

        return activityDie();
    }

    @Override
    public void showProgress(String msg, boolean cancelable) {

        // If the dialog is already showing, only its message and outside-touch behavior change; it
        // is not shown a second time.
        if (progressDialog != null) {
            progressDialog.setCanceledOnTouchOutside(cancelable);
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideProgress() {

        final Activity activity = getActivity();
        // Skipped while the activity is gone or finishing, so no dismiss is attempted on a window
        // that is being torn down.
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public BaseFragment getHostFragment() {

        return this;
    }

    /**
     * 人工审核提示文字
     */
    private void bindTipsText() {

        final String subTipText = getString(AuthResources.AuthString.auth_choice_review_sub_tips);
        final String tipText = String.format(getString(AuthResources.AuthString.auth_choice_review_frame_tips), subTipText);
        final SpannableString builder = new SpannableString(tipText);

        // The sub tip is found inside the formatted frame text so that only that part is colored
        // pink. This relies on the frame string embedding the sub tip through its format argument.
        // For example, a frame of "Need help? %s" and a sub tip of "Manual review" give "Need
        // help? Manual review", so the span runs from 11 to 24.
        final int headStartIndex = tipText.indexOf(subTipText);
        final int headEndIndex = headStartIndex + subTipText.length();
        builder.setSpan(
                new ForegroundColorSpan(getResources().getColor(AuthResources.AuthColor.daynight_color_theme_pink)),
                headStartIndex,
                headEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipsView.setText(builder);
    }
}
