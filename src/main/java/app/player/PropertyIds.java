package app.player;

/** The bindable property ids of BR under the names the comment row bindings read. */
final class PropertyIds {
    static final int PROPERTY_DEFAULT = BR._all;
    static final int PROPERTY_DATA = BR.data;
    static final int PROPERTY_FLAG = BR.flag;
    static final int PROPERTY_TEXT = BR.text;
}
