/*
 * Maps a response code to a fixed Chinese message for display; each known code gets its own text
 * from the switch, and the static method keeps no state.
 */
package com.bilibili.studio.videoeditor.bgm;

public class BgmErrorMessages {

    public static String getErrorMessage(int code){
        String errorMsg;
      switch (code){
            case 7201006:
                errorMsg = "音频未找到";
                break;
            case 7201007:
                errorMsg = "没有有效的url";
                break;
            case 7201008:
                errorMsg = "资源已下架";
                break;
            case 72010081:
                errorMsg = "资源地域限制";
                break;
            case 72010020:
                errorMsg = "未明确定义受限";
                break;
            case 72010021:
                errorMsg = "权益余额不足";
                break;
            case 72010022:
                errorMsg = "没有权益";
                break;
            case 72010023:
                errorMsg = "不是会员";
                break;
            case 72010024:
                errorMsg = "当前地区受限";
                break;
            case 72010026:
                errorMsg = "会员受限";
                break;
            case 72010027:
                errorMsg = "版权受限";
                break;
            // Any code not listed, including zero or negative values, falls back to a generic
            // network retry message.
            default:
                errorMsg = "网络开小差了，稍后重试下~";
                break;
      }
      return errorMsg;
    }
}
