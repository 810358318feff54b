/*
 * Provides an empty comment page: a loading recycler list with a day/night card background that
 * plugs into an item pager and the comment-subpage contract but ignores every subpage call. Its
 * route action builds a fresh instance with an empty argument bundle whatever the request holds.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import app.player.AppResources2;
import app.player.CommentCallbacks;
import app.player.CommentSubpage;
import app.player.ItemPagerAdapter2;

import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.LoadingRecyclerFragment;

public final class CommentListFragment5 extends LoadingRecyclerFragment
        implements ItemPagerAdapter2.FragmentFactory, CommentSubpage {
    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(AppResources2.ColorResources.daynight_color_background_card);
    }

    /**
     * Placeholder, listener, attachment, page show, hide and reset events and new replies are all
     * accepted and dropped; nothing is stored.
     */
    @Override public void setPlaceholder(String placeHolder) {}

    /**
     * The pager factory returns this same instance, so asking it again never yields a new
     * fragment.
     */
    @Override public Fragment createFragment() { return this; }
    @Override public void onPageReset() {}
    @Override public void setListener(CommentCallbacks callbacks) {}
    @Override public void onPageShow() {}
    @Override public void onPageHide() {}
    @Override public void setAttachment(ShareContent content) {}
    @Override public void addReply(BiliComment comment) {}

    public static final class CommentListRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            Fragment fragment = createFragment(request);
            if (fragment != null) {
                return fragment;
            }
            return null;
        }

        /**
         * The request is not read; an empty bundle is set so getArguments is non-null.
         */
        public Fragment createFragment(RouteRequest2 request) {
            CommentListFragment5 fragment = new CommentListFragment5();
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }
}
