/*
 * Creates BrowserViewModel with the application context and the uid of the ConnectionInfoModel in
 * the activity's intent under connectionInfoModel. Every other view model class falls back to
 * NewInstanceFactory's no-argument construction.
 */
package io.nn.lpop;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/** Makes the view models of a screen for the connection that the screen was opened with. */
public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final FragmentActivity activity;

    private ViewModelFactory(FragmentActivity activity) {
        this.activity = activity;
    }

    public static ViewModelFactory getInstance(FragmentActivity activity) {
        // Each call makes a new factory bound to the given activity.
        return new ViewModelFactory(activity);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass == BrowserViewModel.class) {
            // The intent has to carry this extra; without it connection is null and getUid throws.
            ConnectionInfoModel connection =
                    (ConnectionInfoModel) activity.getIntent().getSerializableExtra("connectionInfoModel");
            // The application context keeps the activity out of a view model that can outlive it.
            return (T) new BrowserViewModel(activity.getApplicationContext(), connection.getUid());
        }
        return super.create(modelClass);
    }
}
