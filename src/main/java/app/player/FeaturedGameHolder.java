/*
 * Fills one featured game card from a BiligameHomeContentElement. The constructor looks up every
 * child view once, and bind or bindContent then writes the element into them. bindContent picks
 * one of two layouts. When the game info counts as "source four", it shows the action button and
 * play count. Otherwise it shows the grade and the index. Every optional view gets its visibility
 * set on every path, so a recycled holder never keeps state from the item it showed before.
 */
package app.player;

import android.support.constraint.Barrier;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHomeContentElement;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.BiligameTag;
import com.bilibili.biligame.widget.GameActionButton;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

import java.util.List;

/**
 * The view holder behind a featured game card. Instances come only from create, because the
 * constructor is private.
 */
public class FeaturedGameHolder extends CallbackViewHolder implements Bindable {

    public TextView gameName;
    private TextView title;
    private TextView gameType;
    private TextView gameGrade;
    private StaticImageView coverImage;
    private TextView subtitle;
    private StaticImageView gameIcon;
    public GameActionButton actionButton;
    public TextView tag1, tag2, tag3;
    private TextView recommendDesc;
    private TextView gameIndex;
    private TextView playNumLabel;
    private TextView playNum;

    @Override
    public void bind(Object data) {
        // Casts without a check, so any data other than a BiligameHomeContentElement throws
        // ClassCastException here.
        bindContent((BiligameHomeContentElement) data);
    }

    public static FeaturedGameHolder create(
        LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        // attachToRoot is false, so the parent RecyclerView attaches the view itself; the inflater
        // uses parent only for layout params.
        View root = inflater.inflate(AppResources6.LayoutIds.biligame_item_featured_game_card,
            parent, false);
        return new FeaturedGameHolder(root, callback);
    }


