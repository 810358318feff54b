/*
 * Minimal Pager that carries only a page name and a login flag. Both bind methods do nothing and
 * getBundle returns null, so pages opened through it get no extras beyond the fragment name.
 */
package app.player;

import android.net.Uri;
import android.os.Bundle;

public class SimplePager implements Pager {

    private String name;

    private boolean needLogin;

    @Override
    public void bind(Object host, Bundle bundle) {

    }

    @Override
    public void bind(Object host, Uri data) {

    }

    @Override
    public Bundle getBundle() {
        return null;
    }

    void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean needLogin() {
        return needLogin;
    }

    void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
