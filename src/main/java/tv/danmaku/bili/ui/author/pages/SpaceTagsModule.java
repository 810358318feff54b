/*
 * Builds the tags block of an author space page. TagsSection exposes a header row and a tag-list
 * row from the data source's tag state, and TagsViewHolder lays the tags out in a TagsView, with
 * TagAdapter building each chip. The header button checks the login first and, for a logged-in
 * user, opens TagListFragment in a SearchableSingleFragmentActivity; tapping a chip opens that tag
 * through TagRouter. getCount5, getItem2 and getItemViewType all key on the local position, with 0
 * as the header and 1 as the list. Unlike the other blocks, this one has no teenager-mode check.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.RecyclerAdapterBase.ViewHolderBase;
import app.player.TagListFragment;
import app.player.ThemeUtils;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.router.TagRouter;
import tv.danmaku.bili.ui.BaseActivity;
import tv.danmaku.bili.ui.SearchableSingleFragmentActivity;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliSpaceTag;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorSection;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.AuthorViewHolder;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderItem;
import tv.danmaku.bili.ui.author.pages.AuthorPagesAdapter.HeaderViewHolder;
import tv.danmaku.bili.ui.login.LoginParams;
import tv.danmaku.bili.ui.video.widgets.CurvedBitmapDrawable;
import tv.danmaku.bili.widget.TagsView;

class SpaceTagsModule {
    static class TagsSection extends AuthorSection {
        /**
         * Click handler for the header's manage button. A logged-out user gets a LoginParams event
         * posted on the activity's event bus and nothing else, which requires the host activity to
         * be a BaseActivity. A logged-in user gets the tag list page with the section's mid, a
         * title chosen by isInSpace and a fixed 1, and then the testable and module events are
         * logged.
         */
        private View.OnClickListener manageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Activity activity = ThemeUtils.findActivity(v.getContext());
                if (!BiliAccount.getInstance(context).isLoggedIn()) {
                    ((BaseActivity) activity).getEventBus().post(LoginParams.newInstance());
                    return;
                }

                long mid = space.getMid();
                String title;
                if (AuthorViewHolder.isInSpace(context)) {
                    title = context.getString(R.string.space_tag_title_mine);
                } else {
                    title = context.getString(R.string.space_tag_title_guest);
                }
                context.startActivity(SearchableSingleFragmentActivity.newIntent(context,
                        TagListFragment.class, TagListFragment.newArguments(mid, title, 1)));
                SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "10", "1", "4"));
                SpaceReportHelper.reportModuleMoreClick(space.getMid(), SpaceReportHelper.SpaceModeEnum.TAG.type);

            }
        };

        TagsSection(Context context, AuthorSpaceDataSource dataSource) {
            super(context, dataSource);
        }

        @Override
        public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is the header and 15 the tag list, matching getItemViewType; any other type
            // gets null.
            switch (viewType) {
                case 1:
                    return HeaderViewHolder.create(parent);
                case 15:
                    return TagsViewHolder.create(parent);
            }
            return null;
        }

        @Override
        public Object getItem2(int position) {
            // The value is dereferenced without a null check. This is only valid for positions
            // inside getCount5.
            LoadResult<BiliSpaceTag> tagResult = getTagState();
            Object item;
            if (toLocalPosition(position) == 0) {
                // As in the games block, the button is offered only for fresh data where isInSpace
                // is true, so cached data never shows it.
                boolean showMore = !tagResult.fromCache && AuthorViewHolder.isInSpace(context);
                item = new HeaderItem(R.string.author_space_header_tag, tagResult.value.count, showMore, manageClickListener);
            } else {
                item = tagResult.value.tags;
            }
            return item;
        }

        // header row plus the tag list, or nothing
        @Override
        public int getCount5() {
            // The && chain stops at the first failure, so the null check guards every later read.
            // For example, fresh non-empty tags viewed where isInSpace is false give 0, and so
            // does any state with complete set.
            return getTagState() != null && !getTagState().hasError && !getTagState().complete && getTagState().value != null && !getTagState().value.isEmpty() &&
                    (getTagState().fromCache || AuthorViewHolder.isInSpace(context)) ? 2 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return toLocalPosition(position) == 0 ? 1 : 15;
        }

        private LoadResult<BiliSpaceTag> getTagState() {
            // Unlike the shop section, space is read without a null check, so a data source must
            // be set before the section is counted.
            return space.getTags();
        }
    }

    /**
     * The item view is the TagsView itself, built in create. The tags field keeps the last bound
     * list so that a selected index can be turned back into a tag.
     */
    static class TagsViewHolder extends ViewHolderBase implements TagsView.OnTagSelectedListener {
        List<BiliSpaceTag.Tag> tags;
        TagsView tagsView;

        public TagsViewHolder(View v) {
            super(v);
            tagsView = (TagsView) v;
            tagsView.setMaxLines(2);
            // Tags wrap onto at most two lines, 10dp apart: at density 3.0 the spacing is 30
            // pixels, cast down to int.
            tagsView.setSpacing((int) (v.getResources().getDisplayMetrics().density * 10));
            tagsView.setOnTagSelectedListener(this);
            tagsView.setWeightDefault(0);
            tagsView.clearTagTextAppearance();
            tagsView.setTagSelectable(false);
        }


        @Override
        public void bindData(Object data) {
            // Null leaves the previous adapter in place. A new TagAdapter is built on every bind,
            // so no adapter is shared between holders.
            if (data != null) {
                // The data must be the tags list, which getItem2 returns for local position 1.
                tags = (List<BiliSpaceTag.Tag>) data;
                TagsView.TagsAdapter<BiliSpaceTag.Tag> adapter = new TagAdapter();
                adapter.setItems(tags);
                tagsView.setTagsAdapter(adapter);
            }
        }

        @Override
        public void onTagSelected(TagsView view, int position) {
            // The position indexes the list from the last bindData, which is the same list the
            // current adapter was built from.
            BiliSpaceTag.Tag tag = tags.get(position);
            Context ctx = itemView.getContext();
            TagRouter.openTag(ctx, tag.id, tag.name);
            SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("1", "10", "1", String.valueOf(tag.id)));
            if (ctx instanceof AuthorSpaceDataSource) {
                SpaceReportHelper.reportModuleClick(((AuthorSpaceDataSource) ctx).getMid(), SpaceReportHelper.SpaceModeEnum.TAG.type, String.valueOf(tag.id));
            }
        }

        public static TagsViewHolder create(ViewGroup parent) {
            Context ctx = parent.getContext();
            TagsView tags = new TagsView(ctx);
            // The view is built in code with no XML layout, so it gets RecyclerView layout params
            // here: full width and wrapped height.
            tags.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TagsViewHolder(tags);
        }
    }

    static class TagAdapter extends TagsView.TagsAdapter<BiliSpaceTag.Tag> {
        @Override
        public CharSequence toText(BiliSpaceTag.Tag item) {
            return item.name;
        }

        @Override
        public TextView createView(int position, ViewGroup parent) {
            // Each chip is built in code: 13sp text on one line that ends in an ellipsis,
            // centered, with a pink oval selector background and a text color list tied to the
            // selected state.
            TintTextView view = new TintTextView(parent.getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setTextColor(parent.getResources().getColorStateList(R.color.selector_tag_selected_white));
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setBackgroundResource(R.drawable.selector_tag_oval_pink);
            // The minimum width comes from CurvedBitmapDrawable.dipToPixels, given the medium text
            // size in pixels and 10.
            view.setMinimumWidth(CurvedBitmapDrawable.dipToPixels(parent.getContext(), parent.getResources().getDimensionPixelSize(R.dimen.text_size_medium), 10));
            view.setText(getTagText(position));
            return view;
        }
    }
}
