/*
 * Maps the nested JSON path faqs.app_edit_faq onto Faq and then EditFaq through JSONField names.
 * Either level is null when its key is absent.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PreviewDataEdit {
    @JSONField(name = "faqs")
    public Faq faq;

    @Keep
    public static class Faq {
        @JSONField(name = "app_edit_faq")
        public EditFaq editFaq;
    }

    @Keep
    public static class EditFaq {
        public boolean state;
        public String questionTypeId;
        public String questionTypeName;
        public String url;
    }
}
