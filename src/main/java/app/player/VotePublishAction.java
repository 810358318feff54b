/*
 * Router action that builds the link to the vote-creation web page. For a positive vote_id it
 * appends a vote_cfg query parameter holding the vote config, serialized to JSON and URL-encoded.
 */
package app.player;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.followingcard.widget.span.VoteSpan;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

//投票
public class VotePublishAction implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return buildVoteUri(request);
    }

    public Uri buildVoteUri(RouteRequest2 request) {
        if(request != null && request.context != null){
            long voteId = request.extras.getLong("vote_id");

            Uri uri;
            VoteSpan.VoteCfg voteCfg = new VoteSpan.VoteCfg();

            voteCfg.voteId = voteId;
            String url = "https://t.bilibili.com/vote/h5/index/#/create";
            // A zero or missing vote_id gives the bare page link with no query, since getLong
            // returns 0 when the key is absent.
            uri = Uri.parse(url + (voteId > 0 ? ("?vote_cfg=" + Uri.encode(JSONObject.toJSONString(voteCfg))) : ""));

            return uri;
        }
        return null;
    }

}
