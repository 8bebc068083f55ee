/*
 * Loads the connection's menus from the database into the caller's list, then puts a
 * CategoryMenuAdapter on the fragment's RecyclerView. The constructor reads the connection id from
 * the activity's "connectionInfoModel" extra, so the fragment must be attached when the task is
 * created. A click flips a menu's selected flag, saves the menu through the fragment and redraws
 * only that row.
 */
package com.ixsalin.iptv.android.fragments.l19;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.MenuModel;

import java.util.ArrayList;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.CategoryMenuAdapter;

/** Loads every menu of the panel's connection, then lists them; a click puts a menu on the dashboard or takes it off. */
public class MenuLoadTask extends BackgroundTask<Void, Void> {

    /**
     * The caller's list, filled by doInBackground and indexed by the click handler.
     */
    private final ArrayList<MenuModel> menus;

    private final MenuAddRemoveFragment fragment;

    private final long connectionId;

    public MenuLoadTask(ArrayList<MenuModel> menus, MenuAddRemoveFragment fragment) {
        this.menus = menus;
        this.fragment = fragment;
        connectionId = ((ConnectionInfoModel) fragment.requireActivity().getIntent()
                .getSerializableExtra("connectionInfoModel")).getUid();
    }

    @Override
    public Void doInBackground(Void... params) {
        // addAll appends to the list and never clears it, so entries the list already holds stay
        // in front of the loaded ones.
        menus.addAll(AppDatabase.getInstance(fragment.mContext).getMenus(connectionId));
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // The adapter gets a copy typed as BaseModel, but the copy keeps the same order, so a
        // click's position also indexes menus.
        fragment.getRecyclerView().setAdapter(new CategoryMenuAdapter(fragment.mContext, new ArrayList<BaseModel>(menus),
                (holder, position) -> {
                    MenuModel menu = menus.get(position);
                    // The flag is flipped before saveMenu so the stored menu keeps the new state,
                    // and the row is redrawn last to show it.
                    menu.setSelected(!menu.isSelected());
                    fragment.saveMenu(menu);
                    holder.getBindingAdapter().notifyItemChanged(position);
                }));
    }
}
