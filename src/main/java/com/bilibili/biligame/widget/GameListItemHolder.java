/*
 * Binds one game entry of a list row: icon, title, a tag line, and either a rating or a text line,
 * plus a GameActionButton. bind picks one display mode from the game's status checks in a fixed
 * order. Clicks on the icon or info area and the button's actions are forwarded to an optional
 * GameActionListener. Download clicks also go to GameDownloadManager. GameDividerDecoration draws
 * dividers under these rows when their adapter is a GroupedAdapter.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import app.player.AppResources6.ColorRes2;
import app.player.AppResources6.DimenIds;
import app.player.AppResources6.IdRes2;
import app.player.AppResources6.LayoutIds;
import app.player.AppResources6.StringIds;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.ListUtils;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

/**
 * Adapter callbacks enter through bindItem, which delegates via bindGame to bind; the bound game
 * is kept for later click handling.
 */
public class GameListItemHolder<T extends BiligameMainGame> extends BaseListAdapter.ItemViewHolder implements View.OnClickListener, GameActionButton.OnActionListener {

    private StaticImageView iconView;
    protected TextView titleView;
    private TextView tagView;
    private View ratingContainer;
    private RatingBar ratingBar;
    private TextView ratingText;
    private TextView bookNumView;

    public GameActionButton actionButton;

    private View infoContainer;


    private GameActionListener actionListener;

    /**
     * Stays null until the first bind, which onClick checks before reporting a detail click.
     */
    protected T game;

    /**
     * The item is cast to T without a check, so an item of the wrong type fails with
     * ClassCastException here or when its fields are read.
     */
    @Override
    public void bindItem(Object item) {
        //noinspection unchecked
        bindGame((T) item);
    }




