/*
 * Stand-in for the payment SDK's JSON array (org.json.alipay.a_2), which no registry serves.
 * It hands the work on to the framework's org.json.JSONArray; arrays and objects parsed from
 * text, nested ones included, come back as a_2 and b_2.
 */
package org.json.alipay;

import java.util.Collection;

public class a_2 extends org.json.JSONArray {

    public a_2(Collection<?> values) {
        super(values);
    }

    public a_2(String json) {
        this((org.json.JSONArray) b_2.parse(json));
    }

    a_2(org.json.JSONArray values) {
        for (int i = 0; i < values.length(); i++) {
            put(values.opt(i));
        }
    }

    /** The number of values. */
    public int a() {
        return length();
    }

    /** The value at the index, or null. */
    public Object a(int index) {
        return opt(index);
    }
}
