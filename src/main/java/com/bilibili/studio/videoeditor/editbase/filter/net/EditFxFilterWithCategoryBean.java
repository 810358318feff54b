package com.bilibili.studio.videoeditor.editbase.filter.net;

import android.support.annotation.Keep;

import java.util.List;

/** The filter library's answer: its categories, each with its filters. */
@Keep
public class EditFxFilterWithCategoryBean {
    public List<CategoryDataBean> categories;

    @Keep
    public static class CategoryDataBean {
        public int id;
        public String name;
        public int rank;
        public int type;
        public List<EditFxFilterBean.FxDataBean> filterList;
    }
}
