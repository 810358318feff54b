/*
 * Builds one ViewPager page per ticket. Each page shows either a generated QR code or a blurred
 * placeholder with a status stamp, chosen by the ticket's status code. Pages are built lazily in
 * instantiateItem and kept in viewCache, keyed by position, until destroyItem drops them, so the
 * cache holds only pages currently attached. The first and last pages carry swipe hints: the show
 * methods start the shared blink animation and the hide methods clear it, and all four act only on
 * a page already in the cache. The QR size is read once, in the constructor, from the placeholder
 * drawable.
 */
package com.mall.ui.ticket.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.QrCodeUtils2;
import app.player.R;
import app.player.UiUtils;

import com.mall.domain.ticket.TicketBean;

import java.util.HashMap;
import java.util.List;

public class MallTicketDetailAdapter extends PagerAdapter {

    /**
     * Backing list read directly on every call; its size gives the page count and decides which
     * position counts as the last page.
     */
    private List<TicketBean> tickets;
    private Context context;
    /**
     * One animation instance shared by both hint images, loaded once from the blink resource.
     */
    private AnimationSet blinkAnimation;
    /**
     * Page views keyed by position, filled in instantiateItem and emptied in destroyItem; the hint
     * methods look for pages only here.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();
    /**
     * 二维码的宽高
     */
    private int qrCodeWidth;
    private int qrCodeHeight;

    public MallTicketDetailAdapter(List<TicketBean> tickets, Context context) {
        this.tickets = tickets;
        this.context = context;
        // The cast assumes the blink resource has an animation set at its root; any other root
        // throws ClassCastException here.
        this.blinkAnimation = (AnimationSet) AnimationUtils.loadAnimation(this.context, R.anim.mall_common_blink);
        // Must run before any page is built, since createItemView passes these dimensions to the
        // QR generator.
        loadQrCodeSize();
    }

    /**
     * 获取二维码的标准大小
     */
    private void loadQrCodeSize() {
        // Size is taken from the blurred placeholder so a generated code covers the same pixel
        // area as the placeholder shown for other statuses; the cast needs a bitmap-backed
        // drawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) UiUtils.getDrawable(R.drawable.mall_ticket_blur_qrcode);
        Bitmap bitmap = bitmapDrawable.getBitmap();
        qrCodeHeight = bitmap.getHeight();
        qrCodeWidth = bitmap.getWidth();
    }

    /**
     * Inflates a fresh page for one ticket and fills it by status: 0 tries to draw a real QR code,
     * and 1 to 7 show the blurred placeholder with a stamp. A status outside those cases leaves
     * the page as inflated.
     */
    private View createItemView(int position) {
        TicketBean ticket = this.tickets.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.mall_ticket_detail_item, null);
        ImageView qrCode = view.findViewById(R.id.qrCodeIV);
        ImageView stampImage = view.findViewById(R.id.statusIV);
        TextView stampTitle = view.findViewById(R.id.stampTV);
        TextView stampTime = view.findViewById(R.id.stampTimeTV);
        TextView qrCodeCover = view.findViewById(R.id.qrCodeCoverTV);

        // The logo bitmap is fetched for every page, although only status 0 uses it.
        BitmapDrawable logoDrawable = (BitmapDrawable) UiUtils.getDrawable(R.drawable.mall_ticket_detail_qrcode_logo);
        Bitmap logoBmp = logoDrawable.getBitmap();

