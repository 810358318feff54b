/*
 * Shows the paged list of system messages in a RecyclerView. Each page is fetched through the API
 * service, and the first request also tells the server to clear the unread count. The nested
 * adapter tags each message as a full message row or a fallback row. Its view holder binds gift
 * notices (types 3 and 4) as one clickable card, and types 0 to 2 as a title, an expandable body
 * with clickable links and an optional copyable code. Expanded state lives in the adapter, keyed
 * by message id, so it survives view recycling.
 */
package com.bilibili.biligame.ui.featured.notice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.AppResources6;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.GroupedAdapter;
import app.player.LinkedCache;
import app.player.ParamParser2;
import app.player.SafeClickListener;
import app.player.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.user.BiligameSystemMessage;
import com.bilibili.biligame.report.ReportHelper;
import android.text.method.LinkMovementMethod;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.ExpandableTextLayout;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemNoticeFragment extends PagedListFragment {

    /**
     * Matches an http or https URL that contains biligame.com or bilibili.com and is followed by
     * one whitespace character. The trailing whitespace is part of the match, which is why linkify
     * trims it off and the binder appends a space to the content.
     */
    private static Pattern linkPattern = Pattern.compile(
            "(https|http)://[^\\s]*(biligame.com|bilibili.com)[^\\s]*\\s");
    private boolean firstLoad = true;

    private static CharSequence linkify(String s) {
        CharSequence content = s;
        if (!TextUtils.isEmpty(s)) {
            Matcher m = linkPattern.matcher(s);
            if (m.groupCount() != 0) {
                SpannableString ss = new SpannableString(s);
                int eStart = 0;
                while (m.find(eStart)) {
                    String group = m.group();
                    int start = m.start();
                    // Subtracting one drops the whitespace the pattern requires, so the span stops
                    // at the last URL character.
                    int end = m.end() - 1;
                    // The next search resumes at that whitespace. A new match must begin with
                    // http, so the space is never re-covered.
                    eStart = end;
                    if (end > start) {
                        try {
                            // sEnd is the full match length, so substring(0, sEnd) is the whole
                            // match. trim then strips the trailing whitespace and leaves only the
                            // URL.
                            int sEnd = end - start + 1;
                            final String url = group.substring(0, sEnd).trim();
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    GameNavigator.openUri(view.getContext(), url);
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            };
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the
                            // URL from joining the link.
                            ss.setSpan(clickableSpan, start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                }
                content = ss;
            }
        }
        return content;
    }

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        // The fragment's content view is expected to be the RecyclerView itself; any other view
        // would fail this cast.
        RecyclerView recyclerView = (RecyclerView) contentView;
        initRecyclerView(recyclerView, savedInstanceState);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return newAdapter();
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(recyclerView, savedInstanceState);
        // Adds a biligame_dip_12 top gap above each row of view type 0, the full message rows.
        // Fallback rows get no gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                if (holder.getItemViewType() == 0) {
                    outRect.top = parent.getContext().getResources()
                            .getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_12);
                }
            }
        });
    }

    /**
     * Protected, so a subclass can override it to supply a different SystemMessageAdapter.
     */
    protected SystemMessageAdapter newAdapter() {
        return new SystemMessageAdapter();
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean useCache) {
        // The response goes to a PageCallback that carries page and pageSize, so the base fragment
        // can place the results.
        GiftInfosCall call = getApiService().getSystemMessageList(page, pageSize);
        // Cache reading is enabled only for page 1, and only when useCache is false; for any other
        // page it is disabled.
        call.setCacheReadable(!useCache && page == 1);
        call.enqueue(new PageCallback(this, page, pageSize));
        // The unread-count reset runs once per fragment instance, on its first request. Later
        // pages and refreshes don't repeat it.
        if (firstLoad) {
            markMessagesRead();
            firstLoad = false;
        }
        return call;
    }

    @Override
    protected boolean isInNoticeActivity() {
        // True only when the host is MessageNoticeActivity and the inherited pageSelected flag is
        // set.
        return getActivity() instanceof MessageNoticeActivity && pageSelected;
    }

    /**
     * Asks the server to clear the system message count. Both the success and error callbacks
     * ignore the result, so a failure goes unnoticed and is not retried.
     */
    private void markMessagesRead() {
        getApiService().clearSystemMessageCount()
                .enqueue(new OkRetroGeneralCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((BiligameApiResponse) response);
                    }

                    public void handleResponse(BiligameApiResponse<JSONObject> response) {
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    /**
     * Builds one row per system message and remembers which messages the user expanded. Expansion
     * is tied to the message id, not the row position, so it stays correct as pages are appended.
     */
    static class SystemMessageAdapter extends BaseListAdapter {
        /**
         * A key present here means that message is expanded; absence means collapsed. The stored
         * Boolean is read only by setExpanded.
         */
        private LinkedCache<String, Boolean> expandStates = new LinkedCache<>();

        SystemMessageAdapter() {
            super(40);
        }

        /**
         * Collapsing removes the id. Expanding stores true only when no true entry exists yet, so
         * repeated expand events leave a single entry.
         */
        private void setExpanded(String id, boolean isExpanded) {
            Boolean cachedState = expandStates.get(id);
            if (!isExpanded) {
                expandStates.remove(id);
            } else if (cachedState == null || !cachedState) {
                expandStates.put(id, true);
            }
        }

        private boolean isExpanded(String id) {
            return expandStates.containsKey(id);
        }

        @Override
        protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
            // items is treated as a list of BiligameSystemMessage. Each message adds one entry
            // tagged 0 for the known types 0 to 4, or 1 for anything else, and that tag reaches
            // the view holder as viewType.
            for (BiligameSystemMessage item : (List<BiligameSystemMessage>) items) {
                if (item.type == 3
                        || item.type == 4
                        || item.type == 0
                        || item.type == 1
                        || item.type == 2) {
                    builder.addGroup(1, 0);
                } else {
                    builder.addGroup(1, 1);
                }
            }
        }

        @Override
        public BaseListAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        public SystemMessageViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return new SystemMessageViewHolder(parent, this, viewType);
        }

        class SystemMessageViewHolder extends ItemViewHolder {
            TextView timeText;
            TextView contentText;
            ExpandableTextLayout expandableLayout;
            TextView detailText;
            View unreadView;
            TextView codeText;

            private SystemMessageViewHolder(ViewGroup parent, BaseListAdapter adapter, int viewType) {
                // viewType 0 inflates the full message layout. Any other type inflates the
                // unknown-item layout and leaves every view field null.
                super(viewType == 0 ? LayoutInflater.from(parent.getContext()).inflate(
                        AppResources6.LayoutIds.biligame_item_system_message, parent, false)
                        : LayoutInflater.from(parent.getContext()).inflate(
                        AppResources6.LayoutIds.biligame_item_unknown, parent, false), adapter);
                // Views are looked up only for the full layout. bindMessage relies on this: it
                // touches them only for types 0 to 4, the same types configureAdapter tags 0.
                if (viewType == 0) {
                    timeText = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_time);
                    contentText = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_content);
                    detailText = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_detail);
                    unreadView = itemView.findViewById(AppResources6.IdRes2.unread);
                    codeText = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_code);
                    expandableLayout = (ExpandableTextLayout) itemView.findViewById(AppResources6.IdRes2.expandable_text_layout);
                    // The body is clipped to biligame_text_max_lines lines until expanded.
                    // LinkMovementMethod is what makes the ClickableSpans from linkify respond to
                    // taps.
                    expandableLayout.setLines(itemView.getResources().getInteger(AppResources6.IntegerIds.biligame_text_max_lines));
                    expandableLayout.setTextSize(12);
                    expandableLayout.getContentTextView().setMovementMethod(LinkMovementMethod.getInstance());
                    expandableLayout.getContentTextView().setLinkTextColor(
                            ContextCompat.getColor(expandableLayout.getContext(),
                                    AppResources6.ColorRes2.biligame_blue_23AD));
                }
            }

            @Override
            public void bindItem(Object object) {
                bindMessage((BiligameSystemMessage) object);
            }

            /**
             * Holders are recycled across message types, so each branch resets the visibility,
             * click listeners and margins the other branch may have set. Messages of any other
             * type bind nothing here.
             */
            public void bindMessage(BiligameSystemMessage item) {
                // Gift notices show as one card with time and content. The whole row is the click
                // target, and the body, the code and the unread dot are hidden.
                if (item.type == 3
                        || item.type == 4) {
                    timeText.setText(item.time);
                    expandableLayout.setVisibility(View.GONE);
                    codeText.setVisibility(View.GONE);
                    unreadView.setVisibility(View.GONE);
                    // gift item
                    contentText.setText(item.content);
                    // Cleared because an earlier type 0 to 2 binding may have attached the detail
                    // click listener to both texts.
                    contentText.setOnClickListener(null);
                    contentText.setClickable(false);
                    detailText.setOnClickListener(null);
                    detailText.setClickable(false);
                    ((ConstraintLayout.LayoutParams) detailText.getLayoutParams()).topMargin = (int) itemView.getContext()
                            .getResources().getDimension(AppResources6.DimenIds.biligame_dip_30);
                    // Type 3 opens the user's gift list. Type 4 opens the game, resolved the same
                    // way as the detail click further down.
                    if (item.type == 3) {
                        detailText.setText(AppResources6.StringIds.biligame_click_to_detail);
                        itemView.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onThrottledClick(View view) {
                                GameNavigator.openMineGiftList(itemView.getContext());
                            }
                        });
                    } else if (item.type == 4) {
                        detailText.setText(AppResources6.StringIds.biligame_click_to_download_game);
                        itemView.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onThrottledClick(View view) {
                                // An id that parses to zero or less makes the click do nothing.
                                int gameBaseId = ParamParser2.parseInt(item.gameBaseId);
                                if (gameBaseId > 0) {
                                    // Destinations are tried in order. A small-game source opens
                                    // the small game; an active status with a booking link opens
                                    // that raw link; a special source status opens the protocol
                                    // link; anything else opens the game detail page.
                                    if (GameStatusUtils.isSourceFour(item.source)) {
                                        GameNavigator.openSmallGameWithFrom(
                                                itemView.getContext(),
                                                gameBaseId,
                                                item.smallGameLink, 66023);
                                    } else if (GameStatusUtils.isActiveStatusWithLink(item.androidGameStatus,
                                            item.androidBookLink)) {
                                        GameNavigator.openRawUri(itemView.getContext(), item.androidBookLink);
                                    } else if (GameStatusUtils.isSpecialSourceStatus(item.source, item.androidGameStatus)) {
                                        GameNavigator.openLink(itemView.getContext(), item.protocolLink);
                                    } else {
                                        GameNavigator.openGameDetail(itemView.getContext(), gameBaseId);
                                    }
                                }
                            }
                        });
                    }
                    ((ConstraintLayout.LayoutParams) timeText.getLayoutParams()).topMargin = (int) itemView.getContext()
                            .getResources().getDimension(AppResources6.DimenIds.biligame_dip_30);
                } else if (item.type == 0
                        || item.type == 1
                        || item.type == 2) {
                    // Title-and-content messages show an unread dot when status is 0, the title in
                    // contentText and the body in the expandable layout.
                    timeText.setText(item.time);
                    // title and content
                    unreadView.setVisibility(item.status == 0 ? View.VISIBLE : View.GONE);
                    contentText.setText(item.title);
                    // The row itself must not be clickable here, because a previous gift binding
                    // may have set a row listener.
                    itemView.setOnClickListener(null);
                    itemView.setClickable(false);
                    expandableLayout.setVisibility(View.VISIBLE);
                    // A space is appended so a URL at the very end of the content still has the
                    // trailing whitespace linkPattern needs. The saved expand state is restored
                    // from the adapter by message id.
                    expandableLayout.setExpandableText(
                            linkify(item.content + " "),
                            ((SystemMessageAdapter) getCallback()).isExpanded(item.id));
                    // The listener is replaced on every bind, so it always records the state of
                    // the message now shown. The instanceof check skips the update when the
                    // callback is not this adapter.
                    expandableLayout.setOnExpandListener(new ExpandableTextLayout.OnExpandListener() {
                        @Override
                        public void onExpandChanged(boolean isExpanded) {
                            if (getCallback() instanceof SystemMessageAdapter) {
                                ((SystemMessageAdapter) getCallback())
                                        .setExpanded(item.id, isExpanded);
                            }
                        }
                    });
                    // With no code, the copy line is hidden. With a code, it shows the formatted
                    // biligame_copy_code string, and a tap copies the raw code to the clipboard,
                    // shows a toast and reports the click.
                    if (TextUtils.isEmpty(item.code)) {
                        codeText.setVisibility(View.GONE);
                    } else {
                        codeText.setVisibility(View.VISIBLE);
                        codeText.setText(Html.fromHtml(itemView.getContext().getString(
                                AppResources6.StringIds.biligame_copy_code, item.code)));
                        codeText.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onThrottledClick(View view) {
                                // gift copy
                                ClipboardManager cmb = (ClipboardManager) itemView.getContext().getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText("gift code", item.code));
                                ToastUtils.showShort(itemView.getContext(), itemView.getContext().getString(
                                        AppResources6.StringIds.biligame_gift_code_copyed));
                                ReportHelper.getInstance(view.getContext())
                                        .setGaData("1530105")
                                        .setModule("track-msg-systeminformation")
                                        .setValue(item.gameBaseId)
                                        .reportClick();
                            }
                        });
                    }
                    ((ConstraintLayout.LayoutParams) detailText.getLayoutParams()).topMargin = (int) itemView.getContext()
                            .getResources().getDimension(AppResources6.DimenIds.biligame_dip_16);
                    // The label promises a mini game for small-game sources and game detail
                    // otherwise, matching the first branch of the click handler below.
                    detailText.setText(GameStatusUtils.isSourceFour(item.source)
                            ? AppResources6.StringIds.biligame_click_open_mini_game
                            : AppResources6.StringIds.biligame_click_to_game_detail);
                    // Shared by the detail text and the title. It reports the click before
                    // navigating, and only when the id parses above zero.
                    View.OnClickListener click = new SafeClickListener() {
                        @Override
                        public void onThrottledClick(View view) {
                            // go game detail, download game or open a special link
                            int gameBaseId = ParamParser2.parseInt(item.gameBaseId);
                            if (gameBaseId > 0) {
                                ReportHelper.getInstance(view.getContext())
                                        .setGaData("1530104")
                                        .setModule("track-msg-systeminformation")
                                        .setValue(item.gameBaseId)
                                        .reportClick();
                                if (GameStatusUtils.isSourceFour(item.source)) {
                                    GameNavigator.openSmallGameWithFrom(
                                            itemView.getContext(),
                                            gameBaseId,
                                            item.smallGameLink, 66023);
                                } else if (GameStatusUtils.isActiveStatusWithLink(item.androidGameStatus,
                                        item.androidBookLink)) {
                                    GameNavigator.openRawUri(itemView.getContext(), item.androidBookLink);
                                } else if (GameStatusUtils.isSpecialSourceStatus(item.source, item.androidGameStatus)) {
                                    GameNavigator.openLink(itemView.getContext(), item.protocolLink);
                                } else {
                                    GameNavigator.openGameDetail(itemView.getContext(), gameBaseId);
                                }
                            }
                        }
                    };
                    detailText.setOnClickListener(click);
                    contentText.setOnClickListener(click);
                    ((ConstraintLayout.LayoutParams) timeText.getLayoutParams()).topMargin = (int) itemView.getContext()
                            .getResources().getDimension(AppResources6.DimenIds.biligame_dip_16);
                }
            }
        }
    }
}
