package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bilibili.magicasakura.widgets.Tintable;

/**
 * Theme colours of the app: colour resources, colour ints and theme attributes go through the
 * installed {@link ColorProvider} (the app's theme palette), so that tinted views, drawables and
 * spans follow the chosen theme.
 */
public class ThemeUtils {

    /** Maps colour resources and raw colours to the active theme. */
    public interface ColorProvider {
        @ColorInt
        int getColor(Context context, int colorId);

        @ColorInt
        int mapColor(Context context, @ColorInt int color);
    }

    /** State sets of the theme's state lists: the plain state, the pressed one and the selected one. */
    public static final int[] defaultStateSet = {-android.R.attr.state_pressed, -android.R.attr.state_selected};
    public static final int[] secondaryStateSet = {android.R.attr.state_pressed};
    public static final int[] iconStateSet = {android.R.attr.state_selected};

    private static final ThreadLocal<TypedValue> TYPED_VALUE = new ThreadLocal<>();

    @Nullable
    private static ColorProvider colorProvider;

    public static void setColorProvider(@Nullable ColorProvider provider) {
        colorProvider = provider;
    }

    // ---- colour resources ----

    /** The theme's colour for a colour resource (or a theme attribute that holds a colour). */
    @ColorInt
    public static int getThemeColor(Context context, int colorId) {
        // a theme attribute stands for the colour that the theme gives it
        if (isAttr(context, colorId)) {
            return getThemeAttrColor(context, colorId);
        }
        if (colorProvider != null) {
            return colorProvider.getColor(context, colorId);
        }
        return ContextCompat.getColor(context, colorId);
    }

    private static boolean isAttr(Context context, int id) {
        if (id == 0 || id == -1) {
            return false;
        }
        try {
            return "attr".equals(context.getResources().getResourceTypeName(id));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public static int getColor(Context context, int colorId) {
        return getThemeColor(context, colorId);
    }

    public static int resolveColor(Context context, int colorId) {
        return getThemeColor(context, colorId);
    }

    public static int getColorById(Context context, int colorId) {
        return getThemeColor(context, colorId);
    }

    public static int getThemedColor(Context context, int colorId) {
        return getThemeColor(context, colorId);
    }

    public static int getThemeColorById(Context context, int colorId) {
        return getThemeColor(context, colorId);
    }

    public static int resolveColorRes(Context context, int colorId) {
        return getThemeColor(context, colorId);
    }

    public static int resolveThemeColor(Context context, int colorId) {
        return getThemeColor(context, colorId);
    }

    /** The theme's colour for a raw colour int. */
    @ColorInt
    public static int replaceColor(Context context, @ColorInt int color) {
        if (colorProvider != null) {
            return colorProvider.mapColor(context, color);
        }
        return color;
    }

    public static int adjustColor(Context context, @ColorInt int color) {
        return replaceColor(context, color);
    }

    public static int tintColor(Context context, @ColorInt int color) {
        return replaceColor(context, color);
    }

    /** A colour state list resource, or a plain colour resource as the theme's colour. */
    @Nullable
    public static ColorStateList getColorStateList(Context context, int resId) {
        ColorStateList list = AppCompatResources.getColorStateList(context, resId);
        if (list != null && !list.isStateful()) {
            return ColorStateList.valueOf(getThemeColor(context, resId));
        }
        return list;
    }

    /** A colour state list with each of its states' colours mapped to the theme. */
    @Nullable
    public static ColorStateList resolveTint(Context context, @Nullable ColorStateList list) {
        if (list == null || colorProvider == null) {
            return list;
        }
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {android.R.attr.state_selected},
                {android.R.attr.state_checked}, {android.R.attr.state_activated}, {}};
        int[] colors = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            colors[i] = replaceColor(context, list.getColorForState(states[i], list.getDefaultColor()));
        }
        return new ColorStateList(states, colors);
    }

    @Nullable
    public static ColorStateList resolveTint(Context context, int resId) {
        return resolveTint(context, AppCompatResources.getColorStateList(context, resId));
    }

    // ---- theme attributes ----

    private static TypedValue typedValue() {
        TypedValue value = TYPED_VALUE.get();
        if (value == null) {
            value = new TypedValue();
            TYPED_VALUE.set(value);
        }
        return value;
    }

