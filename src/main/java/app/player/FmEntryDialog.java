/*
 * Inflates an entry dialog whose three clickable views all route to the dialog's own click
 * handler, and only the start view acts, closing the dialog.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

public class FmEntryDialog extends Dialog implements View.OnClickListener {
    private View favoriteView;
    private View channelView;
    private View startButton;

    public FmEntryDialog(@NonNull Context context) {
        super(context, R.style.MusicAlert);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.music_layout_fm_entry_dialog, null);
        setContentView(contentView);
        favoriteView = contentView.findViewById(R.id.favo_view);
        channelView = contentView.findViewById(R.id.channel_view);
        startButton = contentView.findViewById(R.id.tv_start);

        favoriteView.setOnClickListener(this);
        channelView.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the start view's id is matched, so taps on the favorite and channel views pass
        // through this method with nothing done.
        if(v.getId() == R.id.tv_start) {
            dismiss();
        }
    }
}
