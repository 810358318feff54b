/*
 * Immutable description of how to build one tab page: the PageFragment class to instantiate,
 * optional fragment arguments, an optional preloader and an optional tab tip configuration.
 * Instances come only from PageRouteBuilder.build, because the constructor is private and the
 * fields are set only there.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;

public final class PageRoute {
    @Nullable
    private Class<? extends PageFragment> pageClass;
    @Nullable
    private Bundle arguments;
    @Nullable
    private ContextInitializer preloader;
    /**
     * MultiPageFragment reads this to decide whether a tab gets a tip bubble; null means no
     * bubble.
     */
    private TabTip tabConfig;

    private PageRoute() {

    }

    public Class<? extends PageFragment> getPageClass() {
        return pageClass;
    }

    public Bundle getArguments() {
        return arguments;
    }

    @Nullable
    public ContextInitializer getPreloader() {
        return preloader;
    }

    @Nullable
    public TabTip getTabConfig() {
        return tabConfig;
    }

    public static class PageRouteBuilder {
        @Nullable
        private Class<? extends PageFragment> pageClass;
        @Nullable
        private Bundle arguments;
        @Nullable
        private ContextInitializer preloader;
        private TabTip tabConfig;

        public PageRouteBuilder setPageClass(@Nullable Class<? extends PageFragment> pageClass) {
            this.pageClass = pageClass;
            return this;
        }

        public PageRouteBuilder setArguments(@Nullable Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public PageRouteBuilder setPreloader(@Nullable ContextInitializer preloader) {
            this.preloader = preloader;
            return this;
        }

        public PageRouteBuilder setTabConfig(TabTip tabConfig) {
            this.tabConfig = tabConfig;
            return this;
        }

        /**
         * Validates before building, so every built route has a page class. Values are copied into
         * a new route, so later setter calls do not change routes already built.
         */
        public PageRoute build() {
            validate();
            PageRoute route = new PageRoute();
            route.pageClass = this.pageClass;
            route.arguments = this.arguments;
            route.preloader = this.preloader;
            route.tabConfig = this.tabConfig;
            return route;
        }

        private void validate() {
            // Only the page class is required; the arguments, preloader and tab config may stay
            // null.
            if (pageClass == null) {
                throw new IllegalArgumentException("pageClazz must be noNull");
            }
        }
    }

}
