package com.bilibili.column.api.response;

import java.util.List;

public class BaseListItemsData<T> {
    public List<T> list;
}
