package com.bilibili.column.api.search;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bilibili.okretro.GeneralResponse;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/** Reads the search's answer for the article type into its page of articles. */
public class ColumnSearchResponseConverter implements Converter<ResponseBody, GeneralResponse<ColumnSearchResult>> {
    @Override
    public GeneralResponse<ColumnSearchResult> convert(ResponseBody value) throws IOException {
        try {
            return JSON.parseObject(value.string(), new TypeReference<GeneralResponse<ColumnSearchResult>>() { });
        } finally {
            value.close();
        }
    }
}
