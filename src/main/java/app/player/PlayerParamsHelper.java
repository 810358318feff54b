/*
 * Writes the source, cid, start time and avid into the resolve parameters of the given player
 * params, changing that object in place and returning it.
 */
package app.player;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;

public class PlayerParamsHelper {

    /**
     * Synchronized on the class, so two calls through this helper never interleave their four
     * writes; a null params comes back as null, untouched.
     */
    public static synchronized PlayerParams updateParams(PlayerParams params, String from, long cid,
                                                         long startTime, long avid) {
        if (params != null) {
            ResolveResourceParams p = params.videoParams.getResolveParams();
            p.mFrom = from;
            p.mCid = cid;
            p.mStartTimeMS = startTime;
            p.mAvid = avid;
        }
        return params;
    }
}
