/*
 * Result of an invoice edit call: ids for the created, updated and default entries, plus a return
 * type code and message.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class InvoiceEditResultBean extends BaseModel {
    public long createId;
    public long defaultId;
    public String returnMsg;
    public int returnType;
    public long updateId;
}
