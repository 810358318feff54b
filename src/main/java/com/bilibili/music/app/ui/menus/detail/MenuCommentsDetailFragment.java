/*
 * Shows a menu's or album's comments: a header with its title and cover, a comment page hosted as
 * a child fragment, and an input area that the comment page fills through listener callbacks. The
 * package-private menu field, which MenuCommentPager's bind assigns, drives everything. onAttach
 * picks the toolbar title from it. onViewCreated fills the header and schedules the comment page,
 * and onDestroyView unbinds the listener. When menu is null, the title, header and comment page
 * are all skipped.
 */
package com.bilibili.music.app.ui.menus.detail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.CommentBinder;
import app.player.CommentRouter;
import common.MusicResources;
import app.player.PageAnnotation;

import com.bilibili.music.app.base.statistic.StatisticTarget;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;
import com.facebook.drawee.view.SimpleDraweeView;

@PageAnnotation(name = "MenuComment")
@StatisticTarget
public class MenuCommentsDetailFragment extends KFCToolbarFragment implements CommentBinder.CommentListener {

    MenuListPage.Menu menu;

    private SimpleDraweeView coverView;
    private TextView titleView;
    private FrameLayout inputLayout;

    private Fragment commentFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setShowToolbarShadow(false);
        // isAlbum chooses between the album and menu title strings; with no menu the toolbar keeps
        // its default title.
        if (menu != null) {
            String title = menu.isAlbum()?
                    getString(MusicResources.string.music_album_comments_detail_title) :
                    getString(MusicResources.string.music_menu_comments_detail_title);
            setTitle(title);
        }
        setupToolbar();

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(MusicResources.layout.music_fragment_menu_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must come before updateHeader, which writes into titleView and coverView.
        coverView = (SimpleDraweeView) view.findViewById(MusicResources.id.cover);
        titleView = (TextView) view.findViewById(MusicResources.id.title);
        inputLayout = (FrameLayout) view.findViewById(MusicResources.id.inputlayout);

        updateHeader();

        if (menu != null) {
            // The builder packs the menu id into the Bundle that CommentRouter uses to open the
            // comment page.
            Bundle commentArgs = new CommentRouter.Builder()
                    .setOid(menu != null ? menu.getMenuId() : -1)
                    .setType(19)
                    .build();
            // The comment page is attached once the main thread is idle.
            Looper.myQueue().addIdleHandler(() -> {
                // The idle callback runs later than onViewCreated. By then the page may already be
                // destroyed, and without this check a transaction would be committed on a dead
                // fragment.
                if (!isPageDestroyed()) {
                    commentFragment = (Fragment) CommentRouter.openMainPage(getActivity(), commentArgs);
                    getChildFragmentManager().beginTransaction().replace(MusicResources.id.comment_content, commentFragment).commit();
                    // Registers this fragment so the comment page can hand views back through
                    // onViewRemoved.
                    CommentBinder.bindCommentListener(commentFragment, this);
                }
                // Returning false removes the idle handler after its first run, so each
                // onViewCreated attaches the comment page only once.
                return false;
            });
        }
    }

    @Override
    public void onDestroyView() {
        // commentFragment stays null if the idle handler never ran. Unbinding before super stops
        // the child from calling back into a fragment whose views are being torn down.
        if (commentFragment != null) {
            CommentBinder.unbindCommentListener(commentFragment);
        }
        super.onDestroyView();
    }

    private void updateHeader() {
        if (menu != null) {
            titleView.setText(menu.getTitle());
            // The cover goes through ImageUrlUtils.toSmallImageUrl with the current context before
            // loading, so the small variant of the image is fetched.
            ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(getContext(), menu.getCoverUrl()), coverView);
        }
    }


    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onVisibilityChanged(boolean isShow) {

    }

    // Places the given view at the bottom of the input area, replacing any previous one.
    @Override
    public void onViewRemoved(View child) {
        // The callback can come when no view exists. In that state inputLayout may not have been
        // looked up yet.
        if (getView() != null) {
            if (inputLayout.getChildCount() > 0) {
                inputLayout.removeAllViews();
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            inputLayout.addView(child, layoutParams);
        }
    }
}
