/*
 * Describes an image as either a drawable resource id or a URL, with a type tag choosing which
 * field applies.
 */
package app.player;

import android.support.annotation.Nullable;

/**
 * 图片说明
 */
public class ImageSpec implements Cloneable {
    /*
     * 0: resource
     * 1: url
     */
    private int type;
    private int resourceId;
    private String url = "";

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone and copy both rely on Object.clone, which copies the fields one to one and works
        // because the class implements Cloneable.
        return copy();
    }

    public ImageSpec() {
        // -1 marks an image with neither source set.
        type = -1;
    }

    public ImageSpec(int type, int resourceId) {
        this.type = type;
        this.resourceId = resourceId;
    }

    public ImageSpec(int type, @Nullable String url) {
        this.type = type;
        this.url = StringUtils3.nullToEmpty(url);
    }

    public boolean isResource() {
        return type == 0;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getUrl() {
        return url;
    }

    public ImageSpec copy() throws CloneNotSupportedException {
        return (ImageSpec) super.clone();
    }
}
