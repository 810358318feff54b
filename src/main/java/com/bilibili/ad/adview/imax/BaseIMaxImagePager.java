/*
 * Declares an abstract pager type that adds no members to BaseIMaxPager.
 */
package com.bilibili.ad.adview.imax;

public abstract class BaseIMaxImagePager extends BaseIMaxPager {
}
