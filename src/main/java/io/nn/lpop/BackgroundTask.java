/*
 * execute calls onPreExecute on the main thread, then runs doInBackground on a shared pool, then
 * posts onPostExecute with its result back to the main thread.
 */
package io.nn.lpop;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs doInBackground on a background thread; onPreExecute and onPostExecute run on the main thread. */
public abstract class BackgroundTask<Params, Result> {

    /**
     * Shared by every task. A cached pool starts threads as needed, so tasks run at the same time
     * instead of one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public void onCancelled() {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable start = () -> {
            onPreExecute();
            EXECUTOR.execute(() -> {
                Result result = doInBackground(params);
                main.post(() -> onPostExecute(result));
            });
        };
        // Called on the main thread, the start runs at once; from any other thread it is posted,
        // so onPreExecute always runs on the main thread before doInBackground.
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else main.post(start);
    }
}
