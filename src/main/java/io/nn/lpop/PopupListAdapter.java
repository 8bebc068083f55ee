/*
 * Adapts a list of strings to RecyclerView rows inflated from row_popup, each string shown in
 * text_popup_item. Clicks go to a PopupItemListener with the holder and its adapter position at
 * click time.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.media.fouru.player.R;

import java.util.List;

/** The rows of a long-press popup menu; a click goes to the listener with the row's position. */
public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.PopupViewHolder> {

    public interface PopupItemListener {
        void onItemClick(PopupViewHolder holder, int position);
    }

    private final Context context;
    private final List<String> items;
    private final PopupItemListener listener;

    public PopupListAdapter(Context context, List<String> items, PopupItemListener listener) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show only after it notifies
        // the adapter.
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PopupViewHolder(LayoutInflater.from(context).inflate(R.layout.row_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PopupViewHolder holder, int position) {
        holder.text.setText(items.get(position));
        // The position is read at click time through getAdapterPosition rather than captured from
        // position, so it stays right after rows move. It is NO_POSITION (-1) while the row is
        // being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PopupViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        public PopupViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text_popup_item);
        }
    }
}