        switch (ticket.status) {
            // 二维码可见
            case 0:
                stampImage.setVisibility(View.GONE);
                stampTitle.setVisibility(View.GONE);
                stampTime.setVisibility(View.GONE);

                // The logo is a 30dp square converted to pixels, for example 90px on a 3x density
                // screen, and is drawn into the QR bitmap.
                int logoWidth = UiUtils.dp2px(context, 30.0F);
                int logoHeight = logoWidth;
                Bitmap qrcode = QrCodeUtils2.createQrCodeWithLogo(ticket.qrCode, qrCodeWidth, qrCodeHeight, logoBmp, logoWidth, logoHeight);
                // A null result falls back to a bordered box with the status text laid over it
                // instead of an image.
                if (qrcode != null) {
                    qrCode.setImageBitmap(qrcode);
                    qrCode.setBackgroundColor(UiUtils.getColor(R.color.transparent_white));
                    qrCodeCover.setVisibility(View.GONE);
                } else {
                    qrCode.setBackgroundResource(R.drawable.mall_ticket_detail_border);
                    qrCodeCover.setText(ticket.statusDesc);
                    qrCodeCover.setVisibility(View.VISIBLE);
                }
                break;
            // Status 1 shows the gray stamp with the ticket's status text and time over the
            // blurred placeholder; statuses 3 and 7 below are handled the same way.
            case 1:
                qrCode.setImageResource(R.drawable.mall_ticket_blur_qrcode);
                stampImage.setImageResource(R.drawable.mall_ticket_qrcode_stamp_gray);
                stampTitle.setText(ticket.statusDesc);
                stampTime.setText(ticket.statusTime);
                qrCode.setBackgroundColor(UiUtils.getColor(R.color.transparent_white));
                qrCodeCover.setVisibility(View.GONE);
                break;
            // Same as status 1, except that the time line shows a fixed string resource instead of
            // statusTime.
            case 2:
                qrCode.setImageResource(R.drawable.mall_ticket_blur_qrcode);
                stampImage.setImageResource(R.drawable.mall_ticket_qrcode_stamp_gray);
                stampTitle.setText(ticket.statusDesc);
                stampTime.setText(R.string.mall_ticket_screen_over);
                qrCode.setBackgroundColor(UiUtils.getColor(R.color.transparent_white));
                qrCodeCover.setVisibility(View.GONE);
                break;
            // The only status with the pink stamp and a pink title; its time line is hidden.
            case 4:
                qrCode.setImageResource(R.drawable.mall_ticket_blur_qrcode);
                stampImage.setImageResource(R.drawable.mall_ticket_qrcode_stamp_pink);
                stampTitle.setText(ticket.statusDesc);
                stampTitle.setTextColor(UiUtils.getColor(R.color.mall_pink_color_with_night_style));
                stampTime.setVisibility(View.GONE);
                qrCode.setBackgroundColor(UiUtils.getColor(R.color.transparent_white));
                qrCodeCover.setVisibility(View.GONE);
                break;
            // The time line is shown only when statusTime is non-empty, so null or "" hides it.
            case 5:
            case 6:
                qrCode.setImageResource(R.drawable.mall_ticket_blur_qrcode);
                stampImage.setImageResource(R.drawable.mall_ticket_qrcode_stamp_gray);
                stampTitle.setText(ticket.statusDesc);
                qrCode.setBackgroundColor(UiUtils.getColor(R.color.transparent_white));
                qrCodeCover.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(ticket.statusTime)) {
                    stampTime.setVisibility(View.VISIBLE);
                    stampTime.setText(ticket.statusTime);
                } else {
                    stampTime.setVisibility(View.GONE);
                }
                break;
            case 3:
            case 7:
                qrCode.setImageResource(R.drawable.mall_ticket_blur_qrcode);
                stampImage.setImageResource(R.drawable.mall_ticket_qrcode_stamp_gray);
                stampTitle.setText(ticket.statusDesc);
                stampTime.setText(ticket.statusTime);
                qrCode.setBackgroundColor(UiUtils.getColor(R.color.transparent_white));
                qrCodeCover.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    @Override
    public int getCount() {
        // The page count follows the list, so an empty list yields no pages.
        return this.tickets.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    /**
     * 创建指定位置的视图
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child;
        // Reuses the cached page for this position when present, so status rendering and QR
        // generation run once per position while the page stays cached.
        if (this.viewCache.containsKey(position)) {
            child = this.viewCache.get(position);
        } else {
            // 创建子类view，并且添加到缓存中
            child = this.createItemView(position);
            this.viewCache.put(position, child);
        }

        // Runs before the view is added, but the page is already in the cache, so the hint lookup
        // finds it.
        this.playHintAnimation(position);
        container.addView(child);
        return child;
    }

    /**
     * With 3 tickets, position 0 shows the right hint, position 2 the left hint and position 1
     * none. With a single ticket, position 0 takes the first branch, and showRightHint then does
     * nothing because it needs more than one ticket.
     */
    private void playHintAnimation(int position) {
        // 第一个播放 slide right 动画，最后一个播放slide left动画，其他的不播放

        if (position == 0) {
            this.showRightHint();
        } else if (position == this.tickets.size() - 1) {
            this.showLeftHint();
        }
    }

    /**
     * 销毁指定位置的视图
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page from both the container and the cache, so returning to this position
        // later rebuilds it and regenerates its QR code; a position not in the cache is ignored.
        if (this.viewCache.containsKey(position)) {
            View child = this.viewCache.get(position);
            container.removeView(child);
            this.viewCache.remove(position);
        }
    }

    /**
     * 显示左滑动画
     */
    public void showLeftHint() {
        // Needs at least two tickets and the last page already built; otherwise nothing happens,
        // so calling this before that page is instantiated has no effect.
        if (this.tickets.size() > 1) {
            int position = this.tickets.size() - 1;
            if (this.viewCache.containsKey(position)) {
                View itemView = this.viewCache.get(position);
                if (itemView != null) {
                    TextView slideLeftText = itemView.findViewById(R.id.slideLeftTV);
                    ImageView slideLeftImage = itemView.findViewById(R.id.slideLeftIV);
                    startHintAnimation(slideLeftImage, slideLeftText);
                }
            }
        }
    }

    /**
     * 显示右滑动画
     */
    public void showRightHint() {
        // Same guards as showLeftHint, applied to the first page.
        if (this.tickets.size() > 1) {
            int position = 0;
            if (this.viewCache.containsKey(position)) {
                View itemView = this.viewCache.get(position);
                if (itemView != null) {
                    TextView slideRightText = itemView.findViewById(R.id.slideRightTV);
                    ImageView slideRightImage = itemView.findViewById(R.id.slideRightIV);
                    startHintAnimation(slideRightImage, slideRightText);
                }
            }
        }
    }

    /**
     * 显示动画
     */
    private void startHintAnimation(ImageView hintImage, TextView hintText) {
        // The null checks cover pages without the hint views; the text is set invisible so only
        // the blinking image shows.
        if (hintImage != null) {
            hintImage.setVisibility(View.VISIBLE);
            hintImage.startAnimation(this.blinkAnimation);
        }
        // 字体不需要显示出来
        if (hintText != null)
            hintText.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏左滑动画
     */
    public void hideLeftHint() {
        // Mirrors showLeftHint and does nothing when there are fewer than two tickets or the last
        // page is not cached.
        if (this.tickets.size() > 1) {
            int position = this.tickets.size() - 1;
            if (this.viewCache.containsKey(position)) {
                View itemView = this.viewCache.get(position);
                if (itemView != null) {
                    TextView slideLeftText = itemView.findViewById(R.id.slideLeftTV);
                    ImageView slideLeftImage = itemView.findViewById(R.id.slideLeftIV);
                    stopHintAnimation(slideLeftImage, slideLeftText);
                }
            }
        }
    }

    /**
     * 隐藏右滑动画
     */
    public void hideRightHint() {
        if (this.tickets.size() > 1) {
            int position = 0;
            if (this.viewCache.containsKey(position)) {
                View itemView = this.viewCache.get(position);
                if (itemView != null) {
                    TextView slideRightText = itemView.findViewById(R.id.slideRightTV);
                    ImageView slideRightImage = itemView.findViewById(R.id.slideRightIV);
                    stopHintAnimation(slideRightImage, slideRightText);
                }
            }
        }
    }

    /**
     * 停止动画
     */
    private void stopHintAnimation(ImageView hintImage, TextView hintText) {
        // Clears any running animation before hiding, and sets both views INVISIBLE so they keep
        // their space in the layout.
        if (hintImage != null) {
            hintImage.clearAnimation();
            hintImage.setVisibility(View.INVISIBLE);
        }
        if (hintText != null) {
            hintText.clearAnimation();
            hintText.setVisibility(View.INVISIBLE);
        }
    }
}
