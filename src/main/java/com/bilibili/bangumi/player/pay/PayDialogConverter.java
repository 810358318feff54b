/*
 * Copies a season's pay dialog into the player's pay-dialog model, and maps single buttons in both
 * directions: title becomes label, link becomes url, and type is copied unchanged. A null input at
 * any level gives null, so a dialog without some button gets a null button rather than an empty
 * one.
 */
package com.bilibili.bangumi.player.pay;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;

public class PayDialogConverter {

    /**
     * The given badge goes to the right slot and the left badge stays null.
     */
    public static PgcPlayerPayDialog toPlayerPayDialog(BangumiUniformSeason.PayDialog dialog, String badgeRight) {
        return toPlayerPayDialog(dialog, null, badgeRight);
    }

    public static PgcPlayerPayDialog toPlayerPayDialog(BangumiUniformSeason.PayDialog dialog, String leftBadge, String rightBadge) {
        if (dialog == null)
            return null;
        PgcPlayerPayDialog result = new PgcPlayerPayDialog();
        result.title = dialog.title;
        result.desc = dialog.desc;
        result.btnLeft = toPlayerPayButton(dialog.btnLeft);
        result.btnRight = toPlayerPayButton(dialog.btnRight);
        result.bottom = toPlayerPayButton(dialog.bottom);
        result.badgeLeft = leftBadge;
        result.badgeRight = rightBadge;
        return result;
    }

    public static PgcPlayerPayDialog.Button toPlayerPayButton(BangumiUniformSeason.PayDialogButton button) {
        if (button == null)
            return null;
        PgcPlayerPayDialog.Button result = new PgcPlayerPayDialog.Button();
        result.label = button.title;
        result.type = button.type;
        result.url = button.link;
        return result;
    }

    /**
     * Reverses toPlayerPayButton field by field, so a button converted both ways keeps the same
     * title, type and link values.
     */
    public static BangumiUniformSeason.PayDialogButton toPayDialogButton(PgcPlayerPayDialog.Button button) {
        if (button == null)
            return null;
        BangumiUniformSeason.PayDialogButton result = new BangumiUniformSeason.PayDialogButton();
        result.title = button.label;
        result.type = button.type;
        result.link = button.url;
        return result;
    }
}
