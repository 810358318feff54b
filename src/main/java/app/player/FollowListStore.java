/*
 * Stores the followed-account id list in the FOLLOW_INFO table and reads it back through
 * DbManager.getSession, which must already hold an open session.
 */
package app.player;

import com.bilibili.bplus.im.entity.FollowInfo;

import java.util.LinkedList;
import java.util.List;

public class FollowListStore {

    public static void saveFollowIds(List<Long> ids){

        if(ids != null){
            List<FollowInfo> followInfos = new LinkedList<>();
            for (long id : ids){
                followInfos.add(new FollowInfo(id));
            }
            // The old rows are deleted before the new ones go in, so the table ends with exactly
            // the given ids; a null list leaves the table untouched, an empty one clears it.
            DbManager.getSession().getFollowInfoDao().deleteAll();
            DbManager.getSession().getFollowInfoDao().insertOrReplaceInTx(followInfos);
        }
    }

    public static List<Long> loadFollowIds(){
        List<Long> followIds = new LinkedList<>();

        List<FollowInfo> followInfos = DbManager.getSession().getFollowInfoDao().queryBuilder().list();
        for (FollowInfo followInfo : followInfos){
            followIds.add(followInfo.getId());
        }
        return followIds;
    }

}
