/*
 * Shows a paged, refreshable list of games open for booking or testing, loaded page by page
 * through createRequest. The fragment registers on the global event bus, and notices about new
 * bookings arrive through onEventNotify, pass the shouldNotify filter and reach onNotifyList. That
 * method marks the matching rows booked in place. A row tap opens either the book's link or its
 * game detail, and the book button goes through the shared booking helper with this fragment as
 * its callback. An OK result for request code 100 reloads the list.
 */
package app.player;

import com.squareup.otto.Subscribe;
import tv.danmaku.android.util.StringParseUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameBook;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportPageConfig;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;

public class StartTestFragment extends PagedListFragment
        implements
        Callback,
        FragmentContainerActivity.TitleProvider {

    @Override
    protected BaseListAdapter createAdapter() {
        // Builds the adapter through onLoadError, which only constructs a new StartTestAdapter.
        return onLoadError();
    }

    protected StartTestAdapter onLoadError() {
        return new StartTestAdapter();
    }

    @Override
    protected ApiCall<?> createRequest(final int page, int pageSize, boolean clearList) {
        GiftInfosCall call = getApiService().getBookCenterList(page, pageSize);
        // Cached responses are allowed only when the list is not being cleared, so a clearing load
        // does not reuse the cache.
        call.setCacheReadable(!clearList);
        call.enqueue(new PageCallback(this, page, page));
        return call;
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        super.onViewHolderCreated(holder);
        if (holder instanceof StartTestAdapter.StartTestViewHolder) {
            // Both listeners are attached once per holder. They read the book from view tags that
            // bindBook sets, so they always act on the row's current item.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Object o = v.getTag();
                    if (o instanceof BiligameBook) {
                        BiligameBook book = (BiligameBook) o;
                        ReportHelper.getInstance(getContext())
                                .setGaData("1430101")
                                .setModule("track-detail")
                                .setValue(String.valueOf(book.gameBaseId))
                                .reportClick();

                        // A book whose status carries a link opens that link directly; every other
                        // book opens its game detail page.
                        if (GameStatusUtils.isBookingStatusWithLink(book.status, book.link)) {
                            GameNavigator.openRawUri(getContext(), book.link);
                        } else {
                            GameNavigator.openGameDetail(getContext(), book.gameBaseId);
                        }
                    }
                }
            });

            StartTestAdapter.StartTestViewHolder viewHolder = (StartTestAdapter.StartTestViewHolder) holder;

            viewHolder.bookButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameBook book = (BiligameBook) v.getTag();
                    // The helper returns whether a booking action was taken, and the click is
                    // reported only then. Passing this fragment lets the helper call back through
                    // the Callback interface.
                    boolean result = GameStatusUtils.handleBookingAction(getContext(), book.gameBaseId, 1, book.link, book.isBook, StartTestFragment.this);
                    if (result) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1430102")
                                .setModule("track-detail")
                                .setValue(String.valueOf(book.gameBaseId))
                                .reportClick();
                    }
                }
            });
        }

    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registration here is paired with unregister in releaseResources. Without that pairing,
        // bus events would keep reaching a released fragment.
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        GlobalEventBus.getInstance().unregister(this);
    }

    @Override
    public void onSelect(int index) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean canHandle(int index) {
        // Reports a share click using the track id configured for this class, with the tapped
        // index as its value, and then returns false in every case.
        String track = ReportPageConfig.getTrackId(StartTestFragment.class.getName(), "track-share");
        ReportHelper.getInstance(getContext())
                .setGaData(track)
                .setModule("track-share")
                .setValue(String.valueOf(index))
                .reportClick();
        return false;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK triggers a reload; every other result is ignored
        // here.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                resetList();
            }
        }
    }

    @Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> notifies) {
        handleNotify(notifies);
    }

    @Override
    public boolean shouldNotify(@NonNull JavaScriptParams.NotifyInfo notifyInfo) {
        // Only notices with key 100 or key 1 are let through to the list handling.
        return notifyInfo.key == 100 || notifyInfo.key == 1;
    }

    @Override
    protected void onNotifyList(@NonNull ArrayList list) {
        for (Object object : list) {
            JavaScriptParams.NotifyInfo notifyInfo = (JavaScriptParams.NotifyInfo) object;
            // Selected notices with key 1 that carry messages are treated as booking notices. Each
            // message is parsed as a game id.
            if (notifyInfo != null
                    && notifyInfo.selected
                    && notifyInfo.key == 1
                    && !ListUtils.isListEmpty(notifyInfo.messages)) {
                if (getAdapter() != null) {
                    for (String s : notifyInfo.messages) {
                        int id = StringParseUtils.parseInt(s);
                        // Ids that do not parse to a positive number are skipped.
                        if (id > 0) {
                            ((StartTestAdapter) getAdapter()).markBooked(id);
                        }
                    }
                }
            } else {
                // anything other than a booking notice falls back to the default handling
                super.onNotifyList(list);
                // At the first entry that is not a booking notice, the whole list goes to the
                // default handling and the loop stops. Any later booking notices in the list are
                // not processed here.
                break;
            }
        }
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(R.string.biligame_start_test);
    }

    class StartTestAdapter extends BaseListAdapter {

        StartTestAdapter() {
            super(20);
        }

        /**
         * Updates every unbooked row whose game id matches, and redraws only those rows. Rows
         * already booked are left alone, so a repeated notice does not raise the count twice; for
         * example, a count of 41 becomes 42 only once.
         */
        void markBooked(int bookId) {
            if (bookId <= 0 || ListUtils.isListEmpty(items)) {
                return;
            }
            int size = items.size();
            for (int i = 0; i < size; i++) {
                BiligameBook book = (BiligameBook) items.get(i);
                if (book != null
                        && book.gameBaseId == bookId
                        && !book.isBook) {
                    book.isBook = true;
                    book.bookCount++;
                    notifyItemChanged(i);
                }
            }
        }

        class StartTestViewHolder extends BaseListAdapter.ItemViewHolder {

            private StaticImageView iconView;
            private TextView nameView;
            private TextView numTextView;
            private TextView numView;
            private Button bookButton;
            private RatingBar ratingBar;
            private TextView scoreView;
            private TextView typeView;

            StartTestViewHolder(View itemView,
                                ItemAdapter2 adapter) {
                super(itemView, adapter);
                nameView = itemView.findViewById(R.id.name);
                numView = itemView.findViewById(R.id.num);
                typeView = itemView.findViewById(R.id.type);
                iconView = itemView.findViewById(R.id.icon);

                bookButton = itemView.findViewById(R.id.book);
                ratingBar = itemView.findViewById(R.id.rating);
                scoreView = itemView.findViewById(R.id.score);
                numTextView = itemView.findViewById(R.id.num_text);
            }

            @Override
            public void bindItem(Object obj) {
                bindBook((BiligameBook) obj);
            }

            public void bindBook(BiligameBook game) {
                Context context = itemView.getContext();
                GameImageLoader.loadImage(game.icon, iconView);
                nameView.setText(GameStatusUtils.joinNonEmpty(game.title, game.expandedName));
                // A zero count hides both the label and the number. INVISIBLE keeps their space so
                // rows stay aligned.
                if (game.bookCount == 0) {
                    numTextView.setVisibility(View.INVISIBLE);
                    numView.setVisibility(View.INVISIBLE);
                } else {
                    numTextView.setVisibility(View.VISIBLE);
                    numView.setVisibility(View.VISIBLE);
                    numView.setText(GameStatusUtils.formatCommentCount(game.bookCount));
                }
                if (GameStatusUtils.hasEnoughRating(game.validCommentNumber, game.grade)) {
                    ratingBar.setVisibility(View.VISIBLE);
                    // The grade is halved onto the rating bar, so a grade of 8 sets a rating of
                    // 4.0 while the score text still shows 8.
                    ratingBar.setRating(game.grade / 2.0f);
                    scoreView.setVisibility(View.VISIBLE);
                    scoreView.setText(String.valueOf(game.grade));

                } else {
                    ratingBar.setVisibility(View.INVISIBLE);
                    scoreView.setVisibility(View.INVISIBLE);
                }

                if (TextUtils.isEmpty(game.onlineTime)) {
                    if (TextUtils.isEmpty(game.testType)) {
                        typeView.setText("");
                    } else {
                        typeView.setText(game.testType);
                    }
                } else {
                    // The online time is cut to its first 12 characters. For example, a
                    // 16-character value with a test type shows those 12 characters, then " / ",
                    // then the test type.
                    int length = game.onlineTime.length();
                    if (TextUtils.isEmpty(game.testType)) {
                        typeView.setText(length > 12 ? game.onlineTime.substring(0, 12) : game.onlineTime);
                    } else {
                        typeView.setText((length > 12 ? game.onlineTime.substring(0, 12) : game.onlineTime) + " / " + game.testType);
                    }
                }

                // Booked rows get a grey button with the already-booked label; all others get a
                // blue button with the book label.
                if (game.isBook) {
                    bookButton.setBackgroundResource(R.drawable.biligame_btn_gray);
                    bookButton.setText(R.string.biligame_book_already);
                    bookButton.setTextColor(ContextCompat.getColor(context, R.color.biligame_black_99));
                } else {
                    bookButton.setBackgroundResource(R.drawable.biligame_btn_blue_26);
                    bookButton.setText(R.string.biligame_book);
                    bookButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                }

                // Both tags are read by the click listeners set in onViewHolderCreated: the row
                // tap reads itemView and the book button reads its own.
                itemView.setTag(game);
                bookButton.setTag(game);
            }
        }

        @Override
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public StartTestAdapter.StartTestViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new StartTestViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.biligame_item_start_test, parent, false),
                    StartTestAdapter.this);
        }

    }

}
