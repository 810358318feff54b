/*
 * Displays ProblemItem entries, with each row showing a title and a reason. setItems replaces the
 * whole list and redraws every row.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.ProblemHolder> {

    /**
     * Starts empty so getItemCount works before setItems is called.
     */
    List<ProblemItem> items = new ArrayList<>();

    @Override
    public ProblemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_upper_item_problem, parent, false);
        return new ProblemHolder(view);
    }

    @Override
    public void onBindViewHolder(ProblemHolder holder, int position) {
        final ProblemItem data = items.get(position);
        holder.titleView.setText(data.title);
        holder.reasonView.setText(data.reason);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ProblemItem> items) {
        // Stores the caller's list by reference, so the caller's later changes show on the next
        // redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Plain holder for the two strings shown in each row.
     */
    public static class ProblemItem {
        public String title;
        public String reason;
    }

    public static class ProblemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView titleView;
        final TextView reasonView;

        public ProblemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_p);
            reasonView = (TextView) itemView.findViewById(R.id.tv_reason);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