    /**
     * The row is inflated without attaching it, as a RecyclerView holder requires. The rating bar
     * and its text are looked up inside ratingContainer, so the layout must nest them there.
     */
    public GameListItemHolder(ViewGroup parent, @LayoutRes int layoutId, ItemAdapter2 callback) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), callback);

        iconView = (StaticImageView) itemView.findViewById(IdRes2.iv_game_icon);
        titleView = (TextView) itemView.findViewById(IdRes2.tv_game_title);
        tagView = (TextView) itemView.findViewById(IdRes2.tv_game_tag);
        ratingContainer = itemView.findViewById(IdRes2.ll_game_rating);
        ratingBar = (RatingBar) ratingContainer.findViewById(IdRes2.rating_bar_game);
        ratingText = (TextView) ratingContainer.findViewById(IdRes2.tv_game_rating);
        bookNumView = (TextView) itemView.findViewById(IdRes2.tv_game_book_num);
        actionButton = (GameActionButton) itemView.findViewById(IdRes2.btn_game_action);
        infoContainer = itemView.findViewById(IdRes2.ll_game_info);

        // Icon and info clicks go to onClick; button actions come back through this holder's
        // OnActionListener methods.
        infoContainer.setOnClickListener(this);
        iconView.setOnClickListener(this);
        actionButton.setOnActionListener(this);
    }


    public GameListItemHolder(ViewGroup parent, ItemAdapter2 callback) {
        this(parent, LayoutIds.biligame_game_list_item, callback);
    }

    /**
     * The branches are tested in order and only the first match applies, so a game passing several
     * checks gets the earliest mode. Every branch sets the tag text and binds the action button.
     */
    public void bind(T game) {
        this.game = game;
        GameImageLoader.loadImage(game.icon, iconView);
        titleView.setText(GameStatusUtils.getDisplayTitle(game));
        // The tag shows "tagName / play count", or only the play count when tagName is empty; the
        // rating is hidden and the summary is shown instead.
        if (GameStatusUtils.isSourceFour(game.source)) {
            if (!TextUtils.isEmpty(game.tagName)) {
                tagView.setText(String.format("%s / %s", game.tagName, GameStatusUtils.formatPlayCount(itemView.getContext(), game.playedNum)));
            } else {
                tagView.setText(GameStatusUtils.formatPlayCount(itemView.getContext(), game.playedNum));
            }
            ratingContainer.setVisibility(View.GONE);
            bookNumView.setVisibility(View.VISIBLE);
            bookNumView.setText(game.summary);
            actionButton.bind(game, null);
        } else if (GameStatusUtils.isSourceTwo(game)) {
            // H5
            if (!TextUtils.isEmpty(game.tagName)) {
                // The H5 label is resolved to a string here because it is joined with the tag
                // name; alone it is set directly by resource id.
                tagView.setText(String.format("%s / %s", game.tagName, tagView.getResources().getString(StringIds.biligame_h5_game)));
            } else {
                tagView.setText(StringIds.biligame_h5_game);
            }
            bindRating(game);
            actionButton.bind(game, null);
        } else if (GameStatusUtils.isActiveStatus(game)) {
            ratingContainer.setVisibility(View.GONE);
            bookNumView.setVisibility(View.VISIBLE);
            tagView.setText(game.tagName);
            // With bookNum 120 the line reads "120" in blue followed by the appended string, since
            // the span covers only the number's characters.
            if (game.bookNum > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(String.valueOf(game.bookNum));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(bookNumView.getContext(), ColorRes2.biligame_blue_23AD)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(bookNumView.getResources().getString(StringIds.biligame_book_man));
                bookNumView.setText(builder);
            } else {
                bookNumView.setText(StringIds.biligame_book_nobody);
            }
            actionButton.bind(game, null);

        } else if (GameStatusUtils.isNotStartedStatus(game)) {
            // With a package size and a tag the line is "tagName / size"; with only a size it is
            // the size alone; otherwise it is just tagName.
            if (game.androidPkgSize > 0 && !TextUtils.isEmpty(game.tagName)) {
                tagView.setText(String.format("%s / %s", game.tagName, ListUtils.getInstance().formatSize(game.androidPkgSize)));
            } else if (game.androidPkgSize > 0) {
                tagView.setText(ListUtils.getInstance().formatSize(game.androidPkgSize));
            } else {
                tagView.setText(game.tagName);
            }
            // A zero androidGameStatus shows the rating; any other value shows testTitle in its
            // place.
            if (game.androidGameStatus == 0) {
                bindRating(game);
            } else {
                ratingContainer.setVisibility(View.GONE);
                bookNumView.setVisibility(View.VISIBLE);
                bookNumView.setText(game.testTitle);
            }
            // This is the only branch that passes download state to the button; the rest pass
            // null.
            actionButton.bind(game, getDownloadInfo(game.androidPkgName));
        } else if (GameStatusUtils.isSpecialSourceStatus(game)) {
            tagView.setText(game.tagName);
            // INVISIBLE, unlike GONE, keeps the rating area's space in the row even though nothing
            // is shown.
            ratingContainer.setVisibility(View.INVISIBLE);
            bookNumView.setVisibility(View.GONE);
            actionButton.bind(game, null);
        } else {
            tagView.setText(game.tagName);
            bindRating(game);
            actionButton.bind(game, null);
        }
        itemView.setTag(game);
    }

    /**
     * Shows either the rating or the low-score text, never both, by switching the visibility of
     * ratingContainer and bookNumView together.
     */
    private void bindRating(T game) {
        if (GameStatusUtils.hasEnoughComments(game)) {
            ratingContainer.setVisibility(View.VISIBLE);
            bookNumView.setVisibility(View.GONE);
            // The grade is halved for the bar but shown unchanged as text, so a grade of 9 gives
            // 4.5 on the bar and "9" beside it.
            ratingBar.setRating(game.grade / 2.0f);
            ratingText.setText(String.valueOf(game.grade));
        } else {
            ratingContainer.setVisibility(View.GONE);
            bookNumView.setVisibility(View.VISIBLE);
            bookNumView.setText(StringIds.biligame_low_score);
        }
    }

    /**
     * Never returns null: when the download manager has no record for the package, a new
     * DownloadInfo with status 1 is returned.
     */
    protected DownloadInfo getDownloadInfo(String pkgName) {
        DownloadInfo info = GameDownloadManager.getInstance(actionButton.getContext()).getDownloadInfo(pkgName);
        if (info == null) {
            info = new DownloadInfo();
            info.status = 1;
        }
        return info;
    }

    @Override
    public void onPayClick(BiligameHotGame game) {
        if (actionListener != null) {
            actionListener.onPayClick(game);
        }
    }

    /**
     * The download manager is called only when a listener is set, so without one a download click
     * does nothing.
     */
    @Override
    public void onDownloadClick(BiligameHotGame game, DownloadInfo info) {
        if (actionListener != null) {
            actionListener.onDownloadClick(game, info);
            GameDownloadManager.getInstance(actionButton.getContext())
                    .handleClickDownload(itemView.getContext(), game);
        }
    }

    @Override
    public void onBookClick(BiligameHotGame game) {
        if (actionListener != null) {
            actionListener.onBookClick(game);
        }
    }

    @Override
    public void onDetailClick(BiligameHotGame game) {
        if (actionListener != null) {
            actionListener.onDetailClick(game);
        }
    }


    public void setActionListener(GameActionListener actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * Returns early whenever ListUtils.allowCall() is false; otherwise an icon or info click
     * reports onDetailClick with the bound game.
     */
    @Override
    public void onClick(View v) {
        if (!ListUtils.allowCall()) {
            return;
        }
        int id = v.getId();
        if (id == IdRes2.iv_game_icon || id == IdRes2.ll_game_info) {
            if (actionListener != null && game != null) {
                actionListener.onDetailClick(game);
            }
        }
    }



    /**
     * Draws a horizontal line below each row of this holder type, except where the row's group
     * reports it as its endPosition or beyond.
     */
    public static class GameDividerDecoration extends RecyclerView.ItemDecoration {

        private Paint dividerPaint;

        public GameDividerDecoration(Context context) {
            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            dividerPaint.setColor(ContextCompat.getColor(context, ColorRes2.biligame_white_F5F5));
            // The divider height resource becomes the stroke width, which also sets how far below
            // a row the line is centred.
            dividerPaint.setStrokeWidth(context.getResources().getDimensionPixelOffset(DimenIds.biligame_list_divider_height));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            View child;
            RecyclerView.ViewHolder holder;
            ItemAdapter2 callback;
            int position;
            GroupedAdapter.GroupInfo info;
            int left;
            float top;
            for (int i = 0; i < childCount; i++) {
                child = parent.getChildAt(i);
                holder = parent.getChildViewHolder(child);
                // Rows of other holder types, and holders whose callback is not a GroupedAdapter,
                // get no divider.
                if (!(holder instanceof GameListItemHolder)) {
                    continue;
                }

                callback = ((GameListItemHolder) holder).getCallback();
                if (!(callback instanceof GroupedAdapter)) {
                    continue;
                }
                position = holder.getAdapterPosition();
                info = ((GroupedAdapter) callback).getGroupAt(holder.getAdapterPosition());
                if (info != null && position < info.endPosition) {
                    left = ((GameListItemHolder) holder).infoContainer.getLeft();
                    // Centring the stroke half its width below the bottom puts the whole line
                    // under the row: a 2px stroke at bottom 100 is drawn at y 101, covering 100 to
                    // 102.
                    top = child.getBottom() + dividerPaint.getStrokeWidth() / 2.0f;
                    // The line starts at the info area's left offset, so it does not run under the
                    // icon, and extends the row's width from there.
                    c.drawLine(left, top, left + child.getWidth(), top, dividerPaint);
                }
            }
        }

    }

    /**
     * Called by bindItem; subclasses can override it to bind extra fields around the shared bind.
     */
    public void bindGame(T game) {
        bind(game);
    }


    /**
     * Gives empty defaults for pay, download and book clicks, so subclasses need only implement
     * onDetailClick.
     */
    public static abstract class GameActionListener implements GameActionButton.OnActionListener {

        @Override
        public void onPayClick(BiligameHotGame game) {

        }

        @Override
        public void onDownloadClick(BiligameHotGame game, DownloadInfo info) {

        }

        @Override
        public void onBookClick(BiligameHotGame game) {

        }

    }

}
