/*
 * Maps an account's official verification into a type and description, and converts an account
 * OfficialInfo role into one of three type constants.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.OfficialInfo;

@Keep
public class OfficialVerify {

    public static final int NORMAL = -1;//无认证
    public static final int PERSON_V = 0;//个人
    public static final int COMPANY_V = 1;//机构


    @JSONField(name = "type")
    public int type;
    @JSONField(name = "desc")
    @Nullable
    public String desc;


    /**
     * Role 0 gives NORMAL, roles 1 and 2 give PERSON_V, roles 3 to 6 give COMPANY_V, and any other
     * role or a null input gives NORMAL; e.g. role 4 yields type 1. desc is never set here, so it
     * stays null.
     */
    public static OfficialVerify convert(OfficialInfo officialInfo) {
        OfficialVerify result = new OfficialVerify();
        if (officialInfo != null) {
            switch (officialInfo.getRole()) {
                case 0:
                    result.type = NORMAL;
                    break;

                case 1:
                case 2:
                    result.type = PERSON_V;
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                    result.type = COMPANY_V;
                    break;
                default:
                    result.type = NORMAL;
            }
        } else {
            result.type = NORMAL;
        }
        return result;
    }
}
