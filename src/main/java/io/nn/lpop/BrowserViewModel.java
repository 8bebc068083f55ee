/*
 * Keeps the menu list of one connection in LiveData for observers. refreshMenus reads the
 * dashboard menus from the database off the main thread and publishes the result in onPostExecute.
 */
package io.nn.lpop;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.MenuModel;

import java.util.List;

/** Publishes the dashboard menus of one connection; refreshMenus reloads them from the database. */
public class BrowserViewModel extends ViewModel {

    /**
     * Holds no value until the first refreshMenus finishes, so observers receive nothing before
     * then.
     */
    private final MutableLiveData<List<MenuModel>> menus = new MutableLiveData<>();

    private final Context context;

    private final long connectionId;

    public BrowserViewModel(Context context, long connectionId) {
        this.context = context;
        this.connectionId = connectionId;
    }

    public LiveData<List<MenuModel>> getMenus() {
        return menus;
    }

    public void refreshMenus() {
        new BackgroundTask<Void, List<MenuModel>>() {
            @Override
            public List<MenuModel> doInBackground(Void... params) {
                return AppDatabase.getInstance(context).getDashboardMenus(connectionId);
            }

            @Override
            public void onPostExecute(List<MenuModel> result) {
                // setValue is allowed here because BackgroundTask runs onPostExecute on the main
                // thread. A null result from the database is published unchanged.
                menus.setValue(result);
            }
        }.execute();
    }
}
