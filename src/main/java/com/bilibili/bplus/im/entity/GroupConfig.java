package com.bilibili.bplus.im.entity;

/**
 * The answer to whether the account may create a group of a kind.
 */
public class GroupConfig {
}
