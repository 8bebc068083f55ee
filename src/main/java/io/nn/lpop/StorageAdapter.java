/*
 * Shows StorageManager's FolderItem list in row_popup rows, the layout PopupListAdapter also uses,
 * with each folder's name in text_popup_item. Clicks go to an OnItemClickListener with the holder
 * and its adapter position at click time.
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

import java.util.ArrayList;

/** A row per folder of the folder picker; a click goes to the listener. */
public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    private final Context context;
    /**
     * Held by reference: when the list changes to another folder's contents, the owner has to
     * notify the adapter.
     */
    private final ArrayList<StorageManager.FolderItem> folders;
    private final OnItemClickListener listener;

    public StorageAdapter(Context context, ArrayList<StorageManager.FolderItem> folders, OnItemClickListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the name is shown; the path stays in the FolderItem for the listener to look up by
        // position.
        holder.name.setText(folders.get(position).getName());
        // The position is taken at click time and is NO_POSITION (-1) while the row is being
        // removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_popup_item);
        }
    }
}
