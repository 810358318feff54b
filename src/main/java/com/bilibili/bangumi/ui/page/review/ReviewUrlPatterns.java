/*
 * Holds case-insensitive regexes for review-related URL paths, where the digit groups capture
 * media, review and long-review ids.
 */
package com.bilibili.bangumi.ui.page.review;

import java.util.regex.Pattern;

public class ReviewUrlPatterns {

    /**
     * None of these patterns is anchored, so with find() "/review/media/12/long/34" also matches
     * reviewPattern, mediaPattern and reviewMediaPattern. The order in which they are tried
     * decides which one wins.
     */
    public static final Pattern mediaPattern = Pattern.compile(
            "/media/(\\d+)", Pattern.CASE_INSENSITIVE);

    public static final Pattern reviewPattern = Pattern.compile(
            "/review", Pattern.CASE_INSENSITIVE);

    public static final Pattern reviewMediaPattern = Pattern.compile(
            "/review/media/(\\d+)", Pattern.CASE_INSENSITIVE);

    public static final Pattern longReviewMediaPattern = Pattern.compile(
            "/review/media/(\\d+)/long/(\\d+)", Pattern.CASE_INSENSITIVE);

    public static final Pattern openingPattern = Pattern.compile(
            "/review/extra/opening", Pattern.CASE_INSENSITIVE);

    public static final Pattern rulesPattern = Pattern.compile(
            "/review/extra/rules", Pattern.CASE_INSENSITIVE);

    public static final Pattern reviewDetailPattern = Pattern.compile(
            "/review/(\\d+)", Pattern.CASE_INSENSITIVE);

    public static final Pattern longReviewDetailPattern = Pattern.compile(
            "/review/(\\d+)/long/(\\d+)", Pattern.CASE_INSENSITIVE);
}
