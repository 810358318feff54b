/*
 * Holds what PageOpener needs to open one page: the source context or fragment, the page, a from
 * tag, a request code and whether login is required. The constructor requires a context or a
 * fragment and a way to locate the page. When only a fragment name is given, it wraps that name in
 * a SimplePager, so pager is never null after construction.
 */
package app.player;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * This class is used to build a page open request.
 */
public class PageOpenRequest {

    /**
     * The fields are package-private and are read directly by PageOpener.open.
     */
    Context context;
    Fragment fragment;
    String targetFragmentName = "";
    String from = "";
    int requestCode = 0;
    boolean needLogin = false;
    Pager pager;

    PageOpenRequest(Context context, Fragment fragment, String targetFragmentName, String from, int requestCode, boolean needLogin, Pager pager) {
        this.context = context;
        this.fragment = fragment;
        this.targetFragmentName = targetFragmentName;
        this.from = from;
        this.requestCode = requestCode;
        this.needLogin = needLogin;
        this.pager = pager;

        if (this.context == null && this.fragment == null) {
            throw new IllegalArgumentException("we need a context to open activity");
        }

        if (this.pager == null && TextUtils.isEmpty(this.targetFragmentName)) {
            throw new IllegalArgumentException("we need a pagerObj or targetFragmentFullName to locate page");
        }

        // Example: a null pager with name "x.SongFragment" and needLogin true becomes a
        // SimplePager with that name and flag. When a pager is supplied, PageOpener ignores
        // targetFragmentName and needLogin.
        if (this.pager == null && !TextUtils.isEmpty(this.targetFragmentName)) {
            SimplePager emptyPager = new SimplePager();
            emptyPager.setNeedLogin(needLogin);
            emptyPager.setName(targetFragmentName);
            this.pager = emptyPager;
        }
    }

    public static class Builder {
        private Context context;
        private Fragment fragment;
        private String targetFragmentName;
        private String from;
        private int requestCode;
        private boolean needLogin;
        private Pager pager;

        /**
         * Clears fragment, so a request built with a context is always opened from that context.
         */
        public Builder setContext(Context context) {
            this.context = context;
            this.fragment = null;
            return this;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setNeedLogin(boolean needLogin) {
            this.needLogin = needLogin;
            return this;
        }

        public Builder setPager(Pager pagerObj) {
            this.pager = pagerObj;
            return this;
        }

        /**
         * The builder has no setters for fragment or targetFragmentName, so build throws
         * IllegalArgumentException unless setContext and setPager were given non-null values.
         */
        public PageOpenRequest build() {
            return new PageOpenRequest(context, fragment, targetFragmentName, from, requestCode, needLogin, pager);
        }
    }
}
