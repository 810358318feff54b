/*
 * Declares a banner data type that adds nothing to BaseInfoItem.
 */
package com.bilibili.ad.adview.banner;

import com.bilibili.adcommon.basic.model.BaseInfoItem;

public class BannerBean extends BaseInfoItem {

}
