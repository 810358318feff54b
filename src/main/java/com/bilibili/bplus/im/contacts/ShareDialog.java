/*
 * Full-screen popup that previews a SendShareModel and sends it into the chat chosen by shareType
 * and targetId. The constructor inflates the layout, and bindViews fills in the title, description
 * and cover and hooks up the two buttons. Tapping the discard view dismisses the popup and sends a
 * card message through ChatManager. If the comment box is not blank, it also sends a second cover
 * message. It then notifies the listener and posts a ShareConstants event. The cancel view only
 * dismisses.
 */
package com.bilibili.bplus.im.contacts;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AppResources9.DrawableRes2;
import app.player.AppResources9.Id;
import app.player.AppResources9.LayoutRes2;
import app.player.ChatManager;
import app.player.DensityUtils2;
import app.player.ImLogger;
import app.player.ImageLoaderFacade;
import app.player.UserDataManager;

import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.contacts.model.SendShareModel;
import com.bilibili.bplus.im.share.ShareConstants;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class ShareDialog extends PopupWindow implements View.OnClickListener {

    private RelativeLayout contentLayout;
    private TextView titleView;
    private ImageView coverView;
    private TextView descView;
    private ImageView topBarView;
    private TextView cancelView;
    private TextView discardView;
    private EditText commentEdit;

    SendShareModel shareModel;
    OnShareListener listener;
    Activity activity;
    String title;
    int shareType;
    long targetId;

    ImLogger presenter = ImLogger.getLogger(this);

    public interface OnShareListener {
        void onShareCompleted();
    }

    public ShareDialog(Activity activity, int type, long targetId, String title, SendShareModel shareModel
            , OnShareListener shareListener) {
        super();
        this.shareModel = shareModel;
        this.shareType = type;
        this.targetId = targetId;
        this.listener = shareListener;
        this.activity = activity;
        this.title = title;
        View root = LayoutInflater.from(activity).inflate(LayoutRes2.dialog_share_video, null);
        setContentView(root);
        bindViews(root);
    }

    private void bindViews(View view) {

        contentLayout = (RelativeLayout) view.findViewById(Id.content);
        titleView = (TextView) view.findViewById(Id.title);
        coverView = (ImageView) view.findViewById(Id.img_cover);
        descView = (TextView) view.findViewById(Id.txt_desc);
        cancelView = (TextView) view.findViewById(Id.cancel);
        discardView = (TextView) view.findViewById(Id.discard);
        topBarView = (ImageView) view.findViewById(Id.img_topbar);
        commentEdit = (EditText) view.findViewById(Id.edit_comment);

        // The description text reuses the comment field's hint colours.
        ColorStateList textColor = commentEdit.getHintTextColors();

        descView.setTextColor(textColor);
        titleView.setText("发送给" + title);
        if (shareModel != null) {
            descView.setText(shareModel.title);
            Uri uri;
            if (shareModel.description.startsWith("http") || shareModel.description.startsWith("https")) {
                uri = Uri.parse(shareModel.description);
            } else {
                uri = Uri.parse("file://" + shareModel.description);
            }
            // The cover is requested at 160 x 90 dp converted to pixels, with a default drawable
            // as the placeholder.
            ImageLoaderFacade.display(
                    activity,
                    coverView,
                    uri,
                    DensityUtils2.dpToPx(activity, 160.0F),
                    DensityUtils2.dpToPx(activity, 90.0F),
                    DrawableRes2.ic_default_view);
        }
        // The popup fills the window and takes focus so the comment field can receive input.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setFocusable(true);
        discardView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Disabling the tapped view and dismissing first keeps a second tap from sending the share
        // twice.
        v.setEnabled(false);
        dismiss();
        if (v.getId() == Id.discard) {
            // Without a listener nothing is sent, even when the discard view is tapped.
            if (listener != null) {
                // The trimmed comment text is stored on the model through setCoverUrl before the
                // card message is built.
                shareModel.setCoverUrl(commentEdit.getText().toString().trim());
                // Once ChatManager emits each sent message, the sender's user info is refreshed
                // through UserDataManager.
                ChatManager.getInstance().sendMessage(shareModel.buildCardMessage(), shareType, targetId, new MessageSubscriber() {
                    @Override
                    public void onNext(BaseTypedMessage message) {
                        UserDataManager.getInstance().fetchUserInfo(message.getSenderUid());
                    }
                });
                // The second message is sent only when the trimmed comment is non-empty, so
                // whitespace alone adds nothing.
                if (!TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                    ChatManager.getInstance().sendMessage(shareModel.buildCoverMessage(), shareType, targetId, new MessageSubscriber() {
                        @Override
                        public void onNext(BaseTypedMessage message) {
                            UserDataManager.getInstance().fetchUserInfo(message.getSenderUid());
                        }
                    });
                }
                // The listener call and the EventBus post come straight after the sendMessage
                // calls; neither depends on what the subscribers receive.
                listener.onShareCompleted();
                EventBus.getDefault().post(new ShareConstants());
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Base subscriber that ignores completion and errors, so subclasses handle only onNext.
     */
    abstract class MessageSubscriber extends Subscriber<BaseTypedMessage> {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
        }
    }
}
