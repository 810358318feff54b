/*
 * Shows a dialog in a fixed style and layout whose loading text displays the string given to the
 * constructor.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class FavoriteProgressDialog extends Dialog{

    private TextView loadingText;

    public FavoriteProgressDialog(Context context, String data) {
        super(context, R.style.MusicFetchVideoFavoriteProgressbar);
        setContentView(R.layout.music_dialog_fetch_video_fav);
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setText(data);
    }
}
