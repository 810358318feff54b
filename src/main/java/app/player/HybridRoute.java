/*
 * Describes where a router path leads: a login flag, a target given as a component class name or
 * an activity class, and the parameter names parsed from the registered pattern. HybridRouter
 * fills in the target and the names while registering, and reads them when converting an Intent.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * 通用Hybrid路由，映射一个路由path到一个Activity容器和fragment中
 */
public class HybridRoute {

    // path
    private final String path;
    // 是否需要登录
    private final boolean loginRequired;
    // fragment类
    private final Class<? extends Fragment> fragmentClass;
    // 跳转到一个固定的Activity容器
    private Class<? extends Activity> activityClass;
    // 目标组件的类全名
    private String fragmentName;

    /**
     * Names are kept in pattern order; extractPathParams pairs them with the trailing URI segments
     * in this order.
     */
    private ArrayList<String> pathParams = new ArrayList<>(1);

    public HybridRoute(@Nullable String fragmentName, String path, boolean loginRequired) {
        this.fragmentName = fragmentName;
        fragmentClass = null;
        this.path = path;
        this.loginRequired = loginRequired;
    }

    /**
     * fragmentName stays null here, so registration gives the route the router's default host as
     * its target.
     */
    public HybridRoute(String path, boolean loginRequired) {
        fragmentClass = null;
        this.path = path;
        this.loginRequired = loginRequired;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public String getPath() {
        return path;
    }

    @Nullable
    Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    @Nullable
    String getFragmentName() {
        return fragmentName;
    }

    void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    ArrayList<String> getPathParams() {
        return pathParams;
    }

    void addPathParam(String paramName) {
        this.pathParams.add(paramName);
    }

}
