package com.bilibili.bangumi.ui.page.detail;

/**
 * What the season page does once the user has signed in, after the season's rights are asked
 * again (BangumiDetailFragment.onAccountTopic hands it to the activity's handleSignIn).
 */
public interface SignInCallback {
    void onSignedIn();
}
