/*
 * Supplies one comment page to a view pager and keeps that page in step with the object id it
 * shows. The constructor first reuses a fragment already registered under this page's pager tag.
 * It then discards that fragment through changeOid if the fragment's saved id no longer matches,
 * and getFragmentFactory builds a replacement on demand. pageFragment and commentFragment are
 * shared state: bindListener gives the callback listener to the fragment once both exist, and
 * onResume forwards page-show events only after that binding.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import app.player.AppResources8.StringRes2;
import app.player.AppResources8.ViewIds;
import app.player.ItemPagerAdapter2.FragmentFactory;
import app.player.ItemPagerAdapter2.PageItem;

import tv.danmaku.android.log.BLog;

public class CommentPagePresenter implements PageItem {
    private long oid;
    /**
     * -1 means unset for both. For pageType, createPageFragment then picks a type from
     * isVideoPage. For sortType, the following sort is left out of the arguments.
     */
    int pageType = -1;
    int sortType = -1;
    /**
     * Shown as the count in the tab title; callers set it through setPosition.
     */
    private int position = 0;
    private boolean isVideoPage = false;

    @Nullable
    private Context context;
    @Nullable private FragmentManager fragmentManager;

    @Nullable private FragmentFactory pageFragment;
    @Nullable private CommentSubpage commentFragment;
    @Nullable private CommentCallbacks commentListener;

    public CommentPagePresenter(FragmentActivity host, long oid, boolean isVideoPage, int pageType, int sortType) {
        context = host;
        this.oid = oid;
        this.sortType = sortType;

        // A fragment for this tag may already be held by the fragment manager, so it is looked up
        // here instead of a new one always being built.
        fragmentManager = host.getSupportFragmentManager();
        if (fragmentManager != null) {
            pageFragment = (FragmentFactory) fragmentManager.findFragmentByTag(getPageTag());
        }

        this.isVideoPage = isVideoPage;
        // this.oid is already assigned, so changeOid compares the found fragment's saved id with
        // it and removes a stale fragment.
        setOidAndType(this.oid, pageType);

        bindListener();
    }

    public CommentPagePresenter(FragmentActivity host, long oid, boolean isVideoPage) {
        this(host, oid, isVideoPage, -1, -1);
    }

    @Override
    public CharSequence getTitle4(Context context) {
        // Uses the context captured at construction rather than the argument, and gives an empty
        // title when that context is null.
        return this.context==null?"":this.context.getString(StringRes2.following_comment_with_count,
                NumberFormatter.formatWCount2(position));
    }

    @Override
    public int getId() {
        return 258;
    }

    @Override
    public FragmentFactory getFragmentFactory() {
        // Built lazily, so after changeOid discards a stale fragment the next call creates one for
        // the new id, and bindListener attaches any listener already set.
        if (pageFragment == null) {
            pageFragment = createPageFragment();
        }
        bindListener();
        return pageFragment;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    private void changeOid(long oid) {
        this.oid = oid;
        // Only an existing fragment whose saved id differs is removed. commitNowAllowingStateLoss
        // removes it synchronously, so a later findFragmentByTag no longer returns it. Clearing
        // both references makes getFragmentFactory rebuild.
        if (pageFragment != null && isOidChanged()
                && fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .remove((Fragment)pageFragment)
                    .commitNowAllowingStateLoss();

            pageFragment = null;
            commentFragment = null;
        }
    }

    private void setOidAndType(long oid, int type) {
        changeOid(oid);
        pageType = type;
    }

    public void onResume() {
        if (commentFragment != null) {
            commentFragment.onPageShow();
        }
    }

    public void setListener(CommentCallbacks commentListener) {
        this.commentListener = commentListener;
        bindListener();
    }

    /**
     * Called from the constructor, setListener and getFragmentFactory, so whichever of fragment
     * and listener arrives last completes the binding. The fragment must be a CommentSubpage, or
     * the cast fails.
     */
    private void bindListener() {
        if (pageFragment != null && commentListener != null) {

            if (commentFragment == null) {
                commentFragment = (CommentSubpage)pageFragment;
            }

            commentFragment.setListener(commentListener);
        }
    }

    private boolean isOidChanged() {
        if (fragmentManager != null) {
            Fragment pageFragment = fragmentManager.findFragmentByTag(getPageTag());
            if (pageFragment != null) {
                Bundle args = pageFragment.getArguments();
                if (args != null) {
                    // A missing fragment or missing arguments counts as unchanged.
                    long oid = args.getLong("");
                    if (oid != this.oid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private FragmentFactory createPageFragment() {
        Fragment fragment;
        // A non-positive id gets a holder page instead of a real comment page.
        if (oid <= 0) {
            fragment = CommentRouter.openHolderPage(context);
        } else {
            BLog.dfmt("CommentPage", "create comment page(%d): oid(%d)", hashCode(), oid);
            int type = pageType;
            // With no explicit page type, the type becomes 11 for a video page and 17 otherwise.
            if (type == -1) {
                type = isVideoPage ? 11 : 17;
            }
            CommentRouter.Builder builder = new CommentRouter.Builder()
                    .setOid(oid)
                    .setSyncFollowing(true)
                    .setWithInput(false)
                    .setType(type);

            if (sortType != -1) {
                builder.setFollowingType(sortType);
            }

            Bundle args = builder.build();
            fragment = CommentRouter.openMainPage(context, args);
        }
        return (FragmentFactory) fragment;
    }

    /**
     * The lookups above find the fragment only if this tag matches the one the pager adapter gives
     * this page.
     */
    private String getPageTag() {
        return ItemPagerAdapter2.makeFragmentTag(ViewIds.pager, this);
    }
}
