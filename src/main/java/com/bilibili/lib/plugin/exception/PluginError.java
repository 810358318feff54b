/*
 * Checked exception base for the plugin system that carries a numeric error code along with a
 * message, a cause or both. The codes are grouped by thousands: 1xxx for general failures, 2xxx
 * for update, 3xxx for install and 4xxx for load. Subclasses such as LoadError and UpdateError
 * pass their code through these constructors. Callers read it back with getCode to tell specific
 * failures apart, since the subclass only tells which stage failed.
 */
package com.bilibili.lib.plugin.exception;

@SuppressWarnings("WeakerAccess")
public class PluginError extends Exception {
    /**
     * 内部错误
     */
    public static final int ERROR_INTERNAL = 1002;
    /**
     * 重试过多
     */
    public static final int ERROR_OVER_RETRY = 1001;

    /**
     * 更新失败：取消更新
     */
    public static final int ERROR_UPD_CANCELED = 2001;
    /**
     * 更新失败：下载队列失败
     */
    public static final int ERROR_UPD_DOWNLOAD = 2002;
    /**
     * 更新失败：暂存空间不足
     */
    public static final int ERROR_UPD_NO_TEMP = 2003;
    /**
     * 更新失败：解压失败
     */
    public static final int ERROR_UPD_EXTRACT = 2004;
    /**
     * 更新失败：空间不足
     */
    public static final int ERROR_UPD_CAPACITY = 2005;
    /**
     * 更新失败：请求失败
     */
    public static final int ERROR_UPD_REQUEST = 2006;
    /**
     * 更新失败：Odex路径
     */
    public static final int ERROR_UPD_ODEX_DIR = 2007;
    /**
     * 更新失败：So库路径
     */
    public static final int ERROR_UPD_SO_DIR = 2008;
    /**
     * 更新失败：不合法的升级包
     */
    public static final int ERROR_UPD_MATERIAL_INVALID = 2009;


    /**
     * 安装失败：本地无资源
     */
    public static final int ERROR_INS_NOT_FOUND = 3001;
    /**
     * 安装失败：签名不对
     */
    public static final int ERROR_INS_SIGNATURE = 3003;
    /**
     * 安装失败：安装失败
     */
    public static final int ERROR_INS_INSTALL = 3004;
    /**
     * 安装失败：空间不足
     */
    public static final int ERROR_INS_CAPACITY = 3005;
    /**
     * 安装失败：路径异常
     */
    public static final int ERROR_INS_INSTALL_PATH = 3006;

    /**
     * 加载失败：本地无资源
     */
    public static final int ERROR_LOAD_NOT_FOUND = 4001;
    /**
     * 加载失败：So库安装
     */
    public static final int ERROR_LOAD_SO_INSTALL = 4004;
    /**
     * 加载失败：获取classloader
     */
    public static final int ERROR_LOAD_CLASSLOADER = 4005;
    /**
     * 加载失败：加载Asset Manager
     */
    public static final int ERROR_LOAD_ASSET_MANAGER = 4006;
    /**
     * 加载失败：加载Class
     */
    public static final int ERROR_LOAD_CLASS = 4007;
    /**
     * 加载失败：加载Behavior
     */
    public static final int ERROR_LOAD_BEHAVIOR = 4008;
    /**
     * 加载失败：加载入口类
     */
    public static final int ERROR_LOAD_BEHAVIOR_ENTRY = 4009;
    /**
     * 加载失败：未加载
     */
    public static final int ERROR_LOAD_NOT_LOADED = 4010;
    /**
     * 加载失败：创建入口类
     */
    public static final int ERROR_LOAD_CREATE_PLUGIN = 4011;
    /**
     * 加载失败：加载依赖
     */
    public static final int ERROR_LOAD_DEPENDENCY = 4012;
    /**
     * 加载失败：无法获取包信息
     */
    public static final int ERROR_LOAD_PACKAGE_INFO = 4013;
    /**
     * 加载失败：无法获取配置信息
     */
    public static final int ERROR_LOAD_CONFIG_INFO = 4014;

    /**
     * Set once by a constructor and never changed. It is not checked, so any int is accepted,
     * including values that match none of the constants above.
     */
    private final int mCode;

    /**
     * Message-only form, so no cause is attached.
     */
    public PluginError(String message, int code) {
        super(message);
        mCode = code;
    }

    /**
     * Exception(Throwable) makes the message cause.toString() when the cause is non-null, so the
     * text comes from the wrapped failure.
     */
    public PluginError(Throwable cause, int code) {
        super(cause);
        mCode = code;
    }

    /**
     * Keeps both an explicit message and the underlying cause.
     */
    public PluginError(String message, Throwable cause, int code) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
