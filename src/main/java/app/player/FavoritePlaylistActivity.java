package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.pages.PlaySetFragment;

/**
 * The signed-in account's favourite folders (bilibili://main/favorite/playlist): the space's
 * favourites page for the account's own mid.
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

    /** Opens the folders from the route's context. */
    public static class PlaylistRoute implements Action<Void> {
        @Override
        public Void act(RouteRequest2 request) {
            Context context = request.context;
            if (context != null) {
                Intent intent = new Intent(context, FavoritePlaylistActivity.class);
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return null;
        }
    }
}
