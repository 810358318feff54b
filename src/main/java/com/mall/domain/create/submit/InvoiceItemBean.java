/*
 * One invoice profile as exchanged in JSON: title variants, tax number, company contact and bank
 * fields, and a numeric invoice type.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class InvoiceItemBean extends BaseModel {
    @JSONField(name = "invoiceStatus")
    public String invoiceStatus;
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "companyAddress")
    public String companyAddress;
    @JSONField(name = "invoiceNumber")
    public String invoiceNumber;
    @JSONField(name = "phone")
    public String phone;
    @JSONField(name = "uid")
    public long uid;
    @JSONField(name = "invoiceTitleEn")
    public String invoiceTitleEn;
    @JSONField(name = "invoiceTitlePe")
    public String invoiceTitlePe;
    @JSONField(name = "bankAccount")
    public String bankAccount;
    @JSONField(name = "bankName")
    public String bankName;
    @JSONField(name = "invoiceType")
    public int invoiceType;
    /**
     * Has no explicit JSON key mapping and starts false on every new instance, including instances
     * built during parsing, unless the JSON carries a dataChanged key.
     */
    public boolean dataChanged = false;
}
