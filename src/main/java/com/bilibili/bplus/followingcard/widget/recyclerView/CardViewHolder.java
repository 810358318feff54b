/*
 * Binds data to the views of one RecyclerView item, and each lookup by id goes through findView.
 * findView caches every view it finds in a sparse array. Most setters look up a view, do nothing
 * when it is absent, and return the holder so calls can be chained. setGameMsg inflates a ViewStub
 * on demand and sends taps on the message to the listener set through setClickListener. The card
 * shown by the item is read back from a tag on itemView.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ImageLoaderFacade;
import app.player.SparseArrayCompat;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.GoodLikeInfo;
import com.bilibili.bplus.followingcard.widget.AllDayImageView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.widget.GoodLikeTextView;

/**
 * Holder that caches child views by id and offers chainable setters which skip views that are not
 * in the item layout.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    /**
     * Cache from view id to the view found under itemView, filled lazily by findView.
     */
    private SparseArrayCompat<View> views;

    public static CardViewHolder create(Context context, View root) {
        return new CardViewHolder(context, root);
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView can attach the root itself when it
     * lays out the item.
     */
    public static CardViewHolder create(Context context, ViewGroup parent, int layoutId) {
        View root = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return create(context, root);
    }

    public CardViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArrayCompat<>();
    }

    @NotNull
    @Override
    public String toString() {
        // Puts the item view type in front of the default holder description, which helps when
        // telling holders apart in logs.
        return "BplusViewHolder{"
                + "ItemViewType="
                + getItemViewType()
                + ","
                + super.toString()
                + "}";
    }

    /**
     * The cast is unchecked: if the view under this id is not the expected type, the caller's
     * assignment throws ClassCastException.
     */
    public <T extends View> T findView(@IdRes int id) {
        View view = views.get(id);
        // A miss falls back to findViewById. Only non-null results are stored, so an id with no
        // view is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }

    /**
     * 设置透明度 0 - 1f
     */
    public CardViewHolder setAlpha(int id, @FloatRange(from = 0.0f, to = 1.0f) float alpha) {
        View view = findView(id);
        if (view != null) {
            view.setAlpha(alpha);
        }
        return this;
    }

    /**
     * 设置文本
     */
    public CardViewHolder setText(int id, String text) {
        TextView v = findView(id);
        if (v != null) {
            v.setText(text);
        }
        return this;
    }

    /**
     * Shows gameMsg in a game-message block that is inflated from the ViewStub with this id on
     * first use, and hides the block when the text is null or empty.
     */
    public void setGameMsg(@IdRes int id, String gameMsg) {
        ViewStub viewStub = findView(id);
        // A ViewStub leaves its parent once inflated, so a null parent means the stub was already
        // inflated and it must not be inflated again.
        if (viewStub != null && viewStub.getParent() != null) {
            viewStub.inflate();
        }
        // After inflation the content is found by its own layout id, not by the stub id.
        View gameView = findView(FollowingCardR.FollowingId.layout_game_msg);
        if (gameView != null) {
            if (!TextUtils.isEmpty(gameMsg)) {
                gameView.setVisibility(View.VISIBLE);
                TextView mGameMessageView =
                        gameView.findViewById(FollowingCardR.FollowingId.txt_game_msg);
                mGameMessageView.setText(gameMsg);
                mGameMessageView.setOnClickListener(v -> {
                    // The listener is read when the tap happens, so setClickListener may be called
                    // before or after this method.
                    if(clickListener != null){
                        clickListener.onGameMessageClick();
                    }
                });
            } else {
                gameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置点赞信息, 为空时隐藏
     *
     * @param id   id
     * @param text 点赞信息
     */
    public CardViewHolder setGoodLike(int id, @Nullable GoodLikeInfo text) {
        GoodLikeTextView v = findView(id);
        if (v != null) {
            // A null info hides the view with GONE, so it also gives up its layout space.
            if (text == null) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                v.setTextContent(text);
            }
        }
        return this;
    }

    /**
     * 设置文本, 如果文本为空, 则隐藏
     */
    public CardViewHolder setTextOrHide(int id, String text) {
        TextView v = findView(id);
        if (v == null) {
            return this;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the view.
        if (TextUtils.isEmpty(text)) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setText(text);
        }
        return this;
    }

    /**
     * 设置文本
     */
    public CardViewHolder setSpannableText(int id, SpannableString text) {
        TextView v = findView(id);
        if (v != null) {
            v.setText(text);
        }
        return this;
    }

    public CardViewHolder setTextColor(int id, int color) {
        TextView v = findView(id);
        if (v != null) {
            v.setTextColor(color);
        }
        return this;
    }

    public CardViewHolder setTextColorRes(int id, @ColorRes int colorId) {
        // The view under this id must be a TintTextView, because the color is applied by resource
        // id through setTextColorById.
        TintTextView v = findView(id);
        if (v != null) {
            v.setTextColorById(colorId);
        }
        return this;
    }

    /**
     * @param imageView     ImageView
     * @param drawableResId 错误时显示图片
     */
    public CardViewHolder clearImage(@Nullable ImageView imageView, @DrawableRes int drawableResId) {
        if (imageView == null) {
            BLog.e("ImageView null");
            return this;
        }
        // 清除imageView
        ImageLoader.getInstance().setErrorPlaceholder(drawableResId, imageView);
        ImageLoader.getInstance().loadImage(null, imageView);
        return this;
    }

    /**
     * 设置ImageResource
     */
    public CardViewHolder setImageResource(int id, int resId) {
        ImageView iv = findView(id);
        if (iv != null) {
            iv.setImageResource(resId);
        }

        return this;
    }

    /**
     * 加载图片, 默认自动加载
     */
    public CardViewHolder setAllDayImage(@IdRes int resId, @Nullable String url, @DrawableRes int errorImage) {
        // Same as the four-argument form with autoLoad true.
        return setAllDayImage(resId, url, errorImage, true);
    }

    public CardViewHolder setAllDayImage(@IdRes int resId, @Nullable String url, @DrawableRes int errorImage, boolean autoLoad) {
        // The view under resId must be an AllDayImageView. When no view is found, the call only
        // logs an error.
        AllDayImageView allDayImageView = findView(resId);
        if (allDayImageView == null) {
            BLog.e("jdoe", "view is either found nor is AllDayImageView");
        } else {
            if (TextUtils.isEmpty(url)) {
                //清除imageView
                clearImage(allDayImageView, errorImage);
            }
            // For an empty url this still runs after clearImage, passing the same empty url and
            // errorImage.
            allDayImageView.loadImage(url, errorImage, autoLoad);
        }

        return this;
    }

    /**
     * Listener for taps on the text set by setGameMsg. It stays null until setClickListener is
     * called, and taps are then ignored.
     */
    private GameMessageClickListener clickListener;
    public void setClickListener(GameMessageClickListener listener){
        clickListener = listener;
    }

    public interface GameMessageClickListener {
        void onGameMessageClick();
    }

    /**
     * @param id         ImageView ID
     * @param uri        图片地址
     * @param errorImage 错误时显示图片
     */
    public CardViewHolder setImageUri(int id, Uri uri, @DrawableRes int errorImage) {
        ImageView imageView = findView(id);
        if (imageView != null) {
            // Loading and error display are left to ImageLoaderFacade.
            ImageLoaderFacade.display(context, imageView, uri, errorImage);
        }
        return this;
    }

    /**
     * @param id         ImageView ID
     * @param url        图片地址
     * @param errorImage 错误时显示图片
     */
    public CardViewHolder setImageUrl(int id, @Nullable String url, @DrawableRes int errorImage) {
        CardViewHolder holder;
        // A null or empty url resets the view through clearImage and does not parse a Uri.
        if (TextUtils.isEmpty(url)) {
            //清除imageView
            holder = clearImage(findView(id), errorImage);
        } else {
            ImageView iv = findView(id);
            ImageLoaderFacade.display(context, iv, Uri.parse(url), errorImage);
            holder = this;
        }

        return holder;
    }

    public CardViewHolder setImageDrawable(int id, Drawable drawable) {
        ImageView imageView = findView(id);
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
        return this;
    }

    public CardViewHolder setBackgroundRes(int id, int resId) {
        View view = findView(id);
        if (view != null) {
            view.setBackgroundResource(resId);
        }

        return this;
    }

    /**
     * 设置控件 是否显示
     *
     * @param id      ResId
     * @param visible 是否显示
     */
    public CardViewHolder setVisible(int id, boolean visible) {
        View view = findView(id);
        if (view != null) {
            // false gives GONE, not INVISIBLE. Use setVisibility2 to keep the layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 设置View.setVisibility
     *
     * @param id         ResId
     * @param visibility visibility
     */
    public CardViewHolder setVisibility2(int id, int visibility) {
        // Takes a raw visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
        if (findView(id) != null) {
            findView(id).setVisibility(visibility);
        }
        return this;
    }

    /**
     * 设置控件是否选中
     *
     * @param id       ResId
     * @param selected 是否选中
     */
    public CardViewHolder setSelected(int id, boolean selected) {
        View view = findView(id);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    /**
     * 设置tag
     *
     * @param id     ResId
     * @param key    tagKey
     * @param object tagValue
     */
    public CardViewHolder setTag(int id, int key, Object object) {
        View view = findView(id);
        if (view != null) {
            // On Android the key of a keyed tag must be a resource id, or View.setTag throws
            // IllegalArgumentException.
            view.setTag(key, object);
        }
        return this;
    }

    public CardViewHolder setOnClick(int id, final View.OnClickListener listener) {
        if (findView(id) != null) {
            findView(id).setOnClickListener(listener);
        }

        return this;
    }

    public CardViewHolder setOnClicks(final View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            if (findView(id) == null) {
                break;
            }
            findView(id).setOnClickListener(listener);
        }

        return this;
    }

    /**
     * 返回 itemView 上保存的卡片数据, 没有时返回 null
     */
    @Nullable
    public FollowingCard getFollowingCard() {
        // Any tag under viewholder_data that is not a FollowingCard, including a missing tag,
        // gives null.
        final Object object = itemView.getTag(FollowingCardR.FollowingId.viewholder_data);
        return object instanceof FollowingCard ? (FollowingCard)object : null;
    }

    public CardViewHolder setOnLongClick(int id, final View.OnLongClickListener listener) {
        if (findView(id) != null) {
            findView(id).setOnLongClickListener(listener);
        }
        return this;
    }

    public void setSpanItemClickListener(@IdRes int id, GoodLikeTextView.SpanItemClickListener spanItemClickListener) {
        // The view must be a GoodLikeTextView. The listener gets taps on that view's spans.
        GoodLikeTextView v = findView(id);
        if (v != null) {
            v.setSpanItemClickListener(spanItemClickListener);
        }
    }
}
