/*
 * Shows the purchased-games list from one request, with a purchase-specific empty image, its own
 * toolbar title and the user_purchase exposure key for row exposure reports.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.widget.FragmentContainerActivity;

public class MinePurchasedGameFragment extends BaseGameListFragment implements FragmentContainerActivity.TitleProvider {

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean anonymous) {
        GiftInfosCall call = getApiService().getMinePurchasedGames();
        call.setCacheReadable(!anonymous);
        call.enqueue(new PlainListCallback(this));
        return call;
    }

    @Override
    public void showEmpty() {
        showImageTip(R2.drawable.biligame_empty_pay);
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(R2.string.biligame_mine_text_game_buy);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    protected String getReportKey() {
        return "user_purchase";
    }
}
