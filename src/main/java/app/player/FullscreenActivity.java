package app.player;

import android.os.Bundle;
import android.view.WindowManager;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * A page that covers the whole screen: the status bar is hidden while it shows.
 */
public abstract class FullscreenActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersive();
    }

    /** Hides the status bar (again, once a dialog or the keyboard has shown it). */
    public void applyImmersive() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
