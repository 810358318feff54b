package com.bilibili.bplus.im.entity;

/**
 * The answer to a fan group sign-in.
 */
public class SignResult {
}
