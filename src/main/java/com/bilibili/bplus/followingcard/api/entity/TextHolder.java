/*
 * Wraps one mutable String so holders can share and update it.
 */
package com.bilibili.bplus.followingcard.api.entity;

public class TextHolder {
    public TextHolder(String value) {
        this.value = value;
    }

    public String value;
}
