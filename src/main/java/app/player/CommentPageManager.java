/*
 * Manages stacked bottom pages for comments (hot list, detail, dialogue, folded comments, folded
 * replies) inside one container. Each page kind has a fixed fragment tag. showPage wraps a content
 * fragment in a new CommentBottomPageFragment, titled from resources, and shows it under that tag.
 * One shared DelegatingCommentListener, pageListener, is given to every page. Each of its
 * callbacks calls super first; when super returns false, it builds a router Bundle from the
 * comment context, opens the matching page through CommentRouter and shows it. Later calls use the
 * same tags to find, reset or dismiss open pages.
 */
package app.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

public final class CommentPageManager {
    /**
     * Source of the page title strings; it is also passed to CommentRouter and to each bottom
     * page's show call.
     */
    private FragmentActivity activity;

    /**
     * Every page lookup by tag goes through this manager, and the same manager is passed to show,
     * so lookups and shown pages refer to one fragment set.
     */
    private FragmentManager fragmentManager;

    /**
     * Only its id is used, as the container id given to each bottom page's show call.
     */
    private ViewGroup container;

    public CommentPageManager(FragmentActivity activity, FragmentManager fragmentManager, ViewGroup container) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    /**
     * Re-attaches pageListener to each bottom page already held under one of the five tags, for
     * example pages the FragmentManager restored. Tags with no fragment are skipped.
     */
    public void initPages() {
        attachListener("comment2.page.hots");
        attachListener("comment2.page.detail");
        attachListener("comment2.page.dialogue");
        attachListener("comment2.page.folded.comment");
        attachListener("comment2.page.folded.reply");
    }

    private void attachListener(String tag) {
        // The cast treats any fragment under these tags as a CommentBottomPageFragment; a fragment
        // of another type here throws ClassCastException.
        CommentBottomPageFragment f = (CommentBottomPageFragment) fragmentManager.findFragmentByTag(tag);
        if (f != null) {
            f.setListener(pageListener);
        }
    }

    /**
     * Delegates the given callbacks through the listener shared by the sub-pages we manage.
     */
    public CommentCallbacks bindCallback(CommentCallbacks callback) {
        // The same pageListener object is returned every time, so a second call replaces the
        // delegate for every page that already holds it.
        pageListener.setDelegate(callback);
        return pageListener;
    }

    /**
     * Each show method only chooses the title string and fixed tag for its page kind; all of them
     * go through showPage.
     */
    public void showHots(Fragment hots) {
        showPage(hots, activity.getString(R.string.comment2_hots_title), "comment2.page.hots");
    }

    public void showDetail(Fragment detail) {
        showPage(detail, activity.getString(R.string.comment_detail_title), "comment2.page.detail");
    }

    public void showDialogue(Fragment dialogue) {
        showPage(dialogue, activity.getString(R.string.comment_dialogue_title), "comment2.page.dialogue");
    }

    public void showFoldedComment(Fragment fansReply) {
        showPage(fansReply, activity.getString(R.string.comment2_folded_comment_title), "comment2.page.folded.comment");
    }

    public void showFoldedReply(Fragment replyList) {
        showPage(replyList, activity.getString(R.string.comment2_folded_reply_title), "comment2.page.folded.reply");
    }

    /**
     * Creates a fresh CommentBottomPageFragment on every call and lets it place page in the
     * container under tag; nothing here checks whether a page with that tag is already open.
     */
    public void showPage(Fragment page, String title, String tag) {
        CommentBottomPageFragment.newInstance(title)
                .show(activity, fragmentManager, page, tag, container.getId());
    }

    /**
     * isPageShown returns the result of dismiss on the page it finds, so this both dismisses and
     * reports. The || chain stops at the first tag that yields true, in this order: dialogue,
     * folded reply, detail, hots, folded comment. Example: with a detail and a hots page open,
     * only detail is dismissed and true is returned.
     */
    public boolean hasVisiblePage() {
        return isPageShown("comment2.page.dialogue")
                || isPageShown("comment2.page.folded.reply")
                || isPageShown("comment2.page.detail")
                || isPageShown("comment2.page.hots")
                || isPageShown("comment2.page.folded.comment");
    }

