/*
 * Holds the parsed reply of a rights check: paid and unpaid ids, limits, membership state, and
 * used and total counts for two quotas. From these, hasRight and shouldLogin decide whether the
 * checked songs may be used.
 */
package com.bilibili.music.app.domain.privilege;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

@Keep
public class ValidationResult {

    public static final int STATE_EXPIRED = 0;

    public static final int STATE_OK = 1;

    public static final int STATE_FROZEN = 2;

    public static final int STATE_CLOASED = 3;

    /**
     * Sample non-zero values of limit. hasRight refuses any non-zero limit, not only these two.
     */
    public static final int LIMIT_REGION = 1;

    public static final int LIMIT_DEVICE = 2;


    public long mid;

    @JSONField(name = "privilege")
    public int privilegeAct;

    @JSONField(name = "negnum")
    public int numToUse;

    @JSONField(name = "mvp")
    public int mvpType = 0;

    public List<Long> payed = Collections.emptyList();

    public List<Long> unpay = Collections.emptyList();

    public int limit = 0;

    /**
     * Stays -1 when absent. hasRight treats 1 as usable and 2 or 3 as blocked, matching STATE_OK,
     * STATE_FROZEN and STATE_CLOASED.
     */
    public int status = -1;


    @JSONField(name = "btotal")
    public int biliTotal;

    @JSONField(name = "bused")
    public int biliUsed;

    @JSONField(name = "mtotal")
    public int monCardTotal;

    @JSONField(name = "mused")
    public int monCardUsed;

    @JSONField(name = "paytype")
    public int payType = -1;

    public boolean hasRight() {
        boolean allPaid = unpay == null || unpay.isEmpty();
        // The checks run in order: a limit or a required login denies first, then payType 0
        // grants. After that only a fully paid set can pass; any unpaid id gives false.
        if (limit != 0 || shouldLogin()) {
            return false;
        } else if (payType == 0) {
            return true;
        } else if (allPaid) {
            if (mvpType > 0 && (status == 2 || status == 3)) {
                return false;
            } else if (mvpType > 0 && status == 1) {
                // For a member in good standing, the request fits only if the new uses plus both
                // used counts stay within both totals. For example, numToUse 2, monCardUsed 3 and
                // biliUsed 4 give 9, which is at most totals of 5 and 5, so the result is true.
                return (numToUse + monCardUsed + biliUsed) <= (monCardTotal + biliTotal);
            }
            return true;
        }
        return false;
    }

    /**
     * A login is needed only when some id is unpaid and mid is 0.
     */
    public boolean shouldLogin() {
        boolean allPaid = unpay == null || unpay.isEmpty();
        return !allPaid && mid == 0;
    }

}
