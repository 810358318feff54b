package com.bilibili.bangumi.ui.page.review;

/**
 * The review home under its other route (activity://bangumi/review/home): the same page as
 * {@link ReviewIndexActivity}.
 */
public class ReviewHomeActivity extends ReviewIndexActivity {
}