    /** The resource id that a theme attribute points at, 0 when it holds none. */
    public static int resolveAttrResId(Context context, int attr) {
        TypedValue value = typedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    public static int resolveAttrId(Context context, int attr) {
        return resolveAttrResId(context, attr);
    }

    public static int getAttrResId(Context context, int attr) {
        return resolveAttrResId(context, attr);
    }

    public static int getThemeAttrRes(Context context, int attr) {
        return resolveAttrResId(context, attr);
    }

    public static int resolveAttrResourceId(Context context, int attr) {
        return resolveAttrResId(context, attr);
    }

    /** The themed colour of a theme attribute (a colour, a colour resource or a state list's default). */
    @ColorInt
    public static int getThemeAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            int resId = a.getResourceId(0, 0);
            if (resId != 0) {
                Resources res = context.getResources();
                if ("color".equals(res.getResourceTypeName(resId))) {
                    return getThemeColor(context, resId);
                }
            }
            return replaceColor(context, a.getColor(0, 0));
        } finally {
            a.recycle();
        }
    }

    public static int getAttrColor(Context context, int attr) {
        return getThemeAttrColor(context, attr);
    }

    public static int resolveAttrColor(Context context, int attr) {
        return getThemeAttrColor(context, attr);
    }

    public static int getColorFromAttr(Context context, int attr) {
        return getThemeAttrColor(context, attr);
    }

    public static int resolveAttr(Context context, int attr) {
        return getThemeAttrColor(context, attr);
    }

    public static int resolveThemeAttr(Context context, int attr) {
        return getThemeAttrColor(context, attr);
    }

    // ---- drawables ----

    /** Tints a drawable (mutated, so that others sharing its state keep theirs) with a colour int. */
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable tint(Drawable drawable, @ColorInt int color) {
        return tintDrawable(drawable, color);
    }

    public static Drawable setTint(Drawable drawable, @ColorInt int color) {
        return tintDrawable(drawable, color);
    }

    public static Drawable applyTint(Drawable drawable, @ColorInt int color) {
        return tintDrawable(drawable, color);
    }

    /** Tints a drawable with the theme's colour of a colour resource. */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorId) {
        return tintDrawable(drawable, getThemeColor(context, colorId));
    }

    public static Drawable tint(Context context, Drawable drawable, int colorId) {
        return tintDrawable(context, drawable, colorId);
    }

    public static Drawable setThemeTint(Context context, Drawable drawable, int colorId) {
        return tintDrawable(context, drawable, colorId);
    }

    public static Drawable tintDrawableRes(Context context, Drawable drawable, int colorId) {
        return tintDrawable(context, drawable, colorId);
    }

    /** Tints a drawable with the colorPrimary of a theme style. */
    public static Drawable tintDrawableByTheme(Context context, Drawable drawable, int styleId) {
        TypedArray a = context.obtainStyledAttributes(styleId, new int[]{android.support.v7.appcompat.R.attr.colorPrimary});
        int color = a.getColor(0, 0);
        a.recycle();
        return tintDrawable(drawable, replaceColor(context, color));
    }

    /** A drawable resource tinted with the theme's colour of a colour resource. */
    public static Drawable getTintedDrawable(Context context, int drawableId, int colorId) {
        return tintDrawable(ContextCompat.getDrawable(context, drawableId), getThemeColor(context, colorId));
    }

    /** A drawable resource tinted with a colour int. */
    public static Drawable tintDrawableWithColor(Context context, int drawableId, @ColorInt int color) {
        return tintDrawable(ContextCompat.getDrawable(context, drawableId), color);
    }

    // ---- contexts and resources ----

    /** The activity a context stands for, unwrapping context wrappers; null when there is none. */
    @Nullable
    public static Activity findActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(Context context) {
        return findActivity(context);
    }

    public static Activity unwrapActivity(Context context) {
        return findActivity(context);
    }

    public static Activity resolveContext(Context context) {
        return findActivity(context);
    }

    public static Activity resolveTheme(Context context) {
        return findActivity(context);
    }

    /** Whether the resources are in the night (dark) mode. */
    public static boolean isLightTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Puts the resources in night or day mode, so that night-qualified resources follow. */
    @SuppressWarnings("deprecation")
    public static Resources wrapResources(Resources res, boolean night) {
        Configuration config = res.getConfiguration();
        int mode = night ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) != mode) {
            Configuration updated = new Configuration(config);
            updated.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | mode;
            res.updateConfiguration(updated, res.getDisplayMetrics());
        }
        return res;
    }

    public static Resources getThemedResources(Resources res, boolean night) {
        return wrapResources(res, night);
    }

    public static Resources updateNightMode(Resources res, boolean night) {
        return wrapResources(res, night);
    }

    public static Resources tintResources(Resources res, boolean night) {
        return wrapResources(res, night);
    }

    /** Re-tints every {@link Tintable} view of the activity after a theme change. */
    public static void updateTheme(Activity activity) {
        tintViewTree(activity.getWindow().getDecorView());
    }

    private static void tintViewTree(View view) {
        if (view instanceof Tintable) {
            ((Tintable) view).tint();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintViewTree(group.getChildAt(i));
            }
        }
    }

    public static void hideSoftInput(Context context) {
        Activity activity = findActivity(context);
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
