package app.player;

import android.graphics.Matrix;
import android.view.View;

/** Maps a view's matrix between its own coordinates and the window's (ViewSnapshot's transitions). */
class ViewAlphaUtils {

    static void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
