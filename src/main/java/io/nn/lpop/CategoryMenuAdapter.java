/*
 * Binds each item of a list to a row_category_menu row showing the menu's name and a checkbox for
 * its selected flag. A row click is passed to the listener together with the holder and the row's
 * current position. Items are cast to MenuModel, so the list must hold only MenuModel instances or
 * binding throws.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.media.fouru.player.R;

import java.util.ArrayList;

/** A row per menu: its name and whether it is on the dashboard; a click goes to the listener. */
public class CategoryMenuAdapter extends RecyclerView.Adapter<CategoryMenuAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    private final Context context;
    /**
     * The owner's list is held, not copied, so its changes appear once the adapter is notified.
     */
    private final ArrayList<BaseModel> items;
    private final OnItemClickListener listener;

    public CategoryMenuAdapter(Context context, ArrayList<BaseModel> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_category_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuModel menu = (MenuModel) items.get(position);
        holder.name.setText(menu.getName());
        // This adapter never changes the model. After the listener changes a menu's selection, the
        // row must be rebound to show it.
        holder.onDashboard.setChecked(menu.isSelected());
        // The position is read when the click happens, because the bound position goes stale as
        // items move. It can be NO_POSITION (-1) while the list is changing.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final CheckBox onDashboard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_menu_name);
            onDashboard = itemView.findViewById(R.id.chk_on_dashboard);
        }
    }
}
