/*
 * Holds one transition entry as the adapter draws it and the downloader uses it: display fields,
 * download address, selection flag and download state.
 */
package com.bilibili.studio.videoeditor.ms.transition;

import android.support.annotation.Keep;

@Keep
public class TransitionSelectItem {

    /**
     * transition 转场特效
     */
    public int id;//ID

    public String uuid;//资源ID

    public String name;//转场特效的名称

    public String coverUrl;//封面链接

    public String downloadUrl;//下载地址

    public String transitionFile;

    public String transitionFileLic;//授权文件

    public int rank;

    public boolean isSelected;

    public int resState;//下载状态
}
