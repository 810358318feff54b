/*
 * Tells whether the user is blocked and gives the message to show. isLimituser is true only when
 * is_limit is exactly 1.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class LimitStatusModel {
        @JSONField(name = "is_limit")
        public int isLimit ; //1：拉黑，0：未拉黑，
        @JSONField(name = "limit_msg")
        public String msg ;//拉黑提示语


        public boolean isLimituser(){
                return isLimit == 1;
        }
}
