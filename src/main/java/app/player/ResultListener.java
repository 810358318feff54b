package app.player;

/**
 * A view that is told the outcome of a request: a message from the server, or the id of a text of
 * its own (ErrorToastHelper maps a failure to one or the other).
 */
public interface ResultListener extends ResultCallback {

    void onResultMessage(String message);

    void onResultCode(int code);
}
