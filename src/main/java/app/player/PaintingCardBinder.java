/*
 * Binds a painting card's pictures into one of three views: a single GIF or image view, a
 * multi-picture grid, or a column of cropped slices for very tall images. bindData first
 * normalises zero real sizes, then setViewVisibility picks single or grid by picturesCount, and
 * the detail or feed path binds the matching view; the long-picture path overrides that visibility
 * itself. Bound views forward taps to the PictureClickListener with the tapped pictures and their
 * on-screen bounds. setCardId must be called before binding, because its value is passed to every
 * view bind. playGif coordinates autoplay with the shared GifAutoPlayer singleton.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.GifCardInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.helper.ImageSizeHelper;
import com.bilibili.bplus.followingcard.helper.PictureLayoutHelper;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.bplus.followingcard.widget.PaintingView;
import com.bilibili.bplus.followingcard.widget.SingleGifView;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaintingCardBinder extends FollowingCardBinder2<PaintingCard> {
    /**
     * Receives picture taps from all three view kinds; may be null, in which case taps only record
     * picture bounds.
     */
    private PictureClickListener pictureClickListener;
    /**
     * Dynamic id passed to every view bind; it stays 0 until setCardId is called, so callers set
     * it before binding.
     */
    private long cardId;

    public PaintingCardBinder(FollowingCardFragment cardContext, int type, PictureClickListener listener) {
        super(cardContext, type);
        this.pictureClickListener = listener;
    }

    @Override
    public int getLayoutId() {
        return FollowingCardR.layout.layout_following_card_painting;
    }

    @Override
    public void bindData(CardViewHolder holder, FollowingCard extra, PaintingCard card) {

        // Zeroes the fake width or height of any picture whose real one is 0, resetting values
        // such as the maxWidth square that bindSingleImage stores on the same picture object for
        // zero-size images.
        if (card.item != null && card.item.pictures != null && card.item.pictures.size() > 0) {
            for (PictureItem itemPicture : card.item.pictures) {
                if (itemPicture.getImgHeightReal() == 0) {
                    itemPicture.setImgHeightFake(0);
                }

                if (itemPicture.getImgWidthReal() == 0) {
                    itemPicture.setImgWidthFake(0);
                }
            }
        }


        // Resets visibility before choosing a path: the long-picture container is hidden and
        // single or grid is shown by picturesCount; bindLongPicture flips this again for tall
        // images.
        setViewVisibility(holder, card);
        // Detail cards get the richer layout with long pictures and two-column grids; feed cards
        // use the grid for several pictures or the GIF view for exactly one.
        if (isDetail(card)) {
            bindPictures(holder, card, extra);
        } else if (card.item != null && card.item.picturesCount > 1) {
            if (card.item.pictures != null && card.item.pictures.size() > 0) {
                bindPaintingList(extra, card, holder);
            }
        } else if (card.item != null && card.item.picturesCount == 1) {
            if (card.item.pictures != null && !card.item.pictures.isEmpty()) {
                PictureItem recentlyPicture = card.item.pictures.get(0);
                // The feed path binds the first picture at position 0; nothing is bound when
                // picturesCount is 0 or the list is empty.
                bindSingleGif(extra, recentlyPicture,
                        (SingleGifView) holder.findView(FollowingCardR.id.painting_single), holder, 0, false);
            }
        }
    }

    /**
     * Nothing is bound when the card, its item or its picture list is null
     * or empty.
     */
    private void bindPictures(CardViewHolder holder, PaintingCard card, FollowingCard extra) {
        if (card == null || card.item == null || card.item.pictures == null || card.item.pictures.isEmpty()) {
            return;
        }
        // A single picture is shown as slices only when isLongPicture holds; otherwise it is shown
        // as one image sized by bindSingleImage.
        if (card.item.picturesCount == 1) {
            if (isLongPicture(card.item.pictures.get(0))) {
                PictureItem picture = card.item.pictures.get(0);
                // Available width is the screen width minus 12dp of padding on each side.
                int maxWidth = (int) (DensityUtils2.getScreenWidth(context) - DensityUtils3.dpToPx(context, 12.0F) * 2.0F);
                // Narrower images keep their native size and scale 0; wider ones are scaled down
                // to maxWidth. Example: 2000x10000 with maxWidth 1000 gives height 10000/2000*1000
                // = 5000 and scalePercent 1000/2000*100 = 50.
                if (maxWidth > picture.getImgWidth()) {
                    bindLongPicture(extra, picture, holder, 0, picture.getImgWidth(), picture.getImgHeight());
                } else {
                    int height = (int) ((float) picture.getImgHeight() / (float) picture.getImgWidth() * maxWidth);
                    bindLongPicture(extra, picture, holder, (int) ((float) maxWidth / picture.getImgWidth() * 100.0F), maxWidth, height);
                }
            } else {
                bindSingleImage(extra, card.item.pictures.get(0),
                        (SingleGifView) holder.findView(FollowingCardR.id.painting_single));
            }
        } else {
            // Counts of 2 and 4 use two columns; any other count explicitly switches two-column
            // mode off, so a recycled grid does not keep the previous setting.
            if (card.item.picturesCount == 2 || card.item.picturesCount == 4) {
                //横向展示两张视图
                PaintingView painting_list = (PaintingView) holder.findView(FollowingCardR.id.painting_list);
                painting_list.setIsTwoColumns(true);
            } else {
                ((PaintingView) holder.findView(FollowingCardR.id.painting_list)).setIsTwoColumns(false);
            }
            bindPaintingList(extra, card, holder);
        }
    }

    /**
     * Tall means height at least four times width, with both sides positive; e.g. 500x2000
     * qualifies and 500x1999 does not. Null or zero-size pictures are never long.
     */
    public static boolean isLongPicture(PictureItem picture) {
        return picture != null && picture.getImgWidth() > 0 && picture.getImgHeight() > 0
                && picture.getImgHeight() >= picture.getImgWidth() * 4;
    }

    /**
     * scalePercent, width and height come from bindPictures and describe the image as requested
     * from the server; each slice view is then stretched to maxWidth.
     */
    private void bindLongPicture(FollowingCard card, final PictureItem picture, CardViewHolder holder, final int scalePercent, int width, int height) {

        // Hides the single and grid views that setViewVisibility may have shown.
        holder.setVisible(FollowingCardR.id.painting_single, false)
                .setVisible(FollowingCardR.id.painting_list, false)
                .setVisible(FollowingCardR.id.long_picture_container, true);

        int maxWidth = (int) (DensityUtils2.getScreenWidth(context) - DensityUtils3.dpToPx(context, 12.0F) * 2.0F);
        LinearLayout container = (LinearLayout) holder.findView(FollowingCardR.id.long_picture_container);
        // Clears slices left from a previous bind, since the holder may be recycled.
        container.removeAllViews();

        // the long picture is loaded as a column of cropped slices
        List<String> urls = new ArrayList<>();
        int s = 0;
        // Slice height is a quarter of the image, capped at four screen widths; e.g. height 5000
        // and maxWidth 1000 give step min(1250, 4000) = 1250. Each URL crops rows s to e at full
        // width.
        int step = Math.min(height / 4, maxWidth * 4);
        while (height >= s) {
            int e = Math.min(s + step, height);
            urls.add(PictureUrls.buildCompressedCropUrl(0, s, width, e - s, scalePercent, picture.imgSrc));
            // Without this break the loop would never end once s reaches height, because e then
            // equals s and s stops advancing.
            if (s == height) break;
            s = e;
        }
        if (!urls.isEmpty()) {
            for (String url : urls) {
                SimpleDraweeView imgView = new SimpleDraweeView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                // Reads each slice's crop width and height back from its URL (the third and fourth
                // numbers) and scales the view height to keep that aspect at maxWidth; e.g. a
                // 1000x1250 crop shown 900 wide gets height 1125.
                int[] size = parseImageSize(url);
                int w = size[2];
                int h = size[3];
                layoutParams.width = maxWidth;
                layoutParams.height = (int) (h * ((float) layoutParams.width / w));
                container.addView(imgView, layoutParams);
                imgView.setLayoutParams(layoutParams);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setImageURI(Uri.parse(url));
                imgView.setAdjustViewBounds(true);
            }
            // One listener on the container treats the whole column as a single picture at
            // position 0.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<PictureItem> pictures = new ArrayList<>();
                    pictures.add(picture);

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    if (pictures.size() >= 1) {
                        PictureItem image = pictures.get(0);
                        if (image == null) {
                            return;
                        }
                        // Records the container's size and screen position on the picture before
                        // handing it to the listener.
                        image.mViewWidth = v.getWidth();
                        image.mViewHeight = v.getHeight();
                        image.mScreenLocationX = location[0];
                        image.mScreenLocationY = location[1];
                    }
                    if (pictureClickListener != null) {
                        pictureClickListener.onPictureClick(0, card, pictures);
                    }

                }
            });

        }
    }

    /**
     * Returns the first four dash-separated integers found in url, or all zeros when none match or
     * a number overflows int; the slicing code uses indexes 2 and 3 as width and height.
     */
    public static int[] parseImageSize(String url) {
        int[] size = {0, 0, 0, 0};
        try {
            Pattern compile = Pattern.compile("(\\d+)-(\\d+)-(\\d+)-(\\d+)");
            Matcher matcher = compile.matcher(url);
            if (matcher.find()) {
                size[0] = Integer.parseInt(matcher.group(1));
                size[1] = Integer.parseInt(matcher.group(2));
                size[2] = Integer.parseInt(matcher.group(3));
                size[3] = Integer.parseInt(matcher.group(4));
            }
        } catch (Exception e) {
        }
        return size;
    }

    private boolean isDetail(PaintingCard card) {
        return card != null && card.isFollowingDetail();
    }

    private void setViewVisibility(CardViewHolder holder, PaintingCard card) {
        holder.setVisible(FollowingCardR.id.long_picture_container, false);
        // With no card or item both views are hidden, so a recycled row shows neither.
        if (card == null || card.item == null) {
            holder.setVisible(FollowingCardR.id.painting_single, false)
                    .setVisible(FollowingCardR.id.painting_list, false);
        } else if (card.item.picturesCount > 1) {
            holder.setVisible(FollowingCardR.id.painting_single, false)
                    .setVisible(FollowingCardR.id.painting_list, true);
        } else {
            holder.setVisible(FollowingCardR.id.painting_single, true)
                    .setVisible(FollowingCardR.id.painting_list, false);
        }
    }

    /**
     * Does nothing when the picture has no source URL. GIFs take their size from layoutPicture and
     * get a small thumbnail URL at that size; other images take their URL from buildPictureUrl.
     */
    private void bindSingleGif(final FollowingCard card, final PictureItem clone, SingleGifView singleGif,
                               CardViewHolder holder, final int position, boolean isDetail) {
        if (!TextUtils.isEmpty(clone.imgSrc)) {
            String url;
            if (FollowingTextUtils.isGif(clone.imgSrc)) {
                int[] size = PictureLayoutHelper.layoutPicture(context, clone, singleGif);
                url = PictureUrls.buildSmallThumbUrl(size[0], size[1], clone.imgSrc);
            } else {
                url = PictureLayoutHelper.buildPictureUrl(context, clone, singleGif);
            }
            // Stores the chosen URL on the picture before the view is bound with it.
            clone.setThumbUri(url);
            singleGif.setIdColorOverlay(FollowingCardR.color.card_background);
            // Pictures under 500 pixels on both sides are flagged small, e.g. 400x499 but not
            // 400x500.
            final boolean isSmallPic = clone.getImgWidth() < 500 && clone.getImgHeight() < 500;
            singleGif.bind(cardId, clone, isSmallPic, FollowingCardR.drawable.place_holder_corner_tv);
            singleGif.setCard(card);
            // Taps record the view's on-screen bounds on the picture and report the given position
            // with the card stored on the view at tap time.
            holder.setOnClick(singleGif.getId(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PictureLayoutHelper.fillPictureBounds(v, Arrays.asList(clone));
                    List<PictureItem> pictures = new ArrayList<>();
                    pictures.add(clone);
                    if (pictureClickListener != null && v instanceof SingleGifView) {
                        pictureClickListener.onPictureClick(position, singleGif.getCard(), pictures);
                    }
                }
            });


        }
    }

    /**
     * Sizes the view maxWidth wide and maxWidth*ratio tall, while the requested image is capped at
     * maxWidth wide; e.g. 2000x1000 with maxWidth 1000 gives ratio 0.5 and a 1000x500 request,
     * while 400x800 is requested at native size but shown at 1000x2000.
     */
    private void bindSingleImage(FollowingCard card, final PictureItem picture, SingleGifView imageView) {
        int maxWidth = (int) (DensityUtils2.getScreenWidth(context) - DensityUtils3.dpToPx(context, 12.0F) * 2.0F);
        int height;
        int width;
        float ratio;
        // Missing dimensions fall back to a square and store maxWidth as fake sizes on the
        // picture; bindData zeroes them again on the next bind if the real size is 0.
        if (picture.getImgWidth() == 0 || picture.getImgHeight() == 0) {
            ratio = 1.f;
            height = maxWidth;
            width = maxWidth;
            picture.setImgHeightFake(maxWidth);
            picture.setImgWidthFake(maxWidth);
        } else {
            ratio = (float) picture.getImgHeight() / (float) picture.getImgWidth();
            height = (int) (maxWidth * ratio);
            if (maxWidth < picture.getImgWidth()) {
                width = maxWidth;
            } else {
                width = picture.getImgWidth();
                height = picture.getImgHeight();
            }
        }
        int[] imageSize = ImageSizeHelper.calculateSize(width, height);
        picture.setThumbUri(PictureUrls.buildSizedUrl(imageSize[0], imageSize[1], picture.imgSrc));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(maxWidth, (int) (maxWidth * ratio));
        imageView.setLayoutParams(lp);
        imageView.setCard(card);
        imageView.bind(cardId, picture, false, FollowingCardR.drawable.place_holder_corner_tv);
        // Unlike bindSingleGif, this listener is set on the view directly and always reports
        // position 0.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureLayoutHelper.fillPictureBounds(imageView, Arrays.asList(picture));
                List<PictureItem> pictures = new ArrayList<>();
                pictures.add(picture);
                if (pictureClickListener != null && imageView instanceof SingleGifView) {
                    pictureClickListener.onPictureClick(0, imageView.getCard(), pictures);
                }
            }
        });
    }

    /**
     * Hands the whole picture list to the grid; the grid reports the tapped position, and bounds
     * are filled in for the pictures it passes back before forwarding them.
     */
    private void bindPaintingList(final FollowingCard extra,
                                  final PaintingCard card, CardViewHolder holder) {
        final PaintingView view = (PaintingView) holder.findView(FollowingCardR.id.painting_list);
        view.setPictures(cardId, card.item.pictures);
        view.setCard(extra);
        view.setPaintingListener((position, clickedView, pictures) -> {
            PictureLayoutHelper.fillPictureBounds(view, pictures);
            if (pictureClickListener != null) {
                pictureClickListener.onPictureClick(position, view.getCard(), pictures);
            }
        });
    }

    /**
     * Used for partial refreshes: picks the grid or single view by picturesCount and starts
     * autoplay only if that view is an ItemPlaylist.
     */
    void playGifIfNeeded(CardViewHolder holder, PaintingCard originalCard) {
        if (holder == null || originalCard == null) {
            return;
        }
        View view;
        if (originalCard.item != null && originalCard.item.picturesCount > 1) {
            view = holder.findView(FollowingCardR.id.painting_list);
        } else {
            view = holder.findView(FollowingCardR.id.painting_single);
        }

        if (view != null && view instanceof ItemPlaylist) {
            playGif((ItemPlaylist) view);
        }
    }

    /**
     * If the GIF the player last held is still fully visible, it keeps priority: an idle player
     * advances with playNext, a busy one is left alone, and in either case this view is not
     * started.
     */
    public static void playGif(ItemPlaylist view) {
        SingleGifView last = GifAutoPlayer.getInstance().getGifView();
        if (last != null) {
            boolean isFullyVisible = last.isFullyVisible();
            if (isFullyVisible) {
                if (!GifAutoPlayer.getInstance().isAnimating()) {
                    GifAutoPlayer.getInstance().playNext();
                    return;
                }
                if (GifAutoPlayer.getInstance().isAnimating()) {
                    return;
                }
            }
        }

        // Otherwise the first item of this view is made current: the playlist is replaced only
        // when its card id differs, and play starts unless that same item is already animating.
        GifCardInfo first = view.getItemAt(0);
        if (first != null) {
            if (!GifAutoPlayer.getInstance().isCurrentId(first.cardId)) {
                GifAutoPlayer.getInstance().setPlaylist(view);
            }
            if (!GifAutoPlayer.getInstance().isCurrentItem(first.cardId, first.layoutType)
                    || !GifAutoPlayer.getInstance().isAnimating()) {
                GifAutoPlayer.getInstance().play(first);
            }
        }

    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    /**
     * Receives the tapped position, the card bound to the tapped view, and the list of pictures,
     * whose bound fields are filled in before the call.
     */
    public interface PictureClickListener {
        void onPictureClick(int position, FollowingCard card, List<PictureItem> pictures);
    }
}
