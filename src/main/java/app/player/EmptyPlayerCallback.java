/*
 * No-op PlayerCallback2; a subclass can override only the callbacks it needs.
 */
package app.player;

public class EmptyPlayerCallback implements PlayerCallback2 {

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onResult(ToggleState2 state) {

    }

    @Override
    public void onFinished() {

    }
}
