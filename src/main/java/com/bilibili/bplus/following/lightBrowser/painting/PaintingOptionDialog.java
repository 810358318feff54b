/*
 * Builds a bottom sheet of share, collect, report, emoji, image-edit and dismiss entries once, in
 * the constructor, from the card id, uploader id, collect state, single-picture flag and current
 * image. Each click on an entry is forwarded to the OptionListener with the card id, collect
 * action string or current image, and every click ends by dismissing the sheet. The share click
 * first removes the dismiss listener, so the owner's dismiss callback does not run for a share.
 * updateCollectState lets the owner switch the collect entry and the action string it sends while
 * the sheet exists.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppResources;
import app.player.ImageSaver;

import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

/**
 * Bottom sheet of options shown by the painting browser fragment.
 */

public class PaintingOptionDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * May be null, in which case clicks only dismiss the sheet.
     */
    private OptionListener listener;

    private TextView collectTextView;
    private ImageView collectIconView;
    private RelativeLayout imageEditLayout;

    private int cardId;
    private boolean isOwnPost;
    /**
     * Holds either "add" or "cancel".
     */
    private String collectAction;
    private boolean isSinglePicture;

    private Context context;
    private ImageInfo currentImage;

    /**
     * When no account is logged in, isOwnPost is false, so the report entry shows. collectAction
     * is set here and updated by updateCollectState, and is what onCollectClick receives.
     */
    PaintingOptionDialog(@NonNull Context context, int cardId, long uploaderId, boolean isCollect, boolean isSinglePicture, ImageInfo image) {
        super(context);
        this.cardId = cardId;
        AccountInfo account = BiliAccount.getInstance(context).getAccountInfo2();
        // isOwnPost is true only when the logged-in account's mid equals the uploader id.
        isOwnPost = account != null && account.getMid() == uploaderId; //is self
        collectAction = isCollect ? "cancel" : "add";
        this.isSinglePicture = isSinglePicture;
        this.context = context;
        this.currentImage = image;
        initView(context);
    }

    /**
     * The entries are built and wired only when the inflater service is returned; otherwise the
     * sheet has no content and its view fields stay null.
     */
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(AppResources.LayoutRes.layout_browser_painting_option_dialog, null);
            setContentView(view);
            RelativeLayout shareDise = (RelativeLayout) view
                    .findViewById(AppResources.IdRes.layout_share);
            RelativeLayout collectDise = (RelativeLayout) view.findViewById(AppResources.IdRes.layout_collect);
            RelativeLayout emojDise = (RelativeLayout) view.findViewById(AppResources.IdRes.layout_emoj) ;

            imageEditLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.layout_image_edit);
            // The edit entry is hidden when there is no current image, its URL is empty, or the
            // URL is a GIF.
            if (currentImage == null || TextUtils.isEmpty(currentImage.getUrl())
                    || ImageSaver.isGif(currentImage.getUrl()))
                imageEditLayout.setVisibility(View.GONE);

            TextView shareTextView = (TextView) view.findViewById(AppResources.IdRes.share);
            // isSinglePicture picks the singular or plural label for both the share and collect
            // entries.
            shareTextView.setText(isSinglePicture ? AppResources.StringRes.share_pic : AppResources.StringRes.share_pics);
            collectTextView = (TextView) view.findViewById(AppResources.IdRes.collect);
            collectIconView = (ImageView) view.findViewById(AppResources.IdRes.img_collect);
            RelativeLayout reportDise = (RelativeLayout) view
                    .findViewById(AppResources.IdRes.layout_report);
            // The report entry is hidden on the account's own post.
            if (isOwnPost) {
                reportDise.setVisibility(View.GONE);
            } else {
                reportDise.setVisibility(View.VISIBLE);
            }

            // An "add" action shows the add icon and collect label, and "cancel" shows the remove
            // icon and cancel label, matching updateCollectState.
            if (collectAction.equals("add")) {
                collectIconView.setImageResource(AppResources.DrawableRes.ic_light_browser_clip_collect);
                collectTextView.setText(isSinglePicture ? AppResources.StringRes.collect_pic : AppResources.StringRes.collect_pics);
            } else {
                collectIconView.setImageResource(AppResources.DrawableRes.ic_light_browser_clip_collect_remove);
                collectTextView.setText(isSinglePicture ? AppResources.StringRes.cancel_collect_pic : AppResources.StringRes.cancel_collect_pics);
            }
            TextView dismissDise = (TextView) view
                    .findViewById(AppResources.IdRes.dismiss);
            shareDise.setOnClickListener(this);
            collectDise.setOnClickListener(this);
            reportDise.setOnClickListener(this);
            dismissDise.setOnClickListener(this);
            emojDise.setOnClickListener(this);
            imageEditLayout.setOnClickListener(this);
        }
    }

    /**
     * Changes the icon, label and the action string sent on the next collect click.
     */
    void updateCollectState(boolean isFavorite) {
        // For example, true sets "cancel" and the remove icon, so the next collect click sends
        // "cancel".
        collectAction = isFavorite ? "cancel" : "add";
        if (!isFavorite) {
            collectIconView.setImageResource(AppResources.DrawableRes.ic_light_browser_clip_collect);
            collectTextView.setText(isSinglePicture ? AppResources.StringRes.collect_pic : AppResources.StringRes.collect_pics);
        } else {
            collectIconView.setImageResource(AppResources.DrawableRes.ic_light_browser_clip_collect_remove);
            collectTextView.setText(isSinglePicture ? AppResources.StringRes.cancel_collect_pic : AppResources.StringRes.cancel_collect_pics);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that match no option id, such as the dismiss entry, only reach the final dismiss
        // call.
        int id = v.getId();
        if (id == AppResources.IdRes.layout_share) {
            // Clearing the listener keeps the owner's dismiss handling from running when the sheet
            // closes for a share; the removal lasts for the life of this sheet.
            setOnDismissListener(null);
            dismiss();
            if (listener != null)
                listener.onShareClick();
        } else if (id == AppResources.IdRes.layout_collect) {

            if (listener != null)
                listener.onCollectClick(cardId, collectAction);
        } else if (id == AppResources.IdRes.layout_report) {

            if (listener != null)
                listener.onReportClick(cardId);
        } else if (id == AppResources.IdRes.layout_emoj) {
            if (listener != null)
                listener.onEmojiClick();
        } else if (id == AppResources.IdRes.layout_image_edit) {
            if (listener != null)
                listener.onImageEditClick(currentImage);
        }

        dismiss();
    }

    void setListener(OptionListener listener) {
        this.listener = listener;
    }

    /**
     * The fragment sets its presenter's shareListener as this listener.
     */
    public interface OptionListener {
        void onShareClick();

        void onReportClick(int cardId);

        void onCollectClick(int cardId, String action);

        void onImageEditClick(ImageInfo currentImage);

        void onEmojiClick();
    }
}
