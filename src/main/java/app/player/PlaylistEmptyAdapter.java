/*
 * RecyclerView adapter that always shows exactly one placeholder row, an icon above or beside a
 * text, both taken as resource ids from an EmptyViewModel.
 */
package app.player;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class PlaylistEmptyAdapter extends RecyclerView.Adapter<PlaylistEmptyAdapter.EmptyViewHolder> {

    private EmptyViewModel model;

    public PlaylistEmptyAdapter(EmptyViewModel model) {
        this.model = model;
    }

    @NonNull
    @Override
    public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return EmptyViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
        // Every position binds the same model, and bind reads its fields directly, so the model
        // must be non-null by now.
        holder.bind(model);
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the model holds.
        return 1;
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public static EmptyViewHolder create(ViewGroup parent) {
            // The view is inflated against the parent for its layout params but not attached,
            // because RecyclerView attaches item views itself.
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                            R.layout.playset_view_empty,
                            parent,
                            false
                    );

            return new EmptyViewHolder(view);
        }

        private ImageView imageView;
        private TextView textView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
        }

        public void bind(EmptyViewModel model) {
            // Fields are read at bind time, so edits to the shared model show up on the next
            // rebind.
            textView.setText(model.titleRes);
            imageView.setImageResource(model.iconRes);
        }
    }

    /**
     * Mutable holder that the adapter keeps by reference, not by copy.
     */
    public static class EmptyViewModel {
        @StringRes
        public int titleRes;

        @DrawableRes
        public int iconRes;
    }
}
