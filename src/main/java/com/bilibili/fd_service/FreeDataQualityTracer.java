/*
 * Callback that receives quality results as QualityResult objects; DEFAULT_TRACER discards them.
 * The nested enums map each constant to a fixed int through getValue, for example TYPE_CT_PKG
 * gives 6.
 */
package com.bilibili.fd_service;

public interface FreeDataQualityTracer {

    void trace(QualityResult result);

    /**
     * 默认什么都不做的实现类
     */
    FreeDataQualityTracer DEFAULT_TRACER = result -> {
        //什么都不用做
    };

    /**
     * toString labels each field with an m prefix, such as mReason=, and that is the form that
     * appears in logs.
     */
    class QualityResult {
        public FreeDataType freeDataType;
        public ResourceType resourceType;
        /**
         * Inside this interface the name refers to the nested enum below, which shadows the
         * package's FreeDataResult class, so this field holds SUCCESS or FAIL rather than a URL
         * result.
         */
        public FreeDataResult freeDataResult;
        public int reason;
        public String urlFail;
        public String userMob;

        @Override
        public String toString() {
            return "QualityResult{" +
                    "mFreeDataType=" + freeDataType +
                    ", mResourceType=" + resourceType +
                    ", mFreeDataResult=" + freeDataResult +
                    ", mReason=" + reason +
                    ", mUrlFail='" + urlFail + '\'' +
                    ", mUserMob='" + userMob + '\'' +
                    '}';
        }
    }

    //免流类型
    enum FreeDataType {
        TYPE_CM_CARD(1), TYPE_CU_CARD(2), TYPE_CT_CARD(3), TYPE_CM_PKG(4), TYPE_CU_PKG(5), TYPE_CT_PKG(6);
        private int mValue;

        FreeDataType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    //资源类型
    enum ResourceType {
        TYPE_FILE(0), TYPE_VIDEO(1);
        private int mValue;

        ResourceType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    enum FreeDataResult {
        SUCCESS(1), FAIL(2);
        private int mValue;
        FreeDataResult(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
    }

}
