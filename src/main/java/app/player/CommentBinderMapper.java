/*
 * Resolves comment-list layouts to their generated binding classes in two steps. getDataBinder
 * looks up the layout resource id in layoutIds to get a local index from 1 to 14. createBinding
 * then checks the root view's tag against the expected "layout/<name>_0" string and constructs the
 * matching binding. getLayoutId runs the reverse direction, turning such a tag string back into
 * the layout resource id. The three tables must agree: an index put into layoutIds needs a
 * matching case in createBinding, and each tag string there needs the same string in getLayoutId.
 */
package app.player;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

/**
 * Holds no instance state; every lookup reads the static layoutIds table, so one mapper instance
 * serves any number of views.
 */
public class CommentBinderMapper extends DataBinderMapper {

    // Maps layout resource ids to local binding indices.
    private static final SparseIntArray layoutIds = new SparseIntArray(14);

    static {
        // Each index here is the case label createBinding switches on, so renumbering an entry
        // means renumbering its case too; for example the blocked primary comment layout maps to
        // 9, and case 9 builds PrimaryCommentBlockedBinding.
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_reply_normal,
                1);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_comment_expandable_with_follow,
                2);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_secondary_reply_more,
                3);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_comment_normal,
                4);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_header,
                5);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_notice,
                6);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_fold,
                7);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_secondary_reply_blocked,
                8);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_comment_blocked,
                9);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_more_hot,
                10);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_comment_with_follow,
                11);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_secondary_reply_normal,
                12);
        layoutIds.put(AppResources2.Layout.bili_app_layout_comment2_primary_comment_reply_region,
                13);
        layoutIds.put(AppResources2.Layout.bili_app_list_item_comment2_primary_view_manuscript,
                14);
    }

    /**
     * Builds the binding for a local index that getDataBinder has already checked to be positive,
     * with a tag already known to be non-null.
     */
    private ViewDataBinding createBinding(DataBindingComponent component, View view, int layoutId,
            Object tag) {
        // Every case accepts exactly one tag and throws IllegalArgumentException naming the
        // received tag for anything else, so a view inflated from a different layout fails at once
        // instead of getting a mismatched binding.
        switch (layoutId) {
            case 1: {
                // The trailing _0 is part of the exact text compared with equals; a tag with any
                // other suffix falls through to the throw below.
                if ("layout/bili_app_list_item_comment2_primary_reply_normal_0".equals(tag)) {
                    return new CommentItemBinding5(component, view);
                }
                // The message names the layout and appends the actual tag object, turned into text
                // by string concatenation.
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_reply_normal is invalid. Received: "
                                + tag);
            }
            case 2: {
                if ("layout/bili_app_list_item_comment2_primary_comment_expandable_with_follow_0"
                        .equals(tag)) {
                    return new CommentItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_comment_expandable_with_follow is invalid. Received: "
                                + tag);
            }
            case 3: {
                if ("layout/bili_app_list_item_comment2_secondary_reply_more_0".equals(tag)) {
                    return new CommentReplyBinding2(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_secondary_reply_more is invalid. Received: "
                                + tag);
            }
            case 4: {
                if ("layout/bili_app_list_item_comment2_primary_comment_normal_0".equals(tag)) {
                    return new CommentItemBinding2(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_comment_normal is invalid. Received: "
                                + tag);
            }
            case 5: {
                if ("layout/bili_app_list_item_comment2_primary_header_0".equals(tag)) {
                    return new CommentActionBindingImpl(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_header is invalid. Received: "
                                + tag);
            }
            case 6: {
                if ("layout/bili_app_list_item_comment2_primary_notice_0".equals(tag)) {
                    return new CommentUserBinding(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_notice is invalid. Received: "
                                + tag);
            }
            case 7: {
                if ("layout/bili_app_list_item_comment2_primary_fold_0".equals(tag)) {
                    return new CommentSpanBindingImpl(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_fold is invalid. Received: "
                                + tag);
            }
            case 8: {
                if ("layout/bili_app_list_item_comment2_secondary_reply_blocked_0".equals(tag)) {
                    return new CommentMessageBinding(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_secondary_reply_blocked is invalid. Received: "
                                + tag);
            }
            case 9: {
                if ("layout/bili_app_list_item_comment2_primary_comment_blocked_0".equals(tag)) {
                    return new PrimaryCommentBlockedBinding(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_comment_blocked is invalid. Received: "
                                + tag);
            }
            case 10: {
                if ("layout/bili_app_list_item_comment2_primary_more_hot_0".equals(tag)) {
                    return new MoreCommentsBinding(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_more_hot is invalid. Received: "
                                + tag);
            }
            case 11: {
                if ("layout/bili_app_list_item_comment2_primary_comment_with_follow_0".equals(tag)) {
                    return new CommentItemBinding3(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_comment_with_follow is invalid. Received: "
                                + tag);
            }
            case 12: {
                if ("layout/bili_app_list_item_comment2_secondary_reply_normal_0".equals(tag)) {
                    return new CommentEllipsisBinding(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_secondary_reply_normal is invalid. Received: "
                                + tag);
            }
            case 13: {
                if ("layout/bili_app_layout_comment2_primary_comment_reply_region_0".equals(tag)) {
                    return new FakeRecyclerBindingImpl(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_layout_comment2_primary_comment_reply_region is invalid. Received: "
                                + tag);
            }
            case 14: {
                if ("layout/bili_app_list_item_comment2_primary_view_manuscript_0".equals(tag)) {
                    return new CommentAuthorBindingImpl(component, view);
                }
                throw new IllegalArgumentException(
                        "The tag for bili_app_list_item_comment2_primary_view_manuscript is invalid. Received: "
                                + tag);
            }
        }
        // Reached only for an index with no case, which the current table never produces because
        // it uses 1 to 14.
        return null;
    }

    /**
     * Entry point for a single root view: an unknown layout id yields null without touching the
     * view, while a known one requires the root to carry a tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown resource id comes back as 0 from SparseIntArray, which fails the test on the
        // next line.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout with an untagged root throws here rather than in createBinding, so
            // the comparison there never sees null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            return createBinding(component, view, localizedLayoutId, tag);
        }
        return null;
    }

    /**
     * Multi-root variant: it returns null on every path, but a known layout whose first view has
     * no tag still throws before that.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // Null or empty arrays are rejected before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // The tag check mirrors the single-view path even though no binding is created from the
        // array.
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Maps a view tag back to its layout resource id; for example
     * "layout/bili_app_list_item_comment2_primary_fold_0" gives
     * AppResources2.Layout.bili_app_list_item_comment2_primary_fold.
     */
    @Override
    public int getLayoutId(String tag) {
        // Null is checked first because a switch on a null String throws NullPointerException.
        if (tag == null) {
            return 0;
        }
        // Cases compare whole strings, so a tag that differs only in its numeric suffix is not
        // recognized.
        switch (tag) {
            case "layout/bili_app_list_item_comment2_primary_more_hot_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_more_hot;
            }
            case "layout/bili_app_list_item_comment2_secondary_reply_normal_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_secondary_reply_normal;
            }
            case "layout/bili_app_list_item_comment2_primary_comment_expandable_with_follow_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_comment_expandable_with_follow;
            }
            case "layout/bili_app_list_item_comment2_secondary_reply_blocked_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_secondary_reply_blocked;
            }
            case "layout/bili_app_list_item_comment2_primary_comment_blocked_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_comment_blocked;
            }
            case "layout/bili_app_layout_comment2_primary_comment_reply_region_0": {
                return AppResources2.Layout.bili_app_layout_comment2_primary_comment_reply_region;
            }
            case "layout/bili_app_list_item_comment2_primary_comment_with_follow_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_comment_with_follow;
            }
            case "layout/bili_app_list_item_comment2_primary_comment_normal_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_comment_normal;
            }
            case "layout/bili_app_list_item_comment2_primary_fold_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_fold;
            }
            case "layout/bili_app_list_item_comment2_primary_notice_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_notice;
            }
            case "layout/bili_app_list_item_comment2_secondary_reply_more_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_secondary_reply_more;
            }
            case "layout/bili_app_list_item_comment2_primary_reply_normal_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_reply_normal;
            }
            case "layout/bili_app_list_item_comment2_primary_header_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_header;
            }
            case "layout/bili_app_list_item_comment2_primary_view_manuscript_0": {
                return AppResources2.Layout.bili_app_list_item_comment2_primary_view_manuscript;
            }
        }
        // Unrecognized tags return 0, the same value layoutIds yields for an unknown resource id.
        return 0;
    }
}
