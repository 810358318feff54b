/*
 * Wraps the version info bean, which is read from and written to the JSON key "vo" rather than the
 * field name.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class DistrictDLDataBean extends BaseModel {
    @JSONField(name = "vo")
    public VersionInfoBean versionInfo;
}
