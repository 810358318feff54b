/*
 * Entry screen for sharing content into chats. It checks restrictions, login and account state,
 * then shows recent conversations as a horizontal contact list with a comment box. The activity is
 * the presenter's view: the presenter holds the share payload parsed from the launch extras and
 * performs the sends, and the activity supplies the trimmed comment text. Every outcome goes
 * through finishWithResult, which routes the result to the caller's callback URL, sets the
 * activity result and closes with a slide-out animation. Result code 0 is used for cancel paths, 1
 * after successful sends and 2 on errors.
 */
package com.bilibili.bplus.im.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.player.AccountLoginHelper;
import app.player.AppResources9;
import app.player.ConversationManager2;
import app.player.ErrorReporter2;
import app.player.IMChatUtils;
import app.player.IMCore;
import app.player.InfoEyesLogger;
import app.player.SimpleTextMessage;
import app.player.TeenagerModeManager;
import app.player.ToastHelper;
import app.player.UserDataManager;

import com.bilibili.bplus.im.business.event.UserListEvent;
import com.bilibili.bplus.im.contacts.ContactActivity;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class IMShareEntryActivity extends Activity implements ShareContract.ShareView, ShareContactAdapter.ShareSelectionListener {

    /**
     * Shared by the login request and the contact-picker request. onActivityResult matches the
     * literal 291, so both must stay equal.
     */
    private final int requestCode = 291;

    /**
     * Route that receives the result extras in finishWithResult; read from the launch extras,
     * default empty.
     */
    private String shareCallbackUrl = "";

    TextView sendButton;
    EditText commentEdit;
    private RecyclerView recyclerView;
    private ShareContactAdapter shareAdapter;

    private ShareContract.SharePresenter presenter;

    /**
     * The presenter keeps this activity as its view, so presenter callbacks can end the activity
     * through onShareResult.
     */
    public IMShareEntryActivity() {
        presenter = new SharePresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Teenager mode blocks sharing entirely, so the screen closes before any extras are read.
        if (TeenagerModeManager.getInstance().isRestricted("share")){
            ToastHelper.showShort(this,AppResources9.string.im_share_disable_teenager_mode);
            finish();
            return;
        }
        Bundle args = getIntent().getExtras();
        shareCallbackUrl = args.getString("share_callback_url","");
        // A recreated instance is not restored; it ends with a failure result.
        if (savedInstanceState != null) {
            onShareResult(2, -1, 0L);
        } else if (!BiliAccount.getInstance(this).isLoggedIn()) {
            // Starts login but finishes right away with a cancel result; the login result does not
            // resume the share.
            AccountLoginHelper.startLoginFromActivity(this, requestCode);
            onShareResult(0, -1, 0L);
        } else if (!IMCore.getInstance().isGuest()) {
            // When isGuest() returns false, the screen closes with a failure code and the hint
            // string goes to the callback as share_message.
            finishWithResult(2, -1, 0L, getString(AppResources9.string.im_sleep_hint_toast));
        } else {
            setContentView(AppResources9.LayoutRes2.activity_share_entry);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            presenter.readArguments(args);
            initViews();
            overridePendingTransition(AppResources9.anim.share_push_bottom_in, 0);
            // Registration happens only on this full-UI path, for the user-update events handled
            // in onUserUpdate.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including finishWithResult, passes through here, so the slide-out animation
        // always pairs with the slide-in set in onCreate.
        overridePendingTransition(0, AppResources9.anim.share_push_bottom_out);
    }

    private void initViews() {
        commentEdit = ((EditText) findViewById(AppResources9.Id.edit_comment));
        sendButton = (TextView) findViewById(AppResources9.Id.btn_send);
        recyclerView = ((RecyclerView) findViewById(AppResources9.Id.recycler_view));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The adapter exists only after conversations arrive, so the send button does nothing
        // until then. A load error ends the share as failed.
        final Subscriber<List<Conversation>> subscriber = new Subscriber<List<Conversation>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                onShareResult(2, -1, 0L);
            }

            @Override
            public void onNext(List<Conversation> conversations) {
                handleConversations(conversations);
            }

            protected void handleConversations(List<Conversation> conversations) {
                shareAdapter = new ShareContactAdapter(IMShareEntryActivity.this, buildContactItems(conversations));
                shareAdapter.setSelectionListener(IMShareEntryActivity.this);
                recyclerView.setAdapter(shareAdapter);
            }
        };
        ConversationManager2.getInstance().loadConversations(true, 4, subscriber);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareAdapter != null) {
                    // A missing payload or an empty selection counts as failure, not as a no-op.
                    if (presenter.getShareModel() == null || shareAdapter.getSelectedItem() == null) {
                        onShareResult(2, -1, 0L);
                        return;
                    }
                    ShareContactItemModel item = shareAdapter.getSelectedItem();
                    // Disabled before sending to stop repeat sends; nothing re-enables it, because
                    // every outcome finishes the activity.
                    sendButton.setEnabled(false);
                    if (item.isMyGroupsEntry()) {
                        presenter.sendShare();
                    } else {
                        if (1 == item.type) {
                            // Private chats make sure a local user record exists for the target
                            // before the send.
                            UserDataManager.getInstance().createUserIfAbsent(item.targetId, item.name, item.cover);
                        }
                        // The payload is forwarded first, then the comment goes to the same
                        // target. sendToTarget reports success itself, immediately when there is
                        // no comment.
                        presenter.forwardMessage(item.type, item.targetId);
                        presenter.sendToTarget(item.type, item.targetId);
                    }
                }
            }
        });

        findViewById(AppResources9.Id.layout_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onShareResult(0, -1, 0L);
    }

    /**
     * Keeps conversation order and appends the contacts-picker entry as the last item.
     */
    private List<ShareContactItemModel> buildContactItems(List<Conversation> conversations) {
        List<ShareContactItemModel> models = new ArrayList<>();
        List<Long> bgRequestList = new LinkedList<>();
        for (Conversation conversation : conversations) {
            if (conversation.getType() == 1
                    && conversation.getFriend() == null) {
                bgRequestList.add(conversation.getReceiveId());
            }
            models.add(ShareContactItemModel.fromConversation(conversation));
        }
        models.add(ShareContactItemModel.createRecordsEntry());
        return models;
    }

    @Override
    public void onShareResult(int hostResult, int chatType, long targetId) {
        finishWithResult(hostResult,chatType,targetId,null);
    }

    /**
     * hostResult serves both as the share_result extra and as the activity result code. A routing
     * failure is only reported, so setResult and finish still run.
     */
    public void finishWithResult(int hostResult, int chatType, long targetId,String toastText) {
        Bundle data = new Bundle();
        data.putInt("share_result",hostResult);
        data.putInt("share_to_where",chatType);
        data.putLong("share_to_id",targetId);
        if (!TextUtils.isEmpty(toastText)){
            data.putString("share_message",toastText);
        }
        final Intent result = new Intent();
        result.putExtras(data);
        try {
            Router.getGlobal().createRoute(shareCallbackUrl).addExtras(data).run();
        }catch (Exception e){
            ErrorReporter2.report(e);
        }
        setResult(hostResult, result);
        finish();
    }

    @Override
    public void onContactSelected(ShareContactItemModel item) {
        // Any selection change updates the button state. Picking the contacts entry also opens the
        // picker in mode 2, whose chosen contact comes back through onActivityResult.
        sendButton.setEnabled(shareAdapter.getSelectedItem() != null);
        if (item != null && item.isRecordsEntry()) {
            startActivityForResult(ContactActivity.createIntentWithMode(IMShareEntryActivity.this,2), requestCode);
            InfoEyesLogger.reportShow("im_share_contacts_click");
        }
    }

    @Override
    public void onSelectedPosition(int newPosition) {
        recyclerView.scrollToPosition(newPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 291: {
                    // The picker returns a ShareContactItemModel parcel under share_result. It is
                    // ignored if the adapter has not been built yet.
                    ShareContactItemModel result = data.getParcelableExtra("share_result");
                    if (result != null && shareAdapter != null) {
                        shareAdapter.selectContact(result);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public SimpleTextMessage getShareContent() {
        String text = commentEdit.getText().toString().trim();
        // Whitespace-only input counts as empty. null tells the presenter to send no comment.
        return TextUtils.isEmpty(text) ? null : IMChatUtils.buildTextMessage(text);
    }

    /**
     * Runs on the main thread because it touches the adapter; it refreshes contact display data
     * when user info arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdate(UserListEvent event) {
        if (shareAdapter != null) {
            shareAdapter.updateUsers(event.users);
        }
    }
}
