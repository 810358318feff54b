/*
 * Shows strings in the reverse of the order given, one row per string with its text and a delete
 * icon, and hands that row's string to the registered listener when the icon is tapped.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class ShieldListAdapter extends BaseAdapter {

    private List<String> shields;
    private LayoutInflater inflater;

    public interface ShieldClickListener {
        void onShieldClicked(String shield);
    }

    private ShieldClickListener listener;

    public void setListener(ShieldClickListener listener) {
        this.listener = listener;
    }

    public ShieldListAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the old rows remain. The list is kept by reference and reversed
     * in place, so the caller's list is reversed too and passing the same list again flips it
     * back.
     */
    public void setShields(List<String> shields) {
        if (shields != null) {
            this.shields = shields;
            Collections.reverse(this.shields);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return shields == null ? 0 : shields.size();
    }

    @Override
    public Object getItem(int i) {
        return shields == null ? null : shields.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled: view lookups run only when a row is first inflated, and the holder
        // stored as the tag is reused after that.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_shield,viewGroup,false);

            holder.icon = (ImageView) view.findViewById(R.id.delete_shield);
            holder.word = (TextView) view.findViewById(R.id.shield_word);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final String shield = shields.get(i);
        // Rebound on every call because a recycled row may now show a different string; the
        // listener must be set before any icon is tapped.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShieldClicked(shield);
            }
        });
        holder.word.setText(shield);
        return view;
    }

    class ViewHolder{
        ImageView icon;
        TextView word;
    }
}
