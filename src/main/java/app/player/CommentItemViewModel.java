/*
 * Wraps a comment item view model from the comment library and exposes bindable fields and click
 * handlers for one comment row. The lazy fields get their values from the CommentState config
 * through init callbacks installed in the constructor. Watchers registered on the wrapped model's
 * observables then push fresh config values into isHighlighted, timeText, levelText, rankText and
 * isExtended. Each click mapper first offers the event to the optional CommentVisibilityPolicy and
 * falls back to the wrapped model's own command when there is no policy or it returns false. The
 * overflow popup menu is built on the first moreClick, reused, and dropped on detach, while attach
 * and detach are forwarded to the helper actions.
 */
package app.player;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableBoolean;
import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableField;
import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableInt;
import com.bilibili.app.comm.comment2.comments.view.CommentReportTracker;
import com.bilibili.app.comm.comment2.widget.PendantAvatarLayout;
import com.bilibili.lib.router.Router;

public final class CommentItemViewModel extends CommentAction {
    /**
     * Its stickAction runs when the stick entry of the overflow menu is chosen; it is built with
     * the same wrapped model and policy as this object.
     */
    public CommentActionHandler replyHelper;
    /**
     * Built from the wrapped model's relation; its confirmAction runs from the blacklist menu
     * entry only after the login check passes.
     */
    public BlockUserAction blacklistHelper;
    /**
     * Plain observable starting at MIDDLE, with no init callback, unlike the lazy fields below.
     */
    public final ObservableField<PendantAvatarLayout.VerifySize> avatarSize = new ObservableField<>(PendantAvatarLayout.VerifySize.MIDDLE);
    public final LazyObservableBoolean isTop = new LazyObservableBoolean();
    public final LazyObservableField<CharSequence> title = new LazyObservableField<>();
    public final LazyObservableField<CharSequence> subtitle = new LazyObservableField<>();
    public final LazyObservableBoolean isPinned = new LazyObservableBoolean();
    public final LazyObservableBoolean isVipLabelShown = new LazyObservableBoolean();
    public final LazyObservableInt count = new LazyObservableInt();
    public final LazyObservableBoolean isHighlighted = new LazyObservableBoolean();
    public final LazyObservableBoolean isReplyHidden = new LazyObservableBoolean();
    public final LazyObservableField<CharSequence> hint = new LazyObservableField<>();
    public final LazyObservableBoolean isSticky = new LazyObservableBoolean();
    public final LazyObservableField<CharSequence> badge = new LazyObservableField<>();
    public final LazyObservableField<CharSequence> timeText = new LazyObservableField<>();
    public final LazyObservableBoolean isCollapsed = new LazyObservableBoolean();
    public final LazyObservableBoolean isVerified = new LazyObservableBoolean();
    public final LazyObservableField<CharSequence> rankText = new LazyObservableField<>();
    public final LazyObservableField<CharSequence> levelText = new LazyObservableField<>();
    public final LazyObservableField<CharSequence> extraText = new LazyObservableField<>();
    public final LazyObservableBoolean isSelected = new LazyObservableBoolean();
    /**
     * Plain ObservableBoolean with no init callback, so it starts false and changes only through
     * setExpanded and collapse.
     */
    public final ObservableBoolean isExpanded = new ObservableBoolean();
    public final LazyObservableBoolean isExtended = new LazyObservableBoolean();
    public final LazyObservableBoolean isFlagged = new LazyObservableBoolean();
    public final LazyObservableField<CharSequence> subText = new LazyObservableField<>();
    public final LazyObservableField<CharSequence> footer = new LazyObservableField<>();
    public final LazyObservableBoolean isMarked = new LazyObservableBoolean();
    public final LazyObservableBoolean isPinnedReply = new LazyObservableBoolean();
    public final LazyObservableField<CharSequence> actionText = new LazyObservableField<>();
    public final LazyObservableInt secondaryCount = new LazyObservableInt();
    public final LazyObservableField<Drawable> icon = new LazyObservableField<>();
    public final LazyObservableField<CharSequence> caption = new LazyObservableField<>();
    /**
     * The wrapped library model shares this class's simple name, so it is fully qualified; every
     * command and state read goes through it.
     */
    private com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModelRef;
    private CommentState config;
    private CommentVisibilityPolicy listenerRef;
    private Context context;
    private CommentContext commentContext;
    private CommentAdapter2 adapterHelper;
    /**
     * Read once from the global router in the constructor; isVipLabelShown is true only when this
     * flag and config.hasStatusText() are both true.
     */
    boolean isVipLabelEnabled;
    /**
     * Created on the first moreClick and cleared in onDetach.
     */
    private PopupMenu popupMenu;
    public final GuardedMapper<Void, Void> replyClick = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override
        public Void map(Void input) {
            // A policy returning true consumes the click; otherwise openDetailCommand runs with
            // the same input.
            if (listenerRef == null || !listenerRef.onCommentClick(viewModelRef)) {
                viewModelRef.openDetailCommand.map(input);
            }
            return null;
        }
    });
    public final GuardedMapper<String, Void> statusClick = new GuardedMapper<>(new Mapper<String, Void>() {
        @Override
        public Void map(String data) {
            // Data "1" reports card click "2" and data "2" reports "6"; any other value, including
            // null, skips the card report but still sends the all-click report and opens the
            // detail.
            if ("1".equals(data)) {
                ReplyInfoEyesReporter.reportCardClick("2");
            } else if ("2".equals(data)) {
                ReplyInfoEyesReporter.reportCardClick("6");
            }
            // Reads type and thread id from the comment context cached in the constructor.
            ReplyInfoEyesReporter.reportCardAllClick(commentContext.getType(), commentContext.getThreadId(), 2);
            if (listenerRef == null || !listenerRef.onReplyEntryClick(viewModelRef)) {
                viewModelRef.openDetailCommand.map(null);
            }
            return null;
        }
    });
    public final GuardedMapper<Void, Void> shareClick = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override
        public Void map(Void input) {
            ReplyInfoEyesReporter.reportDialogueClick();
            // The dialogue report is sent before the policy is asked, so it fires even when the
            // policy consumes the click.
            if (listenerRef == null || !listenerRef.onDialogueClick(viewModelRef)) {
                viewModelRef.openDialogueCommand.map(input);
            }
            return null;
        }
    });
    public final GuardedMapper<Void, Void> dislikeClick = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override
        public Void map(Void input) {
            ReplyInfoEyesReporter.reportCardClick("4");
            // Routed through the policy's onUserClick; when not consumed, the wrapped model's
            // reportCommand runs.
            if (listenerRef == null || !listenerRef.onUserClick(viewModelRef)) {
                viewModelRef.reportCommand.map(input);
            }
            return null;
        }
    });
    public final GuardedMapper<Void, Void> expandClick = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override
        public Void map(Void input) {
            viewModelRef.openUriCommand.map(input);
            return null;
        }
    });
    public final GuardedMapper<Void, Void> collapseClick = new GuardedMapper<>(new Mapper<Void, Void>() {
        @Override
        public Void map(Void input) {
            viewModelRef.copyTextCommand.map(input);
            return null;
        }
    });
    public final GuardedMapper<Void, Boolean> copyClick = new GuardedMapper<>(new Mapper<Void, Boolean>() {
        @Override
        public Boolean map(Void input) {
            Boolean r = viewModelRef.copyMessageCommand.map(input);
            // Only a result of TRUE triggers the report and the toast; null and false pass
            // straight through to the caller.
            if (!(r == null || !r)) {
                ReplyInfoEyesReporter.reportPressClick();
                // The wrapped state's current message is formatted into the copy tip string.
                ToastHelper.showShort(context, context.getString(AppResources2.StringResources.comment_copy_msg_tip, viewModelRef.state.message.get()));
            }
            return r;
        }
    });
    public final GuardedMapper<Void, Boolean> blockClick = new GuardedMapper<>(new Mapper<Void, Boolean>() {
        @Override
        public Boolean map(Void input) {
            if (listenerRef == null || !listenerRef.onBlockClick(viewModelRef)) {
                viewModelRef.isNotBlockedCommand.map(input);
            }
            // Returns true whether or not the policy consumed the click or the command ran.
            return Boolean.valueOf(true);
        }
    });
    public final GuardedMapper<View, Void> moreClick = new GuardedMapper<>(new Mapper<View, Void>() {
        @Override
        public Void map(View input) {
            // The popup is anchored to the view passed on the first click; later clicks reuse it
            // with that anchor until onDetach clears it.
            if (popupMenu == null) {
                popupMenu = new PopupMenu(context, input);
                popupMenu.inflate(AppResources2.MenuResources.comment_action);
                popupMenu.setOnMenuItemClickListener(menuListener);
            }
            // Visibility and titles are recomputed on every open because config and state can
            // change between opens.
            Menu menu = popupMenu.getMenu();
            com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel.CommentState state = viewModelRef.state;
            // The stick entry's title follows isTop: a stuck comment shows action_unsticky, any
            // other shows action_sticky.
            updateMenuItem(menu, AppResources2.Id.menu_stick, config.isDeletable(), state.isTop.get() ? AppResources2.StringResources.action_unsticky : AppResources2.StringResources.action_sticky);
            updateMenuItem(menu, AppResources2.Id.menu_delete, config.isShowFoldedEntry(), AppResources2.StringResources.action_delete);
            updateMenuItem(menu, AppResources2.Id.menu_blacklist, config.isNotMasked(), AppResources2.StringResources.action_block);
            updateMenuItem(menu, AppResources2.Id.menu_report, config.isNotRemoved(), AppResources2.StringResources.action_report);
            popupMenu.show();
            ReplyInfoEyesReporter.reportCardClick("10");
            return null;
        }
    });
    private PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == AppResources2.Id.menu_stick) {
                // isTop is read before stickAction runs so that the tracker event reflects the
                // state before the toggle: previously stuck reports the cancel event.
                boolean z = viewModelRef.state.isTop.get();
                replyHelper.stickAction.map(null);
                if (z) {
                    CommentReportTracker.report(CommentReportTracker.ReportSimpleEvent.create("reply_upstickcancel_click"));
                } else {
                    CommentReportTracker.report(CommentReportTracker.ReportSimpleEvent.create("reply_upstick_click"));
                }
            } else if (item.getItemId() == AppResources2.Id.menu_delete) {
                // The delete entry does nothing while the policy reports itself expanded.
                if (listenerRef == null || !listenerRef.isExpanded()) {
                    // When both config flags are true, deleteAndBlockCommand runs instead of the
                    // plain deleteCommand.
                    if (config.isShowFoldedEntry() && config.isNotMasked()) {
                        viewModelRef.deleteAndBlockCommand.map(null);
                    } else {
                        viewModelRef.deleteCommand.map(null);
                    }
                }
            } else if (item.getItemId() == AppResources2.Id.menu_blacklist) {
                // The confirmation runs only when the login check passes, but both reports below
                // are sent either way.
                if (canReport()) {
                    blacklistHelper.confirmAction.map(null);
                }
                CommentReportTracker.report(CommentReportTracker.ReportSimpleEvent.create("reply_blacklist_click"));
                ReplyInfoEyesReporter.reportCardClick("11");
            } else if (item.getItemId() == AppResources2.Id.menu_report) {
                // Checked in order: login first, then the policy's onReportClick; the wrapped
                // model's report runs only if both allow it.
                if (canReport() && (listenerRef == null || !listenerRef.onReportClick(viewModelRef))) {
                    viewModelRef.like.report.map(null);
                }
                ReplyInfoEyesReporter.reportCardClick("12");
            }
            // Returns true for every item, so the menu treats each click as handled.
            return true;
        }
    };
    /**
     * Registered on isTop; it ignores the sender and re-reads both values from config.
     */
    private Observable.OnPropertyChangedCallback stickyWatcher = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int property) {
            isHighlighted.set(config.canReply());
            timeText.set(config.getDisplayText());
        }
    };
    /**
     * Registered on the wrapped info's isSelfFlag.
     */
    private Observable.OnPropertyChangedCallback statusWatcher = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int property) {
            isHighlighted.set(config.canReply());
        }
    };
    /**
     * Registered on the like count; updates levelText from the secondary tag.
     */
    private Observable.OnPropertyChangedCallback subTextWatcher = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int property) {
            levelText.set(config.getSecondaryTag());
        }
    };
    /**
     * Registered on the reply count; updates rankText from the primary tag.
     */
    private Observable.OnPropertyChangedCallback rankTextWatcher = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int property) {
            rankText.set(config.getPrimaryTag());
        }
    };
    /**
     * Registered on isUpperLiked; updates isExtended from config.isPinned().
     */
    private Observable.OnPropertyChangedCallback extendedWatcher = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int property) {
            isExtended.set(config.isPinned());
        }
    };

    public CommentItemViewModel(com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel viewModel, CommentState config, CommentVisibilityPolicy listener) {
        this.viewModelRef = viewModel;
        this.config = config;
        this.listenerRef = listener;
        this.context = viewModel.getContext();
        this.commentContext = viewModel.getCommentContext();
        this.replyHelper = new CommentActionHandler(viewModel, listener);
        this.blacklistHelper = new BlockUserAction(viewModel.relation);
        // Watchers are registered before the init callbacks are installed, and they stay on the
        // wrapped model's observables for this object's lifetime.
        bindWatchers();
        // The cast unboxes the router's result, so the router must return a Boolean for this key.
        this.isVipLabelEnabled = ((Boolean) Router.getGlobal().get("action://main/account/is-new-vip-label/")).booleanValue();
        bindInitCallbacks();
    }

    public com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel getViewModel() {
        return this.viewModelRef;
    }

    /**
     * Built on first call; onAttach and onDetach forward to it only after that.
     */
    public CommentAdapter2 getActions() {
        if (this.adapterHelper == null) {
            this.adapterHelper = new CommentAdapter2(viewModelRef);
        }
        return this.adapterHelper;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        this.replyHelper.onAttach();
        this.blacklistHelper.onAttach();
        if (this.adapterHelper != null) {
            this.adapterHelper.onAttach();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.replyHelper.onDetach();
        this.blacklistHelper.onDetach();
        if (this.adapterHelper != null) {
            this.adapterHelper.onDetach();
        }
        // Clearing the popup makes the next moreClick build a fresh one against the newly passed
        // view.
        this.popupMenu = null;
    }

    public final boolean isStuck() {
        return this.viewModelRef.state.isTop.get();
    }

    public final boolean isOwnerLiked() {
        return this.viewModelRef.state.isSelected.get();
    }

    public final boolean isPinnedOnTop() {
        return this.viewModelRef.relation.state.followed.get();
    }

    // True when any loaded reply is unchecked or more replies exist than are loaded.
    public final boolean hasUnreadReplies() {
        boolean readAll = true;
        for (com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel reply : this.viewModelRef.replies) {
            if (!reply.relation.state.followed.get()) {
                readAll = false;
            }
        }
        // Example: two loaded replies, both followed, with replyCount 5 gives true because 5 > 2;
        // with replyCount 2 and both followed it gives false.
        if (!readAll || this.viewModelRef.state.replyCount.get() > this.viewModelRef.replies.size()) {
            return true;
        }
        return false;
    }

    public boolean isExpandedState() {
        return this.isExpanded.get();
    }

    public void setExpanded(boolean expanded) {
        this.isExpanded.set(expanded);
    }

    public void collapse() {
        this.isExpanded.set(false);
    }

    /**
     * A missing menu id leaves the menu untouched; otherwise visibility and title are both set.
     */
    private void updateMenuItem(Menu menu, @IdRes int resId, boolean expendCondition, @StringRes int res) {
        MenuItem item = menu.findItem(resId);
        if (item != null) {
            item.setVisible(expendCondition);
            item.setTitle(res);
        }
    }

    /**
     * Sources and targets: isTop feeds isHighlighted and timeText, isSelfFlag feeds isHighlighted,
     * the like count feeds levelText, replyCount feeds rankText, and isUpperLiked feeds
     * isExtended.
     */
    private void bindWatchers() {
        this.viewModelRef.state.isTop.addOnPropertyChangedCallback(this.stickyWatcher);
        this.viewModelRef.info.isSelfFlag.addOnPropertyChangedCallback(this.statusWatcher);
        this.viewModelRef.like.state.count.addOnPropertyChangedCallback(this.subTextWatcher);
        this.viewModelRef.state.replyCount.addOnPropertyChangedCallback(this.rankTextWatcher);
        this.viewModelRef.state.isUpperLiked.addOnPropertyChangedCallback(this.extendedWatcher);
    }

    /**
     * Each lazy field gets a callback that computes its value from config; count, secondaryCount
     * and icon take a resource id, a colour and a drawable respectively from config.
     */
    private void bindInitCallbacks() {
        CommentItemViewModel commentItemViewModel = this;
        commentItemViewModel.isTop.setInitCallback(() -> config.isHighlighted());
        commentItemViewModel.title.setInitCallback(() -> config.getHighlightText());
        commentItemViewModel.subtitle.setInitCallback(() -> config.getUserName());
        commentItemViewModel.isPinned.setInitCallback(() -> config.isNameClickable());
        commentItemViewModel.isVipLabelShown.setInitCallback(() -> isVipLabelEnabled && config.hasStatusText());
        commentItemViewModel.count.setInitCallback(() -> config.getUserLevelIconRes());
        commentItemViewModel.isHighlighted.setInitCallback(() -> config.canReply());
        commentItemViewModel.isReplyHidden.setInitCallback(() -> config.isVip());
        commentItemViewModel.hint.setInitCallback(() -> config.getReplyCountText());
        commentItemViewModel.isSticky.setInitCallback(() -> config.isCountVisible());
        commentItemViewModel.badge.setInitCallback(() -> config.getTimeText());
        commentItemViewModel.timeText.setInitCallback(() -> config.getDisplayText());
        commentItemViewModel.isCollapsed.setInitCallback(() -> config.isExpandable());
        commentItemViewModel.isVerified.setInitCallback(() -> config.hasFooter());
        commentItemViewModel.isSelected.setInitCallback(() -> config.hasBeenEdited());
        commentItemViewModel.rankText.setInitCallback(() -> config.getPrimaryTag());
        commentItemViewModel.levelText.setInitCallback(() -> config.getSecondaryTag());
        commentItemViewModel.extraText.setInitCallback(() -> config.getExtraText());
        commentItemViewModel.isExtended.setInitCallback(() -> config.isPinned());
        commentItemViewModel.isFlagged.setInitCallback(() -> config.hasParticipants());
        commentItemViewModel.subText.setInitCallback(() -> config.getParticipantsName());
        commentItemViewModel.footer.setInitCallback(() -> config.getParticipantsSummary());
        commentItemViewModel.isMarked.setInitCallback(() -> config.isTopLabel());
        commentItemViewModel.isPinnedReply.setInitCallback(() -> config.isBottomLabel());
        commentItemViewModel.actionText.setInitCallback(() -> config.getLabelText());
        commentItemViewModel.secondaryCount.setInitCallback(() -> config.getLabelTextColor());
        commentItemViewModel.icon.setInitCallback(() -> config.getLabelBackground());
        commentItemViewModel.caption.setInitCallback(() -> config.getLocationText());
    }

    /**
     * Delegates to the wrapped model's watch dog tracker, which checks login against this object's
     * context.
     */
    private boolean canReport() {
        return this.viewModelRef.getWatchDog().tracker.checkLogin(this.context);
    }
}
