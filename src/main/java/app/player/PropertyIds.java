package app.player;

/** BindingIds under the name the comment row bindings read. */
final class PropertyIds extends BindingIds {
}
