/*
 * JSON model of one page of the order list; orders hold id, title, price, time and status.
 */
package com.bilibili.music.app.domain.business;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class OrderListPage {
    public boolean last;
    public int totalElements;
    public int totalPages;

    @JSONField(name = "content")
    public List<Order> orders = new ArrayList<>();

    @Keep
    public static class OrderTitle {

        public String date;

        public OrderTitle(String date) {
            this.date = date;
        }
    }

    @Keep
    public static class Order {

        public long ctime;
        public long mid; // 用户mid

        @JSONField(name = "order_id")
        public String orderId;

        @JSONField(name = "title")
        public String orderTitle;

        @JSONField(name = "total_price")
        public int totalPrice;

        public short status; // 3 为支付成功


        /**
         * Only status 3 gives the success label; any other value, 0 included, yields the unpaid
         * label.
         */
        public String getPayState() {
            if (status == 3) {
                return "支付成功";
            }

            return "未支付";
        }
    }
}
