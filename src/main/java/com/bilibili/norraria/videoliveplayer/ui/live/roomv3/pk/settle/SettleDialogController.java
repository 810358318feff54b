/*
 * Turns a PK settle result into two display records, one for the winning side and one for its best
 * helper, plus a vote count, and opens or closes a settle dialog with them. fillUserInfo fills the
 * shared fields and show only reads them. If show runs first, it hands the dialog null records and
 * zero votes, and the dialog then sets up only its click handlers. One dialog instance is created
 * on first use and reused, and each show call either opens it or, if it is already added or
 * showing, dismisses it.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.settle;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKSettleEntity;

public class SettleDialogController {

    private Context context;

    private SettleDialogFragment fragment;

    private int userVotes;

    private SettleDialogFragment.SettleDialogUserInfo victorInfo;

    private SettleDialogFragment.SettleDialogUserInfo assistInfo;

    /**
     * The context is later cast to FragmentActivity in show, so it must be one.
     */
    public SettleDialogController(Context context) {
        this.context = context;
    }


    /**
     * Does nothing on a null entity, leaving earlier records and votes in place. The init side is
     * checked first, so if both sides are flagged as winners the init side wins; if neither is,
     * the victor record keeps the defaults of uid 0 and empty strings.
     */
    public void fillUserInfo(PKSettleEntity pkSettleEntity, int votes) {
        if (pkSettleEntity != null) {
            final PKSettleEntity myResultInfo = pkSettleEntity;

            int uid = 0;
            String face = "";
            String name = "";
            int levelColor = 0;
            int level = 0;
            int vipType = 0;
            int lordType = 0;
            String faceFrameUrl = "";
            String badge = "";

            PKSettleEntity.InitInfo initInfo = myResultInfo.initInfo;
            PKSettleEntity.MatchInfo matchInfo = myResultInfo.matchInfo;

            if (initInfo != null && initInfo.isWinner) {
                uid = initInfo.uid;
                face = initInfo.face;
                name = initInfo.uname;
                levelColor = initInfo.getMasterLevelColor();
                level = initInfo.getUpLevelNum();
                vipType = initInfo.vipType;
                if (initInfo.lordType != null) {
                    // A year flag takes precedence over a month flag; with neither, or with no
                    // lord info, lordType stays 0.
                    if (initInfo.lordType.isYearLord()) {
                        lordType = 2;
                    } else if (initInfo.lordType.isMonthLord()) {
                        lordType = 1;
                    }
                }
                faceFrameUrl = initInfo.userFaceFrame;
                if (initInfo.faceBadge != null) {
                    badge = initInfo.faceBadge.url;
                }
            } else if (matchInfo != null && matchInfo.isWinner) {
                uid = matchInfo.uid;
                face = matchInfo.face;
                name = matchInfo.uname;
                levelColor = matchInfo.getMasterLevelColor();
                level = matchInfo.getUpLevelNum();
                vipType = matchInfo.vipType;
                if (matchInfo.lordType != null) {
                    if (matchInfo.lordType.isYearLord()) {
                        lordType = 2;
                    } else if (matchInfo.lordType.isMonthLord()) {
                        lordType = 1;
                    }
                }
                faceFrameUrl = matchInfo.userFaceFrame;
                if (matchInfo.faceBadge != null) {
                    badge = matchInfo.faceBadge.url;
                }

            }

            victorInfo = new SettleDialogFragment.SettleDialogUserInfo(uid, face, name, level, levelColor, vipType, lordType, faceFrameUrl, badge);

            // Reset so the helper record never inherits the victor's values when bestUser is null.
            uid = 0;
            face = "";
            name = "";
            levelColor = 0;
            level = 0;
            vipType = 0;
            lordType = 0;
            faceFrameUrl = "";
            badge = "";

            PKSettleEntity.BestUser bestUser = myResultInfo.bestUser;
            if (bestUser != null) {
                face = bestUser.face;
                name = bestUser.uname;
                levelColor = bestUser.getLevelColor();
                level = bestUser.getUlLevelNum();
                vipType = bestUser.vipType;
                if (bestUser.lordType != null) {
                    if (bestUser.lordType.isYearLord()) {
                        lordType = 2;
                    } else if (bestUser.lordType.isMonthLord()) {
                        lordType = 1;
                    }
                }

                faceFrameUrl = bestUser.userFaceFrame;

                if (bestUser.faceBadge != null) {
                    badge = bestUser.faceBadge.url;
                }

            }

            assistInfo = new SettleDialogFragment.SettleDialogUserInfo(bestUser != null ? bestUser.uid : 0, face, name, level, levelColor, vipType, lordType, faceFrameUrl, badge);

            // A positive argument overrides the entity's count: votes 0 with an entity userVotes
            // of 15 gives 15, while votes 3 gives 3.
            userVotes = votes > 0 ? votes : myResultInfo.userVotes;
        }
    }


    public void show() {

        if (fragment == null) {
            fragment = SettleDialogFragment.newInstance();
        }

        // isShowing is raised as soon as show commits, before isAdded turns true, so a quick
        // second call still dismisses instead of adding the fragment twice.
        if (fragment.isAdded() || fragment.isShowing()) {
            fragment.dismissAllowingStateLoss();
        } else {
            fragment.setUserInfo(victorInfo, assistInfo, userVotes);

            fragment.show(((FragmentActivity) context).getSupportFragmentManager(), SettleDialogFragment.TAG);
        }
    }
}
