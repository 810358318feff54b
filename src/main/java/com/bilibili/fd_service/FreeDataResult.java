/*
 * Mutable result of a URL transform, filled in by the helpers and by FreeDataManager, with chained
 * setters that return this. isSuccess needs both SUCCESS and a non-empty transUrl, so a fresh
 * instance, whose resultType is null, counts as a failure.
 */
package com.bilibili.fd_service;

import android.text.TextUtils;

/**
 * description: FreeData统一的返回结果
 */
public class FreeDataResult {
    public enum ResultType {SUCCESS, FAILED, IP_INVALIDE}

    public String originUrl; //原始的url
    public String transUrl; //转换后的url
    public ResultType resultType; //返回结果的类型
    public int errorCode; //错误码
    public String userId; //用户id
    /**
     * Created on the first append, so getMessage returns "" until something has been appended.
     */
    private StringBuilder messageBuilder; //提示信息
    /**
     * checkedIp and tips start as "", so toString leaves them out until they are set to non-empty
     * text.
     */
    public String checkedIp = ""; //校验过的ip
    private String tips = "";

    /**
     * @return 结果为成功并且转换后的url不为空
     */
    public boolean isSuccess() {
        return resultType == ResultType.SUCCESS && !TextUtils.isEmpty(transUrl);
    }


    //=========================== 链式方法 =======================================//

    public FreeDataResult setErrorCode(int code) {
        errorCode = code;
        return this;
    }

    public FreeDataResult setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public FreeDataResult setCheckedIp(String ip) {
        checkedIp = ip;
        return this;
    }

    /**
     * When isSplitter is true, "; " follows the text. Example: appendMessageLine("a") then
     * appendMessage("b", false) gives "a; b".
     */
    public FreeDataResult appendMessage(String message, boolean isSplitter) {
        if (messageBuilder == null) {
            messageBuilder = new StringBuilder();
        }
        messageBuilder.append(message);
        if (isSplitter) {
            messageBuilder.append("; ");
        }
        return this;
    }

    public FreeDataResult appendMessageLine(String message) {
        return appendMessage(message, true);
    }

    public String getMessage() {
        return messageBuilder == null ? "" : messageBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("originUrl : ").append(originUrl).append("\n")
                .append(" transUrl : ").append(transUrl).append("\n")
                .append(" errorcode : ").append(errorCode).append("\n")
                .append(" userid : ").append(userId).append("\n");
        // Printed once any append has run, even if only empty strings were appended.
        if (messageBuilder != null) {
            builder.append(" message : ").append(messageBuilder.toString()).append("\n");
        }

        if (!TextUtils.isEmpty(checkedIp)) {
            builder.append(" checked ip : ").append(checkedIp).append("\n");
        }

        if (resultType != null) {
            builder.append(" result : ").append(resultType.toString()).append("\n");
        }

        if (!TextUtils.isEmpty(tips)) {
            builder.append(" tips : ").append(tips).append("\n");
        }

        return builder.toString();
    }

    public FreeDataResult setTips(String tips) {
        this.tips = tips;
        return this;
    }
}
