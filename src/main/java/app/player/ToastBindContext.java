package app.player;

/** What the toast list hands to each toast holder when it binds a toast: the list that shows it. */
public interface ToastBindContext {
}
