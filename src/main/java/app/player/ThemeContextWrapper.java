/*
 * Context wrapper that gives inflated views its own theme. getTheme builds the theme lazily by
 * copying the base context's theme and layering a style on it. getSystemService hands out a
 * LayoutInflater cloned into this wrapper, so inflation resolves attributes against that theme.
 * Resources and assets come from resolveResources, which caches its first result.
 */
package app.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;

public class ThemeContextWrapper extends ContextWrapper{
    private LayoutInflater inflater;
    private int themeResId;
    private Resources.Theme theme;
    private Configuration configuration;
    private Resources resources;

    /**
     * Passes a null base, so a base context must be attached through attachBaseContext before any
     * method that reads it is called.
     */
    public ThemeContextWrapper() {
        super(null);
    }

    public ThemeContextWrapper(Context base, @StyleRes int themeResId) {
        super(base);
        this.themeResId = themeResId;
    }

    /**
     * A theme given here is returned by getTheme as is; themeResId is applied to it only if
     * setTheme later changes the id.
     */
    public ThemeContextWrapper(Context base, Resources.Theme theme) {
        super(base);
        this.theme = theme;
    }

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    public Resources getResources() {
        return this.resolveResources();
    }

    private Resources resolveResources() {
        if(this.resources == null) {
            if(this.configuration == null) {
                this.resources = super.getResources();
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.resources = this.createConfigurationContext(this.configuration).getResources();
            }
        }

        return this.resources;
    }

    public void setTheme(int resBundle) {
        // Only a changed id is applied, and it is layered onto the existing theme rather than a
        // fresh one. For example, setTheme(A) then setTheme(B) keeps A's attributes wherever B
        // does not override them.
        if(this.themeResId != resBundle) {
            this.themeResId = resBundle;
            this.applyTheme();
        }

    }

    public int getThemeResId() {
        return this.themeResId;
    }

    public Resources.Theme getTheme() {
        if(this.theme != null) {
            return this.theme;
        } else {
            if(this.themeResId == 0) {
                // Zero means no style was chosen, so Theme_AppCompat_Light becomes the default.
                this.themeResId = SupportResourceIds.style.Theme_AppCompat_Light;
            }

            this.applyTheme();
            return this.theme;
        }
    }

    public Object getSystemService(String name) {
        if("layout_inflater".equals(name)) {
            if(this.inflater == null) {
                // Cached after the first request, so every caller gets the same inflater bound to
                // this wrapper.
                this.inflater = LayoutInflater.from(this.getBaseContext()).cloneInContext(this);
            }

            return this.inflater;
        } else {
            return this.getBaseContext().getSystemService(name);
        }
    }

    protected void onApplyTheme(Resources.Theme theme, int resid, boolean first) {
        theme.applyStyle(resid, true);
    }

    private void applyTheme() {
        // True only when the theme is first created; only then is the base context's theme copied
        // in.
        boolean needsApply = this.theme == null;
        if(needsApply) {
            this.theme = this.getResources().newTheme();
            Resources.Theme baseTheme = this.getBaseContext().getTheme();
            if(baseTheme != null) {
                this.theme.setTo(baseTheme);
            }
        }

        this.onApplyTheme(this.theme, this.themeResId, needsApply);
    }

    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }
}
