/*
 * Shows one header row followed by one row per article in a column list, and keeps track of which
 * article is highlighted. setData stores the list, its author and its articles, and finds where
 * the selected article sits. getItemCount, getItemViewType and the two bind methods then build the
 * rows: position 0 is the header and position i is article i - 1. The shared selection state is
 * selectedArticleId, selectedHolder and selectedPosition. Article clicks move the highlight and
 * report the id through ColumnArticleListener; header clicks follow the author, open the author's
 * page or reverse the order with toggleOrder.
 */
package com.bilibili.column.ui.detail;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.ColumnRouter;
import app.player.ColumnImageLoader;
import app.player.ColumnResources;

import com.bilibili.column.api.response.Article;
import com.bilibili.column.api.response.Author;
import com.bilibili.column.api.response.ColumnArticleList;
import com.bilibili.column.helper.AspectRatioHelper;
import com.bilibili.column.helper.ColumnThemeHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.NumberFormatter;
import tv.danmaku.bili.ui.video.widgets.text.ExpandableTextView;
import com.bilibili.column.ui.widget.PendantAvatarLayout;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ScalableImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

public class ColumnArticleAdapter extends RecyclerView.Adapter {

    /**
     * Id of the highlighted article; it stays 0 until a constructor, a click or a bind sets it.
     * Binding compares each row's article id to it to choose pink or grey.
     */
    private long selectedArticleId = 0;
    private List<Article> articles;
    private Author author;
    /**
     * Holds the list metadata (summary, counts, order flag) that bindHeaderHolder reads;
     * getItemCount also counts rows from its author and articles fields.
     */
    public ColumnArticleList articleList;
    private Context context;

    /**
     * Adapter position of the selected article, which is its list index plus 1 because the header
     * takes position 0. updateSelectedPosition leaves it unchanged when no article matches.
     */
    public int selectedPosition = 0;
    private ColumnArticleListener listener;

    /**
     * The holder painted pink most recently. Holders are recycled, so it may now show another
     * article; resetHolder on it only repaints it grey.
     */
    private ArticleViewHolder selectedHolder;

    private static int VIEW_TYPE_HEADER = 0;
    private static int VIEW_TYPE_ARTICLE = 1;

    /**
     * One listener is shared by every article row; the row's tag, set in bindArticleHolder, gives
     * back its holder.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArticleViewHolder holder = (ArticleViewHolder) view.getTag();
            // The highlight moves only when another article is clicked, but the listener is told
            // on every click, including a click on the row already selected.
            if (selectedArticleId != holder.article.id) {
                resetHolder(selectedHolder);
                selectHolder(holder);
            }

            if (listener != null) {
                listener.onArticleSelected(selectedArticleId);
            }
        }
    };

    /**
     * One listener is shared by the follow button, the avatar and the order label; each view's tag
     * holds the header holder, and the clicked view's id picks the action.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ColumnHeaderViewHolder holder = (ColumnHeaderViewHolder) view.getTag();
            if (view.getId() == holder.followButton.getId()) {
                if (null != listener) {
                    listener.onFollowClicked();
                }
            } else if (view.getId() == holder.avatarView.getId()) {
                if (author != null) {
                    ColumnRouter.openAuthorContribute(view.getContext(), author.mid, author.name);
                }

            } else if (view.getId() == holder.orderTypeView.getId()) {
                // toggleOrder also notifies the listener and rebinds every row.
                toggleOrder();
            }
        }
    };

    public interface ColumnArticleListener {
        void onArticleSelected(long article);

        void onFollowClicked();

        void onOrderChanged(boolean order);
    }

    public ColumnArticleAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given id is only stored here; its position is found once setData supplies the articles.
     */
    public ColumnArticleAdapter(Context context, long articleId) {
        selectedArticleId = articleId;
        this.context = context;
    }

    public void setListener(ColumnArticleListener listener) {
        this.listener = listener;
    }

