/*
 * Child fragment that hosts the comment page inside the browser's comment panel and passes its
 * count changes and closing on to a CommentListener. newInstance stores the oid, type and keyboard
 * flag in arguments. onActivityCreated reads them, and only for a positive oid wires the close
 * button, embeds the page from CommentRouter and resets the count to 0. Detaching calls onClose,
 * except during a configuration change. The instance is retained and keeps the activity's soft
 * input mode at adjust-nothing/hidden while started.
 */
package com.bilibili.bplus.following.lightBrowser.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.AppResources8;
import app.BaseFragment;
import app.player.CommentRouter;
import app.player.CommentSubpage;
import app.player.NoOpCommentListener;
import app.player.ToastHelper;

import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.followingcard.helper.UiThreadHelper;

public class LightBrowserCommentFragment extends BaseFragment {
    public static final String TAG = LightBrowserCommentFragment.class.getCanonicalName();
    private Fragment commentFragment;
    private TextView commentCountView;
    private View closeView;
    private int commentOid;
    private int commentType;

    /**
     * The listener is not in the arguments; it lives only in this field, and the retained instance
     * keeps it across configuration changes.
     */
    private CommentListener listener;
    /**
     * Makes the guide check run at most once per instance.
     */
    private boolean firstShow = true;
    private boolean showKeyboard;



    private void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * extra is stored as "showSoftKeyboard" and later decides whether the guide check is
     * scheduled.
     */
    public static Fragment newInstance(int oid, int type, boolean extra, CommentListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_comment_oid", oid);
        bundle.putInt("extra_comment_type", type);
        bundle.putBoolean("showSoftKeyboard", extra);
        LightBrowserCommentFragment fragment = new LightBrowserCommentFragment();
        fragment.setListener(listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the instance survives configuration changes along with its
        // listener.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    //修改软键盘模式，设置浮层不被软键盘推起，使其保持原样；onResume里面也要设置
    @Override
    public void onStart() {
        // Applied in both onStart and onResume so the panel is not pushed up by the soft keyboard
        // each time the page returns.
        super.onStart();
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the layout file are not
        // applied.
        View view = LayoutInflater.from(getContext()).inflate(AppResources8.Layouts.fragment_browser_comment, null);
        commentCountView = (TextView) view.findViewById(AppResources8.ViewIds.comment_count);
        closeView = view.findViewById(AppResources8.ViewIds.close);
        return view;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            // Fires on detach, whether from the close button or from the parent removing
            // this fragment, but not when the retained instance detaches for a configuration change.
            listener.onClose();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            commentOid = arguments.getInt("extra_comment_oid");
            commentType = arguments.getInt("extra_comment_type");
            showKeyboard = arguments.getBoolean("showSoftKeyboard");
            // A non-positive oid only shows a toast; no close button, comment page or count reset
            // is set up.
            if (commentOid <= 0) {
                ToastHelper.showShort(getContext(), AppResources8.Strings.tip_share_noVideoId);
            } else {
                // Removing this fragment triggers onDetach, which calls listener.onClose, and the
                // parent collapses the panel.
                closeView.setOnClickListener(v -> getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss());
                setupCommentFragment();
                setCommentCount(0);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void setCommentCount(int count) {
        commentCountView.setText(String.valueOf(count));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The embedded comment page is removed along with this fragment's view.
        removeCommentFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The object from openMainPage must be both a Fragment and a CommentSubpage, because it is
     * cast to each type.
     */
    private void setupCommentFragment() {
        Bundle bundle = new CommentRouter.Builder().setType(commentType).setOid((long) commentOid).setSyncFollowing(true).build();
        commentFragment = (Fragment) CommentRouter.openMainPage(getContext(), bundle);
        getChildFragmentManager().beginTransaction()
                .replace(AppResources8.ViewIds.comment_container, commentFragment)
                .commitAllowingStateLoss();
        ((CommentSubpage) commentFragment).setListener(new CommentPagerCallback());//评论fragment个数的监听
        // Posted so the check runs after the current UI work, then delayed a further 500 ms before
        // maybeShowGuide.
        UiThreadHelper.post(()->{if (firstShow && showKeyboard&&commentFragment != null) {
            firstShow = false;
            UiThreadHelper.postDelayed(this::maybeShowGuide, 500);//延时显示功能引导
        }});

    }

    private void maybeShowGuide() {//这个方法需要在页面绘制完成后再显示
        if (getContext() != null) {
            // The guide runs only when the preference is true (default false) and the page is a
            // CommentSubpage; getContext is checked because the fragment may detach during the
            // delay.
            boolean showGuide = BiliPreferences.getInstance(getContext()).getBoolean("following_light_browser_guide_new", false);
            if (showGuide && commentFragment instanceof CommentSubpage)
                (((CommentSubpage) commentFragment)).onPageShow();

        }
    }

    private void removeCommentFragment() {
        if (commentFragment != null) {
            getChildFragmentManager().beginTransaction().remove(commentFragment).commitAllowingStateLoss();
        }
    }

    private class CommentPagerCallback extends NoOpCommentListener {

        @Override
        public void setCount(int count) {
            setCommentCount(count);
            if (listener != null) listener.onCountChanged(count);
        }

        @Override
        public CharSequence getMessage(int count) {
            // Returns a single space for every count.
            return " ";
        }
    }

    public interface CommentListener {
        void onCountChanged(int count);

        void onClose();
    }
}