    /**
     * Unlike hasVisiblePage, this checks every tag and ignores the results, so dismiss is called
     * on each page present, folded reply first.
     */
    public void checkPages() {
        isPageShown("comment2.page.folded.reply");
        isPageShown("comment2.page.dialogue");
        isPageShown("comment2.page.detail");
        isPageShown("comment2.page.hots");
        isPageShown("comment2.page.folded.comment");
    }

    /**
     * False when no fragment has the tag; otherwise whatever the page's dismiss call returns.
     */
    private boolean isPageShown(String tag) {
        CommentBottomPageFragment fragment = (CommentBottomPageFragment) fragmentManager.findFragmentByTag(tag);
        return fragment != null && fragment.dismiss();
    }

    /**
     * Asks each open subpage to reset itself through onPageReset; tags with no page are skipped
     * inside updatePage.
     */
    public void resetPages() {
        updatePage("comment2.page.folded.comment", false, null);
        updatePage("comment2.page.hots", false, null);
        updatePage("comment2.page.detail", false, null);
        updatePage("comment2.page.dialogue", false, null);
        updatePage("comment2.page.folded.reply", false, null);
    }

    /**
     * deleted selects the action: true puts deletedMsg up as the subpage's placeholder, false
     * calls onPageReset. The instanceof checks mean a missing page, or a fragment of another type,
     * is skipped without error.
     */
    private void updatePage(String tag, boolean deleted, String deletedMsg) {
        Fragment bottomPage = fragmentManager.findFragmentByTag(tag);
        if (bottomPage instanceof CommentBottomPageFragment) {
            // The subpage is looked up under the same tag, but in the bottom page's child
            // FragmentManager rather than the outer one.
            Fragment target = bottomPage.getChildFragmentManager().findFragmentByTag(tag);
            if (target instanceof CommentSubpage) {
                if (deleted) {
                    ((CommentSubpage) target).setPlaceholder(deletedMsg);
                } else {
                    ((CommentSubpage) target).onPageReset();
                }
            }
        }
    }

