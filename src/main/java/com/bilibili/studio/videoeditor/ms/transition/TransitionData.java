/*
 * Holds the transition list that fastjson parses from the server response, one TransitionBean per
 * effect, with @Keep keeping the field names available for that reflective mapping.
 */
package com.bilibili.studio.videoeditor.ms.transition;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class TransitionData {

    //转场数据
    public List<TransitionBean> trans;

    @Keep
    public class TransitionBean {

        public String cover;

        @JSONField(name = "download_url")
        public String downloadUrl;

        public int id;

        public String name;

        public int rank;
    }
}
