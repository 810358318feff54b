/*
 * Paged list of games played by uploaders, where each row shows up to three uploader avatars and a
 * count. A private adapter creates UpPlayingViewHolder rows from a dedicated layout, and
 * onViewHolderCreated attaches a listener that reports clicks through ReportHelper and then
 * navigates, books, opens a pay dialog after login, or only reports download clicks. onSafeCreate
 * registers on the global event bus and releaseResources unregisters, so notify events reach
 * handleNotify only between those calls.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameUpPlayingGame;
import com.bilibili.biligame.api.BiligameUpPlayer;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.GameListItemHolder;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;

public class UpPlayingGameFragment extends BaseGameListFragment implements  FragmentContainerActivity.TitleProvider{
    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter3();
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean isFromStart) {
        ApiCall apiCall = getApiService().getUpPlayingGameList(page, pageSize);
        // PageCountApiCallback is given the page and isFromStart; no cache flag is set on this
        // request.
        apiCall.enqueue(new PagedListFragment.PageCountApiCallback(this,page,isFromStart));
        return apiCall;
    }

    @Override
    protected GameListAdapter createAdapter3() {
        return new UpPlayingPageAdapter(this);
    }

    /**
     * Both creation hooks lead to createItemHolder, so every row this adapter builds is an
     * UpPlayingViewHolder with the up-playing layout, and the adapter passes itself in.
     */
    private class UpPlayingPageAdapter extends GameListAdapter {

        @Override
        public BaseListAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        UpPlayingPageAdapter(BaseGameListFragment fragment) {
            // The same first argument, 20, is used by the other list fragments.
            super(20, fragment);
        }

        @Override
        public GameListItemHolder<BiligameUpPlayingGame> createItemHolder(ViewGroup parent, int viewType) {
            return new UpPlayingViewHolder(parent, AppResources6.LayoutIds.biligame_game_list_item_up_playing, this);
        }
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(AppResources6.StringIds.biligame_toolbar_title_up_playing_game);
    }

    @Override
    protected boolean isPageable() {
        return true;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        GlobalEventBus.getInstance().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> notifyInfos){
        handleNotify(notifyInfos);
    }

    @Override
    protected int getReportPageId() {
        return 66012;
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        // The listener is set only on GameListItemHolder instances; other holders get nothing.
        if (holder instanceof GameListItemHolder) {
            ((GameListItemHolder) holder).setActionListener(new GameListItemHolder.GameActionListener() {
                @Override
                public void onDetailClick(BiligameHotGame item) {
                    // Only items GameUtils flags are reported, but navigation happens either
                    // way.
                    if (GameStatusUtils.isFromSourceFour(item)) {
                        ReportHelper.getInstance(UpPlayingGameFragment.this.getContext()).setGaData("1500101").setModule("track-detail")
                                .setValue(String.valueOf(item.gameBaseId)).reportClick();
                    }
                    // 66012 is the same value that getReportPageId returns.
                    GameNavigator.openHotGameWithSource(UpPlayingGameFragment.this.getContext(), item, 66012);
                }

                @Override
                public void onBookClick(BiligameHotGame item) {
                    // The click is reported only when handleBooking returns true; the fragment
                    // itself is passed to it.
                    if (GameStatusUtils.handleBooking(UpPlayingGameFragment.this.getContext(), item, UpPlayingGameFragment.this)) {
                        ReportHelper.getInstance(UpPlayingGameFragment.this.getContext()).setGaData("1500103").setModule("track-detail")
                                .setValue(String.valueOf(item.gameBaseId)).reportClick();
                    }
                }

                @Override
                public void onPayClick(BiligameHotGame item) {
                    // A logged-in user gets a click report and then a pay dialog that calls back
                    // into this fragment; otherwise only the login screen opens, with 100 passed
                    // along.
                    if (BiliAccount.get(UpPlayingGameFragment.this.getContext()).isLoggedIn()) {
                        ReportHelper.getInstance(UpPlayingGameFragment.this.getContext()).setGaData("1500104").setModule("track-detail")
                                .setValue(String.valueOf(item.gameBaseId)).reportClick();
                        PayDialog dialog = new PayDialog(UpPlayingGameFragment.this.getContext(), item);
                        dialog.setPayCallback(UpPlayingGameFragment.this);
                        dialog.show();
                    } else {
                        GameNavigator.openLogin(UpPlayingGameFragment.this.getContext(), 100);
                    }
                }

                @Override
                public void onDownloadClick(BiligameHotGame item, DownloadInfo downloadInfo) {
                    // Both values must be present. A status of 9 selects one event code and any
                    // other status the other; this handler only reports and starts nothing itself.
                    if (downloadInfo != null && item != null) {
                        if (downloadInfo.status == 9) {
                            ReportHelper.getInstance(UpPlayingGameFragment.this.getContext()).setGaData("1500105").setModule("track-detail")
                                    .setValue(String.valueOf(item.gameBaseId)).reportClick();
                        } else {
                            ReportHelper.getInstance(UpPlayingGameFragment.this.getContext()).setGaData("1500102").setModule("track-detail")
                                    .setValue(String.valueOf(item.gameBaseId)).reportClick();
                        }
                    }
                }
            });
        }
    }


    /**
     * The three avatar slots and the count view are looked up once in the constructor and reused
     * on every bind.
     */
    public static class UpPlayingViewHolder extends GameListItemHolder<BiligameUpPlayingGame> {
        private StaticImageView[] icons = new StaticImageView[3];
        private TextView upCount;

        public UpPlayingViewHolder(ViewGroup parent, int layoutResId,ItemAdapter2 adapter) {
            super(parent, layoutResId,adapter);
            icons[0] = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_user_icon1);
            icons[1] = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_user_icon2);
            icons[2] = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_user_icon3);


            upCount = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_up_count);
        }

        @Override
        public void bind(BiligameUpPlayingGame item) {
            super.bind(item);
            // A null uploader list counts as empty, so all avatars are hidden.
            int count = (item.upList == null) ? 0 : item.upList.size();
            // Slots beyond the list size are hidden; with two uploaders, slots 0 and 1 show faces
            // and slot 2 is GONE, and with five, only the first three are shown.
            for (int i = 0; i < icons.length; i++) {
                if (i < count) {
                    final BiligameUpPlayer user = item.upList.get(i);
                    icons[i].setVisibility(View.VISIBLE);

                    GameImageLoader.loadImage(user.face, icons[i]);
                } else {
                    icons[i].setVisibility(View.GONE);
                }
            }
            // The count text uses item.upCount, not the list size, so it can exceed the three
            // avatars shown.
            upCount.setText(upCount.getContext().getString(
                    AppResources6.StringIds.biligame_up_playing_count_format, item.upCount));
        }
    }

}