    /**
     * Starts with no delegate until bindCallback sets one. It is initialized before the
     * constructor body runs. Its callbacks read activity and fragmentManager only when they fire,
     * by which point the constructor has set them.
     */
    private DelegatingCommentListener pageListener = new DelegatingCommentListener(null) {
        @Override
        public boolean onContextChanged(CommentContext commentContext) {
            // When super returns true, no page is opened here. Either way the method returns true,
            // so the caller always sees the event as consumed.
            if (!super.onContextChanged(commentContext)) {
                ShareContent shareContent = commentContext.getAttachment();
                // Copies the context into router arguments, pairing getters and setters exactly as
                // written, e.g. getTimestamp feeds setUpperId, isPinned feeds setBlocked and
                // getOffset feeds setFrom; setFloatInput is always true, and the attachment bundle
                // is passed only when an attachment exists.
                Bundle extras = new CommentRouter.Builder()
                        .setOid(commentContext.getThreadId())
                        .setType(commentContext.getType())
                        .setSubType(commentContext.getSourceType())
                        .setFollowingType(commentContext.getMode())
                        .setDynamicType(commentContext.getAttachType())
                        .setSyncFollowing(commentContext.isTop())
                        .setAssistant(commentContext.isReply())
                        .setBlocked(commentContext.isPinned())
                        .setShowFloor(commentContext.isReplyable())
                        .setShowUpFlag(commentContext.isDraft())
                        .setReadOnly(commentContext.isDeletable())
                        .setWebFullScreen(commentContext.isLikeable())
                        .setUpperId(commentContext.getTimestamp())
                        .setUpperDesc(commentContext.getContent())
                        .setFrom(commentContext.getOffset())
                        .setFloatInput(true)
                        .setDisableInput(commentContext.isHot())
                        .setDisableInputDesc(commentContext.getExtra())
                        .setManuscriptInfo(shareContent == null ? null : shareContent.getBundle())
                        .build();
                // The opened subpage receives the same pageListener, so events inside it open
                // further pages through this manager.
                Fragment f = (Fragment) CommentRouter.openHotPage(activity, extras);
                if (f instanceof CommentSubpage) {
                    ((CommentSubpage) f).setListener(pageListener);
                }
                showHots(f);
            }
            return true;
        }

        @Override
        public boolean onItemChanged(CommentItemViewModel vm) {
            // An item event opens the detail page for that item, keyed by its state.rpId, with the
            // other arguments taken from the item's own comment context.
            if (!super.onItemChanged(vm)) {
                CommentContext context = vm.getCommentContext();
                ShareContent shareContent = context.getAttachment();
                Bundle extras = new CommentRouter.Builder()
                        .setCommentId(vm.state.rpId)
                        .setFrom(context.getOffset())
                        .setOid(context.getThreadId())
                        .setType(context.getType())
                        .setSubType(context.getSourceType())
                        .setFollowingType(context.getMode())
                        .setDynamicType(context.getAttachType())
                        .setUpperId(context.getTimestamp())
                        .setSyncFollowing(context.isTop())
                        .setAssistant(context.isReply())
                        .setBlocked(context.isPinned())
                        .setShowFloor(context.isReplyable())
                        .setShowUpFlag(context.isDraft())
                        .setReadOnly(context.isDeletable())
                        .setWebFullScreen(context.isLikeable())
                        .setUpperDesc(context.getContent())
                        .setFrom(context.getOffset())
                        .setFloatInput(true)
                        .setDisableInput(context.isHot())
                        .setDisableInputDesc(context.getExtra())
                        .setManuscriptInfo(shareContent == null ? null : shareContent.getBundle())
                        .build();
                Fragment f = (Fragment) CommentRouter.openDetailPage(activity, extras);
                if (f instanceof CommentSubpage) {
                    ((CommentSubpage) f).setListener(pageListener);
                }
                showDetail(f);
            }
            return true;
        }

        @Override
        public boolean isVisible(CommentItemViewModel vm) {
            // The dialogue page is keyed by state.rootId together with state.dialogId. Unlike the
            // detail page, it also passes the context's source name through setEnterName.
            if (!super.isVisible(vm)) {
                CommentContext context = vm.getCommentContext();
                ShareContent shareContent = context.getAttachment();
                Bundle extras = new CommentRouter.Builder()
                        .setCommentId(vm.state.rootId)
                        .setDialogId(vm.state.dialogId)
                        .setFrom(context.getOffset())
                        .setOid(context.getThreadId())
                        .setEnterName(context.getSourceName())
                        .setType(context.getType())
                        .setSubType(context.getSourceType())
                        .setFollowingType(context.getMode())
                        .setDynamicType(context.getAttachType())
                        .setAssistant(context.isReply())
                        .setUpperId(context.getTimestamp())
                        .setSyncFollowing(context.isTop())
                        .setBlocked(context.isPinned())
                        .setShowFloor(context.isReplyable())
                        .setReadOnly(context.isDeletable())
                        .setShowUpFlag(context.isDraft())
                        .setWebFullScreen(context.isLikeable())
                        .setUpperDesc(context.getContent())
                        .setFloatInput(true)
                        .setDisableInput(context.isHot())
                        .setDisableInputDesc(context.getExtra())
                        .setManuscriptInfo(shareContent == null ? null : shareContent.getBundle())
                        .build();
                // As with the other pages, the new subpage shares pageListener before it is shown
                // as a dialogue page.
                Fragment f = (Fragment) CommentRouter.openDialoguePage(activity, extras);
                if (f instanceof CommentSubpage) {
                    ((CommentSubpage) f).setListener(pageListener);
                }
                showDialogue(f);
            }
            return true;
        }


        @Override
        public boolean isSameContext(CommentContext commentContext) {
            // Opens the folded-comment list for a whole context. No comment id or from offset is
            // set, and setShowUpFlag is fixed to false instead of coming from isDraft.
            if (!super.isSameContext(commentContext)) {
                ShareContent shareContent = commentContext.getAttachment();
                Bundle extras = new CommentRouter.Builder()
                        .setOid(commentContext.getThreadId())
                        .setType(commentContext.getType())
                        .setSubType(commentContext.getSourceType())
                        .setFollowingType(commentContext.getMode())
                        .setDynamicType(commentContext.getAttachType())
                        .setAssistant(commentContext.isReply())
                        .setUpperId(commentContext.getTimestamp())
                        .setSyncFollowing(commentContext.isTop())
                        .setBlocked(commentContext.isPinned())
                        .setShowFloor(commentContext.isReplyable())
                        .setShowUpFlag(false)
                        .setReadOnly(commentContext.isDeletable())
                        .setWebFullScreen(commentContext.isLikeable())
                        .setUpperDesc(commentContext.getContent())
                        .setFloatInput(true)
                        .setDisableInput(commentContext.isHot())
                        .setDisableInputDesc(commentContext.getExtra())
                        .setManuscriptInfo(shareContent == null ? null : shareContent.getBundle())
                        .build();
                Fragment f = (Fragment) CommentRouter.openFoldedCommentPage(activity, extras);
                if (f instanceof CommentSubpage) {
                    ((CommentSubpage) f).setListener(pageListener);
                }
                showFoldedComment(f);
            }
            return true;
        }

        @Override
        public boolean onFoldedChanged(PrimaryFoldedViewModel folded) {
            // Opens the folded replies of one primary comment, identified by
            // folded.getPrimaryId(). Like the folded-comment page, it forces setShowUpFlag to
            // false and sets no from offset.
            if (!super.onFoldedChanged(folded)) {
                CommentContext commentContext = folded.getCommentContext();
                ShareContent shareContent = commentContext.getAttachment();
                Bundle extras = new CommentRouter.Builder()
                        .setCommentId(folded.getPrimaryId())
                        .setOid(commentContext.getThreadId())
                        .setType(commentContext.getType())
                        .setSubType(commentContext.getSourceType())
                        .setFollowingType(commentContext.getMode())
                        .setDynamicType(commentContext.getAttachType())
                        .setAssistant(commentContext.isReply())
                        .setUpperId(commentContext.getTimestamp())
                        .setSyncFollowing(commentContext.isTop())
                        .setBlocked(commentContext.isPinned())
                        .setShowFloor(commentContext.isReplyable())
                        .setReadOnly(commentContext.isDeletable())
                        .setShowUpFlag(false)
                        .setWebFullScreen(commentContext.isLikeable())
                        .setUpperDesc(commentContext.getContent())
                        .setFloatInput(true)
                        .setDisableInput(commentContext.isHot())
                        .setDisableInputDesc(commentContext.getExtra())
                        .setManuscriptInfo(shareContent == null ? null : shareContent.getBundle())
                        .build();
                Fragment f = (Fragment) CommentRouter.openFoldedReplyPage(activity, extras);
                if (f instanceof CommentSubpage) {
                    ((CommentSubpage) f).setListener(pageListener);
                }
                showFoldedReply(f);
            }
            return true;
        }

        @Override
        public boolean handleAction(CommentSubpage page) {
            // The super result is ignored; the return value depends only on whether a bottom page
            // exists under the subpage's own tag.
            super.handleAction(page);
            if (page instanceof Fragment) {
                // The subpage's own fragment tag is reused to find its bottom page in
                // fragmentManager. A null or empty tag, or no page under that tag, makes the
                // method return false.
                String tag = ((Fragment) page).getTag();
                if (!TextUtils.isEmpty(tag)) {
                    CommentBottomPageFragment dialog = (CommentBottomPageFragment) fragmentManager.findFragmentByTag(tag);
                    if (dialog != null) {
                        dialog.dismiss();
                        return true;
                    }
                }
            }
            return false;
        }
    };
}
