package app.player;

/** The support library's ItemTouchHelper under the name its callers use. */
public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {
    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
