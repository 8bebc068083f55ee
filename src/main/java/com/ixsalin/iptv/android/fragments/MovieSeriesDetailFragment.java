/*
 * Shows a movie's or series' details in a full-screen dialog and routes every card click either to
 * playback or to that dialog. show creates the fragment, sets its connection, item and player
 * fields directly, and hands it to the activity's fragment manager; onCreateView then reads those
 * fields to fill the name, category and poster. For a movie it wires the Play button; for a series
 * it loads the episodes in a BackgroundTask into a grid whose cards use CardListener. open and
 * play are static so the list grids can reuse them, and play puts a parental password dialog in
 * front of locked movies. The static posterUrl carries the series poster from onCreateView to the
 * episode adapter.
 */
package com.ixsalin.iptv.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.media.fouru.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.CustomDialogs;
import io.nn.lpop.DialogCallbacks;
import io.nn.lpop.PlayerLauncher;
import io.nn.lpop.VodSeriesListAdapter;

/** A movie's detail (name, category, poster and Play), or a series' with its episodes; a dialog over its screen. */
public class MovieSeriesDetailFragment extends DialogFragment {

    /** The poster of the series whose episodes are shown; episode cards without their own image use it. */
    public static String posterUrl;

    /**
     * Set only by show, before the dialog is shown; onCreateView and the Play and episode clicks
     * read it.
     */
    private ConnectionInfoModel connectionInfo;

    /**
     * Must be a VodModel or a SeriesModel, because onCreateView casts anything that is not a
     * VodModel to SeriesModel.
     */
    private BaseModel item;

    /**
     * The player handed to PlayerLauncher when Play is pressed; open passes null for a series,
     * whose episodes pick their own player on click.
     */
    private String player;

    /** Opens the detail of a movie or series on the screen of the context. */
    public static void show(Context context, ConnectionInfoModel connectionInfo, BaseModel item, String player) {
        MovieSeriesDetailFragment detail = new MovieSeriesDetailFragment();
        detail.connectionInfo = connectionInfo;
        detail.item = item;
        detail.player = player;
        // The context must be a FragmentActivity or this cast throws ClassCastException; "detail"
        // is the tag the dialog gets in the fragment manager.
        detail.show(((FragmentActivity) context).getSupportFragmentManager(), "detail");
    }

    /** A card's click: a movie or an episode plays with its default player, a series opens its episodes. */
    public static void open(Context context, ConnectionInfoModel connectionInfo, BaseModel item) {
        // A series gets no player here, since each episode card later goes back through open and
        // takes the default episode player.
        if (item instanceof SeriesModel) {
            show(context, connectionInfo, item, null);
        } else {
            // A VodModel takes the default movie player; any other item, such as an episode, takes
            // the default episode player.
            play(context, connectionInfo, item, item instanceof VodModel
                    ? MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer()
                    : MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer());
        }
    }

    /** Plays a movie or an episode; a locked movie first asks the parental password when the connection has one. */
    public static void play(Context context, ConnectionInfoModel connectionInfo, BaseModel item, String player) {
        // The password dialog appears only when all three hold: the item is a movie, it is flagged
        // parental_control, and parental control is on for this connection's uid. Episodes always
        // play straight away.
        if (item instanceof VodModel && ((VodModel) item).isParental_control()
                && UtilMethods.isParentalEnabled(connectionInfo.getUid())) {
            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // The player starts only from onConfirm; onCancel is empty, so cancelling
                    // leaves nothing started.
                    PlayerLauncher.launchPlayer(context, connectionInfo, item, player, null, false);
                }

                @Override
                public void onCancel(Dialog dialog) {
                }
            });
        } else {
            // Unlocked movies, episodes, and movies on a connection without parental control start
            // here with no dialog.
            PlayerLauncher.launchPlayer(context, connectionInfo, item, player, null, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL with ThemeDialog gives the dialog the app's dialog theme instead of the
        // platform default.
        setStyle(STYLE_NORMAL, R.style.ThemeDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart because the dialog and its window exist by then.
        // MATCH_PARENT in both directions makes the dialog fill the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_series_detail, container, false);
        String name;
        String category;
        String icon;
        // The branch decides the layout. A movie shows the Play button, and a series shows the
        // episode grid.
        if (item instanceof VodModel) {
            VodModel movie = (VodModel) item;
            name = movie.getName();
            category = movie.getCategory_name();
            icon = movie.getStream_icon();
            view.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
            // Play goes back through play, so the parental check applies to this button as well.
            view.findViewById(R.id.btn_play).setOnClickListener(v -> play(requireActivity(), connectionInfo, item, player));
        } else {
            SeriesModel series = (SeriesModel) item;
            name = series.getName();
            category = series.getCategory_name();
            icon = series.getStream_icon();
            // Assigned before showEpisodes because that method's adapter reads posterUrl once the
            // episodes arrive. Since the field is static, it keeps the last series opened.
            posterUrl = icon;
            showEpisodes(view.findViewById(R.id.recycler_episodes), series);
        }
        ((TextView) view.findViewById(R.id.txt_name)).setText(name);
        ((TextView) view.findViewById(R.id.txt_category)).setText(category);
        // Glide shows cover_vod when the load fails (error) and also when icon is null (fallback).
        Glide.with(this).load(icon).error(R.drawable.cover_vod).fallback(R.drawable.cover_vod)
                .into((ImageView) view.findViewById(R.id.img_poster));
        return view;
    }

    private void showEpisodes(RecyclerView episodeList, SeriesModel series) {
        // Taken once here because the background callbacks run later and need the activity for the
        // database and the adapter.
        FragmentActivity activity = requireActivity();
        episodeList.setVisibility(View.VISIBLE);
        // Uses the same column count as the movie and series grid,
        // MovieSeriesListFragment.SPAN_COUNT, which is 6.
        episodeList.setLayoutManager(new GridLayoutManager(activity, MovieSeriesListFragment.SPAN_COUNT));
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                // Copying into a new ArrayList makes it a List<BaseModel>, whatever subtype
                // getEpisodes returns, so it matches the adapter's list type.
                return new ArrayList<>(AppDatabase.getInstance(activity).getEpisodes(connectionInfo.getUid(),
                        series.getSeries_id()));
            }

            @Override
            public void onPostExecute(List<BaseModel> episodes) {
                // Each episode card gets a new CardListener, so a click goes through open and
                // plays with the default episode player.
                episodeList.setAdapter(new VodSeriesListAdapter(activity, episodes,
                        new CardListener(activity, connectionInfo), connectionInfo, null, true, posterUrl));
            }
        }.execute();
    }

    /** The card grids' listener: a click opens the card; a favourite or history change keeps the row. */
    public static class CardListener implements VodSeriesListAdapter.ItemActionListener {

        private final Context context;

        private final ConnectionInfoModel connectionInfo;

        public CardListener(Context context, ConnectionInfoModel connectionInfo) {
            this.context = context;
            this.connectionInfo = connectionInfo;
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position) {
            // open picks the action from the item's type, so one listener serves movie, series and
            // episode cards.
            open(context, connectionInfo, item);
        }

        @Override
        public void onFavouriteChanged(int position) {
        }

        @Override
        public void onRecentRemoved(int position) {
        }
    }
}
