/*
 * Shows hot comments as a horizontally scrolling section. The override of setupViews sets the
 * section title, adds spacing between items and attaches a HotCommentAdapter that shares the outer
 * callback's listener. bindComments passes the list to that adapter. The adapter creates a
 * HotCommentItemHolder for each row, which renders the comment, the user and the game.
 */
package app.player;

import tv.danmaku.android.util.StringParseUtils;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHotComment;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class HotCommentHolder extends BaseSectionHolder {
    private HotCommentAdapter commentAdapter;

    @Override
    public void bind(Object data) {
        // An unchecked cast: a list with other element types fails only later, when an item holder
        // casts its element.
        bindComments((List<BiligameHotComment>) data);
    }

    public HotCommentHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                            @NonNull ItemAdapter2 callback) {
        super(inflater, parent, callback);
    }

    @Override
    protected void setupViews(@NonNull LayoutInflater inflater) {
        super.setupViews(inflater);
        groupTitle.setText(AppResources6.StringIds.biligame_discover_text_hot_comment);
        // The padding is read once and captured by the decoration, so getItemOffsets does no
        // resource lookup while scrolling.
        final int padding = itemView.getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only position 0 gets left padding, while every item gets right padding, so every
                // gap is 12dp. With three items, for example: 12 | A | 12 | B | 12 | C | 12.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = padding;
                }
                outRect.right = padding;
            }
        });
        commentAdapter = new HotCommentAdapter(inflater);
        commentAdapter.setListener(getCallback().listener);
        recyclerView.setAdapter(commentAdapter);
    }

    public void bindComments(List<BiligameHotComment> items) {
        commentAdapter.setItems(items);
    }

    public static class HotCommentItemHolder extends CallbackViewHolder implements Bindable {
        private TextView contentView;
        public StaticImageView userFaceView;
        public TextView userNameView;
        private TextView gameNameView;
        private StaticImageView gameIconView;
        private RatingBar ratingBar;
        private ImageView gradeView;

        @Override
        public void bind(Object data) {
            bindComment((BiligameHotComment) data);
        }

        private HotCommentItemHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            contentView = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_discover_hot_comment_content_tv);
            userFaceView = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.biligame_discover_hot_comment_user_iv);
            userNameView = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_discover_hot_comment_user_tv);
            gameNameView = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_discover_hot_comment_game_tv);
            gameIconView = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.biligame_discover_hot_comment_game_iv);
            ratingBar = (RatingBar) itemView.findViewById(AppResources6.IdRes2.biligame_discover_game_rating);
            gradeView = (ImageView) itemView.findViewById(AppResources6.IdRes2.biligame_discover_hot_comment_user_grade);
        }

        private static HotCommentItemHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2
            callback) {
            View itemView = inflater.inflate(AppResources6.LayoutIds.biligame_item_discover_hot_comment, parent, false);
            return new HotCommentItemHolder(itemView, callback);
        }

        public void bindComment(BiligameHotComment item) {
            // Html.fromHtml parses markup in the content, and toString keeps only the plain text,
            // dropping any styling spans.
            contentView.setText(Html.fromHtml(item.content).toString());
            GameImageLoader.loadImage(item.userFace, userFaceView);
            userNameView.setText(item.userName);
            GameImageLoader.loadImage(item.gameIcon, gameIconView);
            gameNameView.setText(GameStatusUtils.joinNonEmpty(item.name,item.expandedName));
            // The bar is set to half of item.grade; for example, a grade of 8 sets 4.
            ratingBar.setRating(item.grade / 2);
            // The level icon appears only when userLevel is non-empty. The string is parsed to an
            // int and mapped to a drawable by LevelIconResolver.
            if (TextUtils.isEmpty(item.userLevel)) {
                gradeView.setVisibility(View.GONE);
            } else {
                gradeView.setVisibility(View.VISIBLE);
                gradeView.setImageResource(LevelIconResolver.instance.getLevelIcon(StringParseUtils
                    .parseInt(item.userLevel)));
            }
            // The face and name views are tagged too, so clicks on them can reach the comment
            // without going through the root view.
            itemView.setTag(item);
            userFaceView.setTag(item);
            userNameView.setTag(item);
        }
    }

    private static class HotCommentAdapter extends BaseItemAdapter<BiligameHotComment> {

        private HotCommentAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            // Uses the inflater field inherited from BaseItemAdapter, which was set from the
            // constructor argument.
            return HotCommentItemHolder.create(inflater, parent, this);
        }
    }
}