    /**
     * Linear scan for the selected id. Example: a match at list index 2 gives selectedPosition 3,
     * since the header comes first.
     */
    private void updateSelectedPosition() {
        if (articles != null && articles.size() > 0) {
            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).id == selectedArticleId) {
                    selectedPosition = i + 1;
                    break;
                }
            }
        }
    }

    /**
     * A null argument is ignored. The author returned by the list must not be null, because its
     * follow state is copied onto it here. No notify call is made, so the caller refreshes the
     * list after setting data.
     */
    public void setData(ColumnArticleList data) {
        if (data != null) {
            this.articleList = data;
            articles = data.getArticles();
            author = data.getAuthor();
            author.setAttention(data.isAttention());
            updateSelectedPosition();
        }
    }

    /**
     * Null-safe because selectedHolder is still null before anything has been selected.
     */
    private void resetHolder(ArticleViewHolder holder) {
        if (holder != null) {
            holder.iconView.setImageResource(ColumnResources.DrawableRes2.ic_round_grey);
            holder.titleView.setTextColor(context.getResources().getColor(
                    ColumnResources.ColorRes2.daynight_color_text_body_primary));
        }
    }

    /**
     * Besides painting the row, this makes the holder the current selection and recomputes
     * selectedPosition. At night the pink color is read straight from resources; by day it goes
     * through ThemeUtils.resolveColor.
     */
    private void selectHolder(ArticleViewHolder holder) {
        if (holder != null) {
            holder.iconView.setImageResource(ColumnResources.DrawableRes2.ic_tv_pink);
            if (ColumnThemeHelper.isNightTheme(context)) {
                holder.titleView.setTextColor(context.getResources().getColor(
                        ColumnResources.ColorRes2.pink));
            } else {
                int color = ThemeUtils.resolveColor(context, ColumnResources.ColorRes2.pink);
                holder.titleView.setTextColor(color);
            }
            selectedHolder = holder;
            // The id comes from the holder's article, so clicks and later binds compare against
            // the article now painted pink.
            selectedArticleId = selectedHolder.article.id;
            updateSelectedPosition();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only the two view types from getItemViewType are handled; any other value returns null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            holder = ColumnHeaderViewHolder.create(viewGroup);
        } else if (viewType == VIEW_TYPE_ARTICLE) {
            holder = ArticleViewHolder.create(viewGroup);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        if (v instanceof ColumnHeaderViewHolder) {
            bindHeaderHolder(i, (ColumnHeaderViewHolder) v);
        } else if (v instanceof ArticleViewHolder) {
            bindArticleHolder(i, (ArticleViewHolder) v);
        }
    }

    private void bindArticleHolder(int i, ArticleViewHolder holder) {
        // The tag lets the shared articleClickListener find this holder and its article.
        holder.itemView.setTag(holder);
        // Position 0 belongs to the header, so article i is read from index i - 1.
        if (i > 0 && i < getItemCount()) {
            Article article = articles.get(i - 1);
            // publishTime is multiplied by 1000 before formatting, so it is handed on as
            // milliseconds.
            drawTitleWithTime(holder.titleView, article.title, ColumnUtils.formatNumberWithUnit(article.publishTime * 1000L));
            holder.article = article;
            // A recycled holder that now shows the selected article becomes the new
            // selectedHolder; any other holder is painted grey.
            if (article.id == selectedArticleId) {
                selectHolder(holder);
            } else {
                resetHolder(holder);
            }
        }
        // The click listener is attached even when the position check above fails.
        holder.itemView.setOnClickListener(articleClickListener);
    }

    // Fits the title into at most two lines followed by the smaller grey time. A latin word that
    // does not fit on the first line is moved to the second one, and an overlong title ends in "...".
    private void drawTitleWithTime(TextView articleTitleView, String title, String time) {
        // Available width is the screen width minus the title's left and right margins; the
        // title's layout params must be RelativeLayout params for this cast to succeed.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) articleTitleView.getLayoutParams();
        int width = ColumnUtils.getScreenWidth(articleTitleView.getContext()) - lp.leftMargin - lp.rightMargin;
        // room of two lines
        int height = 2 * width;

        // Three spaces separate the time from the title. The time is drawn at 80% size in grey,
        // and its width is measured with the view's own paint so the title can leave room for it.
        String paddingTime = "   " + time;
        SpannableString display = new SpannableString(paddingTime);
        display.setSpan(new RelativeSizeSpan(0.8f), 0, paddingTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        display.setSpan(new ForegroundColorSpan(Color.GRAY), 0, paddingTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        float timeLen = Layout.getDesiredWidth(display, articleTitleView.getPaint());

        String curText = "";
        // stays 0 while no line break has been chosen
        int endOfFirstWord = 0;
        boolean truncated = false;
        // The title grows one character at a time. Each prefix is measured; a prefix is kept only
        // while it still leaves room for the time.
        for (int i = 0; i < title.length(); i++) {
            String nextText = title.substring(0, i + 1);
            float curLen = Layout.getDesiredWidth(nextText, articleTitleView.getPaint());
            // The word check runs only until a break point is found, and only while the prefix
            // still fits on the first line and the current character is a latin letter.
            if (endOfFirstWord == 0 && curLen < width && isLetter(title.charAt(i))) {
                // Grows wordLength while the characters it checks are letters. When the room left
                // on the first line (width - curLen) is smaller than the word from i plus 20
                // pixels, x becomes the break point.
                int wordLength = 1;
                for (int x = i; x < title.length() && isLetter(title.charAt(x)); x++) {
                    if (x + wordLength < title.length()) {
                        if (!isLetter(title.charAt(x + wordLength))) {
                            break;
                        }
                        wordLength++;
                        if ((i + wordLength) < title.length()) {
                            String nextWorld = title.substring(i, i + wordLength);
                            float nextWorldLen = Layout.getDesiredWidth(nextWorld, articleTitleView.getPaint());
                            if ((width - curLen) < nextWorldLen + 20) {
                                endOfFirstWord = x;
                                break;
                            }
                        }
                    }
                }
            }

            // The prefix stops growing once the two-line room left is under timeLen + 50 pixels.
            // Example: width 500 gives height 1000; with timeLen 100 the loop stops at the first
            // prefix wider than 850, and that prefix is not kept.
            if ((height - curLen) < timeLen + 50) {
                truncated = true;
                break;
            }
            curText = nextText;
        }

        // Puts a newline after endOfFirstWord + 2 characters, but only when that point falls
        // inside the kept text. Example: endOfFirstWord 10 splits the text after its first 12
        // characters.
        if (endOfFirstWord != 0 && (endOfFirstWord + 2 < curText.length())) {
            curText = curText.substring(0, endOfFirstWord + 2) + "\n" + curText.substring(endOfFirstWord + 2);
        }

        // One more character is removed to make room for the ellipsis.
        if (truncated) {
            curText = curText.substring(0, curText.length() - 1);
            curText += "...";
        }

        // The title, possibly split and shortened, comes first, followed by the styled time span.
        final SpannableStringBuilder spannable = new SpannableStringBuilder(curText);
        spannable.append(display);
        articleTitleView.setText(spannable);
    }

    /**
     * Only ASCII letters count, so any other characters never start the first-line word check.
     */
    private boolean isLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    private void bindHeaderHolder(int i, ColumnHeaderViewHolder holder) {
        // Nothing in the header is bound until setData has supplied an author.
        if (author != null) {
            // The tags let headerClickListener find this holder from whichever view was clicked.
            holder.followButton.setTag(holder);
            holder.avatarView.setTag(holder);
            holder.orderTypeView.setTag(holder);
            Author author = this.author;
            // The summary, cover, counts and update time are bound only when list metadata is
            // present.
            if (this.articleList != null && this.articleList.list != null) {
                // An empty summary is replaced by a placeholder string.
                if (StringUtils.isEmpty(this.articleList.list.summary)) {
                    holder.descriptionView.setOriginText(new ExpandableTextView.OriginText(context.getString(ColumnResources.StringRes2.column_article_list_summary_empty)));
                } else {
                    holder.descriptionView.setOriginText(new ExpandableTextView.OriginText(this.articleList.list.summary));
                }
                holder.coverView.setImageURI(this.articleList.list.imageUrl);
                holder.countView.setText(context.getString(
                        ColumnResources.StringRes2.column_article_list_index_count, this.articleList.list.articlesCount));
                // A publishTime of 0 shows the not-updated text; any other value is multiplied by
                // 1000 and formatted into the update label.
                if (this.articleList.list.publishTime == 0L) {
                    holder.updateTimeView.setText(context.getString(ColumnResources.StringRes2.column_not_update));
                } else {
                    holder.updateTimeView.setText(context.getString(
                            ColumnResources.StringRes2.column_article_list_update,
                            ColumnUtils.formatNumberWithUnit(this.articleList.list.publishTime * 1000L)));
                }
                holder.wordCountView.setText(context.getString(
                        ColumnResources.StringRes2.column_article_list_words,
                        NumberFormatter.formatCountWithSeparator(this.articleList.list.words, "0")));
                holder.readCountView.setText(context.getString(
                        ColumnResources.StringRes2.column_article_list_read,
                        NumberFormatter.formatCountWithSeparator(this.articleList.list.read, "0")));
            }

            String upName = author.getName();
            // Names longer than 12 characters are cut to 12 and end in "..."; for example, a
            // 15-character name shows its first 12 characters plus "...". getName must not return
            // null here.
            if (upName.length() > 12) {
                upName = author.getName().substring(0, 12) + "...";
            }
            holder.nameView.setText(upName);
            holder.nameView.setTextColor(ColumnUtils.getVipOrHintColor(articleList.getAuthorVip()));
            holder.titleView.setText(getListName());

            // The avatar and verify badge are loaded only when the author has both an official
            // verify value and a pendant.
            if (author.getOfficialVerify() != null && this.author.pendant != null) {
                holder.avatarView.loadAvatars(this.author.face, this.author.pendant.image);
                holder.avatarView.setVerify(this.author.officialVerify, PendantAvatarLayout.VerifySize.SMALL);
            }

            // The name plate view may be missing from the layout, so both the view and the
            // author's plate are checked.
            if (holder.namePlateView != null && this.author.namePlate != null) {
                ColumnImageLoader.INSTANCE.loadImage(this.author.namePlate.image, holder.namePlateView);
            }

            // When the author's mid matches the signed-in account's mid, the follow button is
            // hidden.
            if (author.mid == BiliAccount.getInstance(context).getMid()) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                // Followed state: selected, grey background, no icon, and the followed text.
                if (author.isAttention()) {
                    holder.followButton.setSelected(true);
                    holder.followButton.setTextColor(context.getResources().getColor(ColumnResources.ColorRes2.column_pop_follow_txt_selected));
                    holder.followButton.setBackgroundResource(ColumnResources.DrawableRes2.selector_button_solid_gray_column);
                    holder.followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.followButton.setText(ColumnResources.StringRes2.column_article_list_attentioned);
                } else {
                    // Not followed: the background, the plus icon and the text all use one color,
                    // which is a fixed parsed color at night and the resolved primary theme color
                    // by day.
                    int color;
                    if (ColumnThemeHelper.isNightTheme(context)) {
                        color = Color.parseColor("#f8f8ff");

                        ColumnThemeHelper.tintDrawable(holder.followButton.getBackground(), color);
                        holder.followButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.tintDrawable(ColumnUtils.getDrawableCompat(ColumnResources.DrawableRes2.ic_column_plus_pink), color), null, null, null);
                        holder.followButton.setTextColor(color);
                    } else {
                        color = ThemeUtils.resolveColor(context, ColumnResources.ColorRes2.theme_color_primary);
                        ColumnThemeHelper.tintDrawable(holder.followButton.getBackground(), color);
                        holder.followButton.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.tintDrawable(ColumnUtils.getDrawableCompat(ColumnResources.DrawableRes2.ic_column_plus_pink), color), null, null, null);
                        holder.followButton.setTextColor(color);
                    }
                    holder.followButton.setSelected(false);
                    holder.followButton.setText(ColumnResources.StringRes2.column_article_list_attention);
                }
            }
            // A true order flag shows the descending label and false shows the ascending one;
            // toggleOrder flips this flag.
            String orderType = articleList.order ? context.getString(ColumnResources.StringRes2.column_article_list_order_type_desc) : context.getString(ColumnResources.StringRes2.column_article_list_order_type_asc);
            holder.orderTypeView.setText(orderType);

            // With zero articles the header fills the parent and shows the empty tip instead of
            // the count row; otherwise it wraps its content. When list metadata is missing, the
            // else branch runs. The existing layout params are changed in place.
            if (articleList.list != null && articleList.list.articlesCount == 0) {
                holder.countLayout.setVisibility(View.GONE);
                holder.emptyTipText.setVisibility(View.VISIBLE);
                holder.emptyTipImage.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                holder.countLayout.setVisibility(View.VISIBLE);
                holder.emptyTipText.setVisibility(View.GONE);
                holder.emptyTipImage.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // All three header views share headerClickListener, which tells them apart by view id.
            holder.orderTypeView.setOnClickListener(headerClickListener);
            holder.avatarView.setOnClickListener(headerClickListener);
            holder.followButton.setOnClickListener(headerClickListener);
        }
    }

    /**
     * The header counts only when articleList has an author; the total is 0 before setData.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (articleList != null && articleList.author != null) {
            count++;
        }

        if (articleList != null && articleList.articles != null) {
            count += articleList.articles.size();
        }

        return count;
    }

    /**
     * Does nothing for a null or empty list. It reverses the article list in place and recomputes
     * selectedPosition, then flips the order flag, tells the listener and rebinds every row so the
     * order label and the rows redraw. Example: with 5 articles and the selection at index 1
     * (position 2), the selection moves to index 3 (position 4).
     */
    public void toggleOrder() {
        if (articles != null && articles.size() > 0) {
            Collections.reverse(articles);
            updateSelectedPosition();
            articleList.order = !articleList.order;
            if (listener != null) {
                listener.onOrderChanged(articleList.order);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; every other position is an article row.
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ARTICLE;
    }

    /**
     * Returns null when the list or its metadata is missing; the header shows this as its title.
     */
    public String getListName() {
        if (articleList == null || articleList.list == null) {
            return null;
        }
        return articleList.list.name;
    }

    /**
     * Stores the new follow state and rebinds only position 0, the header, which redraws the
     * follow button. The header is rebound even when no author is set.
     */
    public void updateAttention(boolean isAttention) {
        if (author != null) {
            author.setAttention(isAttention);
        }
        notifyItemChanged(0);
    }

    /**
     * article is filled in by bindArticleHolder and read by articleClickListener to get the
     * clicked id.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        Article article;
        TextView titleView;
        ImageView iconView;

        ArticleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(ColumnResources.IdRes2.icon);
            titleView = (TextView) itemView.findViewById(ColumnResources.IdRes2.title);
        }

        public static ArticleViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(ColumnResources.LayoutRes2.bili_column_layout_article_item, parent, false);
            ArticleViewHolder viewHolder = new ArticleViewHolder(itemView);
            return viewHolder;
        }
    }

    static class ColumnHeaderViewHolder extends RecyclerView.ViewHolder {

        PendantAvatarLayout avatarView;
        TextView followButton;
        TextView titleView;
        TextView nameView;
        ScalableImageView namePlateView;
        SimpleDraweeView coverView;
        ExpandableTextView descriptionView;
        TextView countView;
        TextView orderTypeView;
        TextView readCountView;
        TextView wordCountView;
        TextView updateTimeView;
        View countLayout;
        TextView emptyTipText;
        ImageView emptyTipImage;

        ColumnHeaderViewHolder(View itemView) {
            super(itemView);
            avatarView = (PendantAvatarLayout) itemView.findViewById(ColumnResources.IdRes2.upper_avatar);
            followButton = (TextView) itemView.findViewById(ColumnResources.IdRes2.btn_follow);
            titleView = (TextView) itemView.findViewById(ColumnResources.IdRes2.al_title);
            nameView = (TextView) itemView.findViewById(ColumnResources.IdRes2.upper_name);
            namePlateView = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.name_plate);
            coverView = (SimpleDraweeView) itemView.findViewById(ColumnResources.IdRes2.cover);
            descriptionView = (ExpandableTextView) itemView.findViewById(ColumnResources.IdRes2.description);
            countView = (TextView) itemView.findViewById(ColumnResources.IdRes2.count_view);
            orderTypeView = (TextView) itemView.findViewById(ColumnResources.IdRes2.order_type);
            readCountView = (TextView) itemView.findViewById(ColumnResources.IdRes2.read_count);
            wordCountView = (TextView) itemView.findViewById(ColumnResources.IdRes2.word_count);
            updateTimeView = (TextView) itemView.findViewById(ColumnResources.IdRes2.update_time);
            emptyTipImage = (ImageView) itemView.findViewById(ColumnResources.IdRes2.empty_tip_img);
            emptyTipText = (TextView) itemView.findViewById(ColumnResources.IdRes2.empty_tip_txt);
            countLayout = itemView.findViewById(ColumnResources.IdRes2.count_layout);

            // The name plate's size starts from its layout height when that is positive, and from
            // 18dp otherwise. That value goes to AspectRatioHelper.computeAspectSize with 1, and
            // its two results become the thumb width and height.
            if (namePlateView != null) {
                int empty = ColumnUtils.dpToPx(itemView.getContext(), 18);
                ViewGroup.LayoutParams lp = namePlateView.getLayoutParams();
                if (lp != null && lp.height > 0) {
                    empty = lp.height;
                }
                int[] size = AspectRatioHelper.computeAspectSize(empty, 1);
                namePlateView.setThumbWidth(size[0]);
                namePlateView.setThumbHeight(size[1]);
            }

        }

        /**
         * The header layout is inflated against the parent without being attached; RecyclerView
         * adds it later.
         */
        public static ColumnHeaderViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(ColumnResources.LayoutRes2.bili_column_layout_upper_info, parent, false);
            ColumnHeaderViewHolder viewHolder = new ColumnHeaderViewHolder(itemView);
            return viewHolder;
        }
    }
}
