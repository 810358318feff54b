/*
 * Shows the booked-games list from one request, with a booking-specific empty image, its own
 * toolbar title and the user_booking exposure key, so rows that come on screen are reported.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.widget.FragmentContainerActivity;

public class MineBookedGameFragment extends BaseGameListFragment implements FragmentContainerActivity.TitleProvider {

    @Override
    protected ApiCall<?> createRequest(int itemsPerPage, int pageIndex, boolean anonymous) {
        GiftInfosCall call = getApiService().getMineBookGames();
        call.setCacheReadable(!anonymous);
        call.enqueue(new PlainListCallback(this));
        return call;
    }

    @Override
    public void showEmpty() {
        showImageTip(R2.drawable.biligame_empty_book);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(R2.string.biligame_mine_text_game_book);
    }

    @Override
    protected String getReportKey() {
        return "user_booking";
    }
}
