/*
 * Top-level response for the mine page; content sits under "vo", and MineDataLoader reads
 * codeType, which this class takes from BaseModel.
 */
package com.mall.domain.mine;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class MineDataBean extends BaseModel {

    @JSONField(name = "vo")
    public MineDataVoBean vo;


}