    private FeaturedGameHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        gameName = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_game_name);
        title = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_title);
        gameType = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_game_type);
        gameGrade = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_game_grade);
        coverImage = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_cover);
        subtitle = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_test_title);
        gameIcon = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_game_icon);
        actionButton = (GameActionButton) itemView.findViewById(AppResources6.IdRes2.btn_game_action);
        recommendDesc = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_recommend_desc);
        tag1 = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_tag1);
        tag2 = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_tag2);
        tag3 = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_tag3);
        gameIndex = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_game_index);
        playNumLabel = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_play_num_text);
        playNum = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_play_num);
        // Setting the referenced ids in code makes the barrier follow the index view and the
        // play-count view, so constraints that use it track whichever of the two is present or
        // wider.
        Barrier barrier = (Barrier) itemView.findViewById(AppResources6.IdRes2.barrier);
        barrier.setReferencedIds(new int[]{AppResources6.IdRes2.tv_game_index,AppResources6.IdRes2.tv_play_num});
    }

    public void bindContent(BiligameHomeContentElement item) {
        // The rounding params are edited in place and then set back, so the hierarchy applies the
        // new corner radii; if the cover has no rounding params, the corners are left alone.
        final GenericDraweeHierarchy hierarchy = coverImage.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        // setCornersRadii takes topLeft, topRight, bottomRight, bottomLeft. With no description,
        // the top-left and top-right corners get the 6dp radius. With a description shown, all
        // four corners become square.
        if (TextUtils.isEmpty(item.recommendDesc)) {
            recommendDesc.setVisibility(View.GONE);
            if (roundingParams != null) {
                float radius = itemView.getContext().getResources().getDimension(AppResources6.DimenIds.biligame_dip_6);
                roundingParams.setCornersRadii(radius, radius, 0,0);
                hierarchy.setRoundingParams(roundingParams);
            }
        } else {
            recommendDesc.setVisibility(View.VISIBLE);
            recommendDesc.setText(item.recommendDesc);
            if (roundingParams != null) {
                roundingParams.setCornersRadii(0,0,0,0);
                hierarchy.setRoundingParams(roundingParams);
            }
        }
        // For gameBaseId 49 the base name comes from a string resource instead of item.gameName;
        // in both cases it is joined with expandedName.
        if(item.gameBaseId==49){
            gameName.setText(GameStatusUtils.joinNonEmpty(gameName.getContext().getString(AppResources6.StringIds.biligame_fgo_name), item.expandedName));
        }else {
            gameName.setText(GameStatusUtils.joinNonEmpty(item.gameName, item.expandedName));
        }
        title.setText(item.title);
        if(TextUtils.isEmpty(item.gameType)){
            gameType.setVisibility(View.GONE);
        }else {
            gameType.setVisibility(View.VISIBLE);
            gameType.setText(item.gameType);
        }
        GameImageLoader.loadImage(item.image, coverImage);
        GameImageLoader.loadImage(item.icon, gameIcon);
        // The choice of branch depends on gameInfo (through isFromSourceFour), not on
        // item.gameStatus, which only the other branch checks.
        BiligameMainGame gameInfo = item.getGameInfo();
        String subtitleText = item.subtitle;
        if(GameStatusUtils.isFromSourceFour(gameInfo)){
            actionButton.setVisibility(View.VISIBLE);
            // Passes null as the download info, unlike RecommendGameItemHolder, which always
            // supplies a non-null DownloadInfo.
            actionButton.bind(gameInfo,null);
            playNumLabel.setVisibility(View.VISIBLE);
            // With fewer than 100 plays, only the label shows, holding its default text. For
            // example, 99 shows just the default label, while 100 shows the short formatted count
            // followed by the played label.
            if(gameInfo.playedNum < 100){
                playNum.setVisibility(View.GONE);
                playNumLabel.setText(itemView.getContext().getString(AppResources6.StringIds.biligame_small_game_play_num_default));
            }else{
                playNum.setVisibility(View.VISIBLE);
                playNum.setText(GameStatusUtils.formatPlayCountShort(itemView.getContext(),gameInfo.playedNum));
                playNumLabel.setText(itemView.getContext().getString(AppResources6.StringIds.biligame_played_text));
            }
            // Grade and index belong only to the other branch, so they are hidden here. Otherwise
            // a recycled card would keep showing them.
            gameGrade.setVisibility(View.GONE);
            gameIndex.setVisibility(View.GONE);
        }else {
            actionButton.setVisibility(View.GONE);
            // The grade is shown only when hasEnoughRating accepts the pair of valid comment count
            // and grade; otherwise the view is hidden.
            if (GameStatusUtils.hasEnoughRating(item.validCommentCount, item.grade)) {
                gameGrade.setVisibility(View.VISIBLE);
                gameGrade.setText(String.valueOf(item.grade));
            } else {
                gameGrade.setVisibility(View.GONE);
            }
            // For statuses that isSourceThreeOrFour accepts, the subtitle is replaced by
            // testTitle. subtitleText is written to the view after both branches.
            if(GameStatusUtils.isSourceThreeOrFour(item.gameStatus)){
                subtitleText = item.testTitle;
            }
            gameIndex.setVisibility(View.VISIBLE);
            // The index line puts bIndex, formatted by formatDownloadCount, into the
            // biligame_index format string.
            gameIndex.setText(itemView.getContext().getString(AppResources6.StringIds.biligame_index,GameStatusUtils.formatDownloadCount(item.bIndex)));
            playNumLabel.setVisibility(View.GONE);
            playNum.setVisibility(View.GONE);
        }
        // The subtitle is hidden when empty, but its text is still set, so it never holds an older
        // item's text.
        subtitle.setVisibility(TextUtils.isEmpty(subtitleText)?View.GONE:View.VISIBLE);
        subtitle.setText(subtitleText);
        // At most three tags are shown. For example, five tags show the first three, and two tags
        // show tag1 and tag2 and hide tag3. A null or empty tag name becomes "".
        if(item.tags != null && item.tags.size() > 0){
            List<BiligameTag> tags = item.tags;
            if(tags.size() == 1){
                tag1.setText(TextUtils.isEmpty(tags.get(0).name)?"":tags.get(0).name);
                tag1.setVisibility(View.VISIBLE);
                tag2.setVisibility(View.GONE);
                tag3.setVisibility(View.GONE);
            }else if(tags.size() == 2){
                tag1.setText(TextUtils.isEmpty(tags.get(0).name)?"":tags.get(0).name);
                tag2.setText(TextUtils.isEmpty(tags.get(1).name)?"":tags.get(1).name);
                tag1.setVisibility(View.VISIBLE);
                tag2.setVisibility(View.VISIBLE);
                tag3.setVisibility(View.GONE);
            }else if(tags.size() >= 3) {
                tag1.setText(TextUtils.isEmpty(tags.get(0).name)?"":tags.get(0).name);
                tag2.setText(TextUtils.isEmpty(tags.get(1).name)?"":tags.get(1).name);
                tag3.setText(TextUtils.isEmpty(tags.get(2).name)?"":tags.get(2).name);
                tag1.setVisibility(View.VISIBLE);
                tag2.setVisibility(View.VISIBLE);
                tag3.setVisibility(View.VISIBLE);
            }
        }else{
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
            tag3.setVisibility(View.GONE);
        }
        // Tagging the root view with the element lets code that holds only the view recover the
        // element it shows.
        itemView.setTag(item);

    }
}
