/*
 * Lists the playback qualities a user can choose as the default, marks the current one, and
 * disables VIP-only entries for users who are not VIP. On view creation it zips the user's info
 * with the quality choices from the privilege source, using an empty UserInfo when nobody is
 * logged in, and reduces the user to a single VIP flag. On the main thread it then builds an
 * adapter over the returned list. A tap writes the chosen quality to preferences, and the adapter
 * redraws when the stored default changes, so the mark follows the stored value and not the tap
 * itself. onDestroyView cancels the load and, by removing the adapter, ends its preference
 * listener.
 */
package com.bilibili.music.app.ui.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.ListDividerDecoration;
import app.player.QualityChooseDialog;
import app.player.R2;
import app.player.UserRepository2;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragment;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.privilege.PrivilegeSourceImpl;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.List;

import rx.Observable;
import rx.Subscription;

public class DefaultQualityFragment extends MusicFragment {

    /**
     * Holds the zipped load so that onDestroyView can cancel it if the view goes away before the
     * result arrives.
     */
    private Subscription subscription;

    @Override
    protected String getPageTitle2() {
        return getString(R2.string.music_settings_default_quality);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull FrameLayout parent) {
        return inflater.inflate(R2.layout.music_fragment_default_quality, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R2.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A predicate that returns true for every position draws a size-1 divider after every row.
        recyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext())
                .setColor(R2.color.daynight_color_divider_line_for_white)
                .setSize(1)
                .setOrientation(LinearLayoutManager.VERTICAL)
                .setPredicate(position -> true)
                .build());
        TextView tipView = (TextView) view.findViewById(R2.id.tip);

        // zip waits for one value from each source and emits once. An error from either source
        // goes to the error handler, which shows the error view.
        subscription = Observable.zip(
                MusicContext.ensureTracker().createRouter().getAccountService().isLogin() ?
                        new UserRepository2().getUserInfo() : Observable.just(new UserInfo()),
                PrivilegeSourceImpl.getInstance().getQualityChoose(),
                (info, page) -> Pair.create(info.isBigVip() || info.isCardVip(), page))
                .observeOn(RxSchedulers.mainThreadScheduler())
                .doOnSubscribe(() -> loadingErrorView.showLoading(""))
                .subscribe(pair -> {
                    List<AudioQuality> qualities = pair.second.qualities;
                    // A null or empty list is treated as a failed load, so the adapter below
                    // always has at least one item.
                    if (qualities == null || qualities.size() == 0) {
                        loadingErrorView.showError("", null);
                        return;
                    }
                    loadingErrorView.hide();
                    tipView.setText(pair.second.tip);

                    recyclerView.setAdapter(new RecyclerView.Adapter<QualityChooseDialog.QualityItemHolder>() {
                        // This subscription starts when the adapter is constructed, not when it is
                        // attached. Each emission of the default quality redraws every row, so the
                        // selected mark moves to the new default.
                        private Subscription subscription =
                                MusicPreferences.getInstance().observeDefaultQuality().subscribe(
                                        quality -> notifyDataSetChanged(),
                                        RxErrorAction.create());


                        @Override
                        public void onBindViewHolder(QualityChooseDialog.QualityItemHolder holder, int position) {
                            bindHolder(holder, position);
                        }

                        @Override
                        public QualityChooseDialog.QualityItemHolder onCreateViewHolder(ViewGroup parent, int position) {
                            return createHolder(parent, position);
                        }

                        @Override
                        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
                            // Runs when setAdapter(null) in onDestroyView detaches this adapter,
                            // which ends the preference listener together with the view.
                            if (subscription != null && !subscription.isUnsubscribed()) {
                                subscription.unsubscribe();
                            }
                        }

                        public QualityChooseDialog.QualityItemHolder createHolder(ViewGroup parent, int position) {
                            final QualityChooseDialog.QualityItemHolder holder = QualityChooseDialog.QualityItemHolder.create(LayoutInflater.from(parent.getContext()), parent);
                            holder.itemView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R2.color.daynight_color_background_card));
                            holder.itemView.setOnClickListener(v -> {
                                // getAdapterPosition returns -1 for a row that is being removed or
                                // not yet laid out, so the range check drops such taps.
                                int pos = holder.getAdapterPosition();
                                if (pos >= 0 && pos < qualities.size()) {
                                    MusicPreferences.getInstance().setDefaultPlayQuality(qualities.get(pos));
                                }
                            });
                            return holder;
                        }

                        public void bindHolder(QualityChooseDialog.QualityItemHolder holder, int position) {
                            AudioQuality quality = qualities.get(position);
                            // On each bind, a VIP-only entry's bps is overwritten with its
                            // requirement text. This changes the AudioQuality object held in the
                            // list.
                            if (quality.requestVip()) {
                                quality.bps = quality.requireDesc;
                            }
                            // A row is enabled when the user is VIP or the quality needs no VIP.
                            // It is selected when its type equals the stored default's type, so if
                            // the stored type matches the third entry, only that row is marked.
                            holder.bind(quality, pair.first || !quality.requestVip(), quality.type == MusicPreferences.getInstance().getDefaultPlayQuality().type);
                        }

                        @Override
                        public int getItemCount() {
                            return qualities.size();
                        }
                    });
                }, error -> loadingErrorView.showError("", null));
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first stops a pending load from building an adapter on a dead view.
        // Clearing the adapter then triggers its detach callback.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        View view = getView();
        if (view != null) {
            ((RecyclerView) view.findViewById(R2.id.recycler_view)).setAdapter(null);
        }
        super.onDestroyView();
    }
}
