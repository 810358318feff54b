package app.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.pages.PlaySetFragment;

/**
 * The signed-in account's favourite folders: the space's favourites page for the account's own
 * mid, on a screen of its own; its route gives the same page as the favourites' video tab.
 */
public class FavoritePlaylistActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.favorite_tab_video);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlaySetFragment()).commit();
        }
    }

    /** The favourites' video tab (bilibili://main/favorite/playlist): the account's folders. */
    public static class PlaylistRoute implements Action<ItemPagerAdapter2.FragmentFactory> {
        @Override
        public ItemPagerAdapter2.FragmentFactory act(RouteRequest2 request) {
            return new PlaySetFragment();
        }
    }
}
