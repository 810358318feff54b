/*
 * Auto play callback that can also look up the card at a position, or null.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

public interface AutoPlayCardProvider extends AutoPlayCallback {

    @Nullable
    FollowingCard getCard(int position);
}
