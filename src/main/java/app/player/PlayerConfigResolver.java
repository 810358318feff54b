/*
 * Serves as the base for resolvers that build a MediaResource from params, a requested quality, a
 * quality table and the qualities the user can see. Gives subclasses a helper that produces player
 * config objects, one per entry in PLAYER_TYPES and in that order, each with its three codec and
 * list flags set to false.
 */
package app.player;

import android.content.Context;
import android.util.SparseArray;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resource.MediaResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayerConfigResolver extends HttpResponse {

    /**
     * The order here sets the order of configs in the returned array: IJK first, then the Android
     * player.
     */
    private static final String[] PLAYER_TYPES = {
            "IJK_PLAYER",
            "ANDROID_PLAYER"
    };

    public abstract MediaResource resolve(Context context, ResolveMediaResourceParams params,
                                          int requestQuality, SparseArray<StreamQuality> qualityArray, int[] userVisibleQualityArray) throws ResolveException;

    public JSONArray buildPlayerConfigs(String url, ResolveMediaResourceParams params) {
        JSONArray jarrayPlayerConfigs = new JSONArray();
        try {
            for (String player : PLAYER_TYPES) {
                JSONObject jobjPlayerConfig = new JSONObject();
                jobjPlayerConfig.put("use_list_player", false);
                jobjPlayerConfig.put("use_open_max_il", false);
                jobjPlayerConfig.put("use_mdeia_codec", false);
                jobjPlayerConfig.put("player", player);
                jarrayPlayerConfigs.put(jobjPlayerConfig);
            }
        } catch (JSONException e) {
            ErrorReporter2.report(e);
        }
        return jarrayPlayerConfigs;
    }
}
