package com.bilibili.bplus.im.abroad;

/**
 * 后台常驻服务
 */
public abstract class BaseKeepService extends BaseService {
}
