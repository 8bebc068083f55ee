/*
 * Binds a grid of movie, series and episode cards in a RecyclerView and handles their focus, click
 * and long-press menus. The shown list is the one given at construction, and a copy is kept so
 * that filterItems and sortItems can rebuild it. A long press reads external players from the app
 * database in a background task, then builds a popup. The chosen text is matched back to resource
 * strings to play, show details, cast, change a favourite or remove a recent item. A favourite
 * change writes the database and the model, then may start a cloud sync whose request is built
 * from fields that updateFavourite fills and resetState clears.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.media.fouru.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardFifteenFragment;
import com.ixsalin.iptv.android.fragments.DashboardFourteenFragment;
import com.ixsalin.iptv.android.fragments.MovieSeriesDetailFragment;
import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.utils.UtilMethods;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * VOD Series List adapter class
 *
 */
public class VodSeriesListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "VodSeriesListAdapter";
    /**
     * A focused card grows to 116 percent in both axes, and 1.0 puts a card back to normal size
     * when it loses focus.
     */
    public static final float SCALE_NORMAL = 1.0f;
    public static final float SCALE_FOCUSED = 1.16f;

    public final int gridSpanSmall = 1;
    public final int gridSpanLarge = 2;
    public View gridParentView;
    /**
     * Holds the sort mode read from preferences in sortItems: 1 by number, 2 by date with newest
     * first, 3 A to Z, 4 Z to A. The comparator reads this field on every comparison.
     */
    public int sortType = 2;
    public View emptyView;
    public VodItemListener itemListener;
    /**
     * The list the grid shows. After construction it is the caller's own list, so clear, add and
     * remove here change that list as well.
     */
    public List<BaseModel> items;
    /**
     * Copy taken at construction. filterItems searches it and restores from it, and updateItems
     * does not replace it.
     */
    public List<BaseModel> originalItems;
    public LayoutInflater inflater;
    public Context context;
    public Drawable posterImage;
    /**
     * Only one long-press menu exists at a time, because showPopupMenu dismisses the last one
     * before it builds a new one.
     */
    public PopupWindow popupWindow;
    /**
     * Shared by all cards so the focus listener can undo the scale and selection of whichever card
     * had focus last.
     */
    public View focusedView;
    public TextView selectedTextView = null;
    /**
     * Starts true and is set false the first time position 0 is bound.
     */
    public boolean isFirstBind = true;
    public ConnectionInfoModel connectionInfo;
    /**
     * Read once when the adapter is created. It supplies the cloud flag, the sync URL and the
     * about name sent with each request.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public boolean isEpisode;
    public String episodePosterImage = "";
    /**
     * isVod through streamType carry the last favourite change from updateFavourite into
     * buildRequest, and resetState puts them back to their defaults once the cloud request ends.
     */
    public boolean isVod = false;
    public boolean vodFavourite = false;
    public boolean seriesFavourite = false;
    public String streamType = "";
    public String streamId = "";
    public String seriesId = "";
    public String connectionId = "";
    /**
     * Callback for the cloud favourite sync started in syncCloudFavourites. Success and error both
     * clear the request fields, so a later change never reuses old ids.
     */
    public ApiCallback requestCallback = new ApiCallback() {
        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            resetState();
        }

        @Override
        public void onError(String message, int code) {
            Log.e(TAG, "onError: called");
            resetState();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(String response) {

        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public ApiRequest buildRequest() {
            // Builds a POST from the connection credentials and the fields set by updateFavourite.
            // reqtype inverts the stored flag: adding a movie sets vodFavourite to true, so the
            // negation is false and the request says add; removing leaves the flag false, which
            // gives del. Series use seriesFavourite in the same way, and series_id gets the
            // favorite_ prefix only when a series id is set.
            return new ApiClient
                    .ApiRequestBuilder()
                    .setMethod(ApiClient.POST)
                    .addParam("fbname", remoteConfig.getAbout_name())
                    .addParam("friendlyname", connectionInfo.getFriendly_name())
                    .addParam("url", connectionInfo.getDomain_url())
                    .addParam("user", connectionInfo.getUsername())
                    .addParam("pass", connectionInfo.getPassword())
                    .addParam("type", "favorite")
                    .addParam("fav", "true")
                    .addParam("history", "false")
                    .addParam("stream_type", streamType)
                    .addParam("connectionId", connectionId)
                    .addParam("stream_id", "favorite_" + streamId)
                    .addParam("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId)
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype", (isVod ? !vodFavourite : !seriesFavourite) ? "del" : "add")
                    .build();
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            // Null, so this callback supplies no extra headers.
            return null;
        }

    };

    /**
     * Instantiates a new Vod series list adapter.
     *
     * @param context          the context
     * @param mList            the list
     * @param itemListener     the item listener
     * @param connectionModel  the connection model
     * @param posterImage      the poster image
     * @param isepisode        boolean stating if its an episode
     * @param episodeposterimg poster image string of episode
     * @param gridParentView   the grid parent view
     */
    public VodSeriesListAdapter3(Context context, List<BaseModel> mList, VodItemListener itemListener, ConnectionInfoModel connectionModel, Drawable posterImage, boolean isepisode, String episodeposterimg, View gridParentView) {
        // items keeps the caller's list and originalItems a separate copy. Filtering can therefore
        // clear items and later rebuild it from the copy.
        this.context = context;
        items = mList;
        originalItems = new ArrayList<>(mList);
        this.itemListener = itemListener;
        this.inflater = LayoutInflater.from(context);
        this.connectionInfo = connectionModel;
        this.posterImage = posterImage;
        this.isEpisode = isepisode;
        this.episodePosterImage = episodeposterimg;
        this.gridParentView = gridParentView;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position as the view type, so every position is its own type and no holder
        // is shared between positions. This fits the holders being marked not recyclable.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the RecyclerView adds the view
        // itself.
        View view = inflater.inflate(R.layout.cardview_dashboard_vod_item, parent, false);

        // Large screens use the list fragment's span count and other screens use 5, both with a 10
        // dp margin. setItemSize then divides the width by the span plus one.
        setItemSize(view, PlayerLauncher.isLargeScreen(MyApplication.getContext()) ? MovieSeriesListFragment.SPAN_COUNT : 5, 10);
        return new VodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final VodViewHolder vodholder;
        boolean isFavourite, isParental;
        // Title, description and image URL start empty and are filled by item type. Any other
        // type, including seasons, keeps the empty texts and gets no badges.
        final BaseModel item = items.get(position);
        String title = "";
        String description = "";
        String image_url = "";
        Drawable backgroundDrawable = null;
        if (holder instanceof VodViewHolder) {
            vodholder = (VodViewHolder) holder;
            if (item instanceof VodModel) {
                // Movies and series hide the bottom strip, which only episodes show.
                VodViewHolder.getBottomView(vodholder).setVisibility(View.GONE);
                title = ((VodModel) item).getName();
                description = ((VodModel) item).getCategory_name();
                image_url = ((VodModel) item).getStream_icon();
                isFavourite = ((VodModel) item).isFavourite();
                isParental = ((VodModel) item).isParental_control();
            } else if (item instanceof SeriesModel) {
                VodViewHolder.getBottomView(vodholder).setVisibility(View.GONE);
                title = ((SeriesModel) item).getName();
                description = ((SeriesModel) item).getCategory_name();
                image_url = ((SeriesModel) item).getStream_icon();
                isFavourite = ((SeriesModel) item).isFavourite();
                isParental = ((SeriesModel) item).isParental_control();
                // Series posters are stretched to fill the card, while episode stills further down
                // are center-cropped.
                VodViewHolder.getMediaImage(vodholder).setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesInfoModel.Episodes) {
                VodViewHolder.getBottomView(vodholder).setVisibility(View.VISIBLE);
                title = ((SeriesInfoModel.Episodes) item).getTitle();
                // Episodes show their season as the description, so season 2 reads Season 2.
                description = "Season " + ((SeriesInfoModel.Episodes) item).getSeason();
                image_url = ((SeriesInfoModel.Episodes) item).getMovie_image();
                isFavourite = false;
                isParental = false;
                VodViewHolder.getMediaImage(vodholder).setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The watched marker is visible only for episodes marked as watched.
                if (((SeriesInfoModel.Episodes) item).isWatched()) {
                    VodViewHolder.getWatchedLayout(vodholder).setVisibility(View.VISIBLE);
                } else {
                    VodViewHolder.getWatchedLayout(vodholder).setVisibility(View.GONE);
                }
            } else {
                // Any other item gets neither the favourite icon nor the lock icon.
                isFavourite = false;
                isParental = false;
            }
            vodholder.titleText.setText(title);
            vodholder.descriptionText.setText(description);

            // Both icons are set to visible or gone on every bind, so a card never keeps a stale
            // state.
            if (isFavourite) {
                VodViewHolder.getFavouriteImage(vodholder).setVisibility(View.VISIBLE);
            } else {
                VodViewHolder.getFavouriteImage(vodholder).setVisibility(View.GONE);
            }

            if (isParental) {
                VodViewHolder.getLockImage(vodholder).setVisibility(View.VISIBLE);
            } else {
                VodViewHolder.getLockImage(vodholder).setVisibility(View.GONE);
            }

            // Clears the previous picture before the new load, so the old image does not show
            // while Glide works.
            VodViewHolder.getMediaImage(vodholder).setImageDrawable(null);

            if (item instanceof SeriesInfoModel.Episodes || item instanceof SeriesInfoModel.Seasons) {
                // An empty string goes straight to the cover drawable and keeps full opacity. A
                // null or real URL is loaded through Glide below and then dimmed.
                if (image_url != null && image_url.isEmpty()) {
                    VodViewHolder.getMediaImage(vodholder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cover_vod));
                } else {
                    // Episodes and seasons use their own image, else the series poster when one is set
                    if (image_url == null && (MovieSeriesDetailFragment.posterUrl == null || MovieSeriesDetailFragment.posterUrl.isEmpty())) {
                        // With no episode URL and no series poster, the cover drawable is loaded
                        // through Glide so that it also gets the rounded corners.
                        Glide.with(context)
                                .load(R.drawable.cover_vod)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(VodViewHolder.getMediaImage(vodholder));

                    } else {
                        // Errors and null models both show the cover drawable instead of an empty
                        // card.
                        Glide.with(context)
                                .load(image_url != null ? image_url : MovieSeriesDetailFragment.posterUrl)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(VodViewHolder.getMediaImage(vodholder));
                    }

                    // Episode and season images loaded through Glide are shown at 80 percent
                    // opacity.
                    VodViewHolder.getMediaImage(vodholder).setAlpha(0.8f);
                }
            } else {
                // Movies and series follow the same three cases without a poster fallback: empty
                // uses the cover directly, a URL loads with corners of radius 20, and null loads
                // the cover through Glide.
                if (null != image_url && image_url.isEmpty()) {
                    backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    VodViewHolder.getMediaImage(vodholder).setImageDrawable(backgroundDrawable);
                } else {
                    if (null != image_url) {
                        Glide.with(context)
                                .load(image_url)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(VodViewHolder.getMediaImage(vodholder));
                    } else {
                        Glide.with(context)
                                .load(R.drawable.cover_vod)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(VodViewHolder.getMediaImage(vodholder));
                    }
                }
            }

            // The listener keeps the item and position from this bind. Holders are not recycled,
            // so these stay matched to this card.
            vodholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilMethods.logDebug("click123_", "click123");
                    if (itemListener != null) {
                        itemListener.onItemClick(holder, item, position);
                    }
                }
            });

            // Returning true consumes the long press, so no click fires after the menu opens.
            vodholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    loadExternalPlayersAndShowMenu(v, vodholder, item, position);
                    return true;
                }
            });

            // Runs both when the card gains focus and when it loses it, and first undoes the last
            // focused card, so at most one card stays enlarged and selected.
            vodholder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                // Unselect the previously selected TextView
                if (selectedTextView != null) {
                    selectedTextView.setSelected(false);
                }

                // Remove scaling effect from the previously focused view
                if (focusedView != null) {
                    ViewCompat.setScaleX(focusedView, SCALE_NORMAL); // Reset scale to normal
                    ViewCompat.setScaleY(focusedView, SCALE_NORMAL);

                    // Unselect the previously focused view
                    focusedView.setSelected(false);
                }

                // Only gaining focus enlarges the card and selects its title, and both views are
                // stored for the next focus change.
                if (hasFocus) {
                    // Apply scaling effect to the newly focused view
                    selectedTextView = ((VodViewHolder) holder).titleText;
                    selectedTextView.setSelected(true);
                    focusedView = vodholder.itemView;
                    ViewCompat.setScaleX(focusedView, SCALE_FOCUSED); // Scale up to 1.16
                    ViewCompat.setScaleY(focusedView, SCALE_FOCUSED);

                    // Mark the newly focused view as selected
                    focusedView.setSelected(true);
                }
            });

            // Applies the cover drawable again for a movie or series with an empty URL.
            if (backgroundDrawable != null && !(item instanceof SeriesInfoModel.Episodes || item instanceof SeriesInfoModel.Seasons)) {
                VodViewHolder.getMediaImage(vodholder).setImageDrawable(backgroundDrawable);
            }

            if (isFirstBind && position == 0) {
                isFirstBind = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, which is smaller than originalItems while a filter is active.
        return this.items.size();
    }

    /**
     * Update items.
     *
     * @param itemList the item list
     */
    public void updateItems(List<BaseModel> itemList) {
        // Swaps in a new list and redraws every row. originalItems stays the construction copy, so
        // a later filter or reset works from that copy.
        this.items = itemList;
        notifyDataSetChanged();
    }

    /**
     * Filter items.
     *
     * @param name the name
     */
    public void filterItems(String name) {
        // Clears the shown list first. Because it may be the caller's list, that list is emptied
        // too.
        items.clear();

        if (name != null && !name.isEmpty()) {
            // Matching is a case-insensitive substring test: the query Man becomes man, which
            // keeps Batman and drops Matrix.
            String query = name.toLowerCase();
            // Names are taken from VOD, series and episode items; other items have none.
            for (BaseModel item : originalItems) {
                String itemName = null;
                if (item instanceof VodModel) {
                    itemName = ((VodModel) item).getName();
                } else if (item instanceof SeriesModel) {
                    itemName = ((SeriesModel) item).getName();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    itemName = ((SeriesInfoModel.Episodes) item).getTitle();
                }


                if (itemName != null && itemName.toLowerCase().contains(query.toLowerCase())) {
                    items.add(item);
                }
            }
        } else {
            // A null or empty query sorts the copy in the saved order and shows every item again.
            sortItems(originalItems);
            items.addAll(originalItems);
        }

        // A full redraw, because rows may be added or removed anywhere in the list.
        notifyDataSetChanged();
    }

    /**
     * Show popup menu.
     *
     * @param v        the v
     * @param mList    the list
     * @param holder   the holder
     * @param item     the item
     * @param position the position
     */
    public final void showPopupMenu(View v, final List<ExternalPlayerModel> mList, final VodViewHolder holder, final BaseModel item, final int position) {
        // The earlier popup is closed before a new one is made.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the popup window hosts the view.
        View popupview = inflater.inflate(R.layout.layout_popup, null);

        RecyclerView recycler_popup = popupview.findViewById(R.id.recycler_popup);
        recycler_popup.setLayoutManager(new LinearLayoutManager(context));

        // The width comes from a dimension resource and the height wraps the list. The last
        // argument makes the popup focusable so it can take key and touch input.
        this.popupWindow = new PopupWindow(
                popupview,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);

        // Options are display strings, and the click handler finds the action by comparing the
        // chosen text with the same resource strings. For a movie that is not a favourite, with no
        // cast session and outside history mode, the list is Play, Movie info, Add to favourite,
        // the external players, then Close.
        final List<String> options = new ArrayList<>();

        if (item instanceof VodModel) {
            options.add(context.getString(R.string.longpressed_popup_play));
            options.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) item).isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));
            }
            // Cast is offered only while CastManager.castSession is set.
            if (CastManager.castSession != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            // Remove from recent appears only in the search and history screen, and only while it
            // shows universal history.
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (item instanceof SeriesModel) {
            options.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) item).isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (item instanceof SeriesInfoModel.Episodes) {
            // Episodes offer only Play and, when a cast session exists, cast. No favourite or info
            // option is added for them.
            options.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.castSession != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // External players are listed by package name only for playable items, leaving out the one
        // saved as the default for that kind of item. When the database returns no list, none are
        // added.
        if (item instanceof VodModel || item instanceof SeriesInfoModel.Episodes) {
            if (mList != null) {
                String default_player = "";
                if (item instanceof VodModel) {
                    default_player = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    default_player = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
                }
                for (int i = 0; i < mList.size(); i++) {
                    ExternalPlayerModel eplayer = mList.get(i);
                    if (!default_player.equals(eplayer.getPlayer_package_name())) {
                        options.add(eplayer.getPlayer_package_name());
                    }
                }
            }
        }
        // Close is always the last entry and needs no branch of its own, since every choice
        // dismisses the popup at the end of the handler.
        options.add(context.getString(R.string.popup_close));

        recycler_popup.setAdapter(new PopupListAdapter(context, options, new PopupListAdapter.PopupItemListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder popupHolder, int popupPosition) {
                // Looks up the chosen text by its index in options, then reads the default player
                // again for the launch.
                String selected_item = options.get(popupPosition);
                String default_player = "";
                if (item instanceof VodModel) {
                    default_player = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    default_player = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
                }

                // Play launches with the host screen's own connection info. The movie and series
                // screen asks for the parental PIN only when the item is locked and parental
                // control is on for its connection, while the dashboard and search screens ask
                // whenever the item is locked. Episodes never count as locked here.
                if (selected_item.equals(context.getString(R.string.longpressed_popup_play))) {
                    if (context instanceof MovieSeriesActivity) {
                        boolean isParental = false;
                        if (item instanceof VodModel) {
                            isParental = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            isParental = ((SeriesModel) item).isParental_control();
                        }

                        // Parental control is checked for the connection id held by the movie and
                        // series screen.
                        boolean parental_service_enabled = UtilMethods.isParentalEnabled(((MovieSeriesActivity) context).connectionId);

                        // Copied to a final local so the dialog callback can use it.
                        final String default_player_final = default_player;
                        if (isParental && parental_service_enabled) {
                            // Playback starts only from onConfirm, and cancelling does nothing.
                            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    PlayerLauncher.launchPlayer(context, ((MovieSeriesActivity) context).connectionInfo, item, default_player_final, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            PlayerLauncher.launchPlayer(context, ((MovieSeriesActivity) context).connectionInfo, item, default_player, null, false);
                        }
                    }

                    // This check is a separate if, not an else branch of the one above.
                    if (context instanceof DashBoardActivity) {
                        boolean isParental = false;
                        if (item instanceof VodModel) {
                            isParental = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            isParental = ((SeriesModel) item).isParental_control();
                        }

                        final String default_player_final = default_player;
                        if (isParental) {
                            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    PlayerLauncher.launchPlayer(context, ((DashBoardActivity) context).connectionInfo, item, default_player_final, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            PlayerLauncher.launchPlayer(context, ((DashBoardActivity) context).connectionInfo, item, default_player, null, false);
                        }
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        boolean isParental = false;
                        if (item instanceof VodModel) {
                            isParental = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            isParental = ((SeriesModel) item).isParental_control();
                        }

                        final String default_player_final = default_player;
                        if (isParental) {
                            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item, default_player_final, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item, default_player, null, false);
                        }
                    }
                } else if (selected_item.equals(context.getString(R.string.dialog_start_recording))) {

                } else if (selected_item.equals(context.getString(R.string.ongpressed_popup_movie_info)) || selected_item.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // For info, a new fragment instance is created only to call showDetail, which
                    // gets the adapter's current list and the item's position. On the dashboard
                    // the fragment kind follows the current fragment, and any other dashboard
                    // fragment does nothing.
                    if (context instanceof MovieSeriesActivity) {
                        MovieSeriesListFragment fragment = new MovieSeriesListFragment();
                        fragment.showDetail(context, ((MovieSeriesActivity) context).connectionInfo, items, position, default_player);
                    } else if (context instanceof DashBoardActivity) {
                        if (((DashBoardActivity) context).currentFragment instanceof DashboardFifteenFragment) {
                            DashboardFifteenFragment fragment = new DashboardFifteenFragment();
                            fragment.showDetail(context, ((DashBoardActivity) context).connectionInfo, items, position, default_player);
                        } else if (((DashBoardActivity) context).currentFragment instanceof DashboardFourteenFragment) {
                            DashboardFourteenFragment fragment = new DashboardFourteenFragment();
                            fragment.showDetail(context, ((DashBoardActivity) context).connectionInfo, items, position, default_player);
                        }
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        MovieSeriesListFragment fragment = new MovieSeriesListFragment();
                        fragment.showDetail(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, default_player);
                    }
                } else if (selected_item.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // updateFavourite writes the change, refreshes the icon and may sync it to the
                    // cloud.
                    updateFavourite("remove", item, holder, position);
                } else if (selected_item.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", item, holder, position);
                } else if (selected_item.equals(AppConstants.DEFAULT_PLAYER_LABEL) || selected_item.contains(".")) {
                    // External players are listed by package name
                    if (context instanceof MovieSeriesActivity) {
                        // The chosen package name is passed as the player to launch. Only the
                        // movie and series screen and the search screen handle it.
                        PlayerLauncher.launchPlayer(context, ((MovieSeriesActivity) context).connectionInfo, item, selected_item, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item, selected_item, null, false);
                    }
                } else if (selected_item.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (context instanceof MovieSeriesActivity) {
                        // Casting is handled only for the movie and series screen and the search
                        // screen.
                        PlayerLauncher.castToDevice(context, ((MovieSeriesActivity) context).connectionInfo, item);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        PlayerLauncher.castToDevice(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item);
                    }
                } else if (selected_item.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    // Removes the item from the database and the list, using the position captured
                    // at bind time.
                    removeFromRecent(item, position);
                }
                // Every choice, Close included, dismisses the popup.
                popupWindow.dismiss();
            }
        }));

        if (popupWindow != null && v != null) {
            // Anchors the popup to the card, shifted right by half its width and up by half its
            // height. A card 300 wide and 450 high gives offsets of 150 and -225.
            popupWindow.showAsDropDown(v, v.getWidth() / 2, -v.getHeight() / 2);
        }
    }

    /**
     * Load External players and show popup menu.
     *
     * @param v        the v
     * @param holder   the holder
     * @param item     the item
     * @param position the position
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowMenu(final View v, final VodViewHolder holder, final BaseModel item, final int position) {
        // The external player list is read in doInBackground, stored on the task, and passed to
        // showPopupMenu in onPostExecute.
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> mList;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showPopupMenu(v, mList, holder, item, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                mList = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Reset state.
     */
    public final void resetState() {
        // Restores the defaults that updateFavourite set, so the next request starts with empty
        // ids and both flags false.
        this.isVod = false;
        this.vodFavourite = false;
        this.seriesFavourite = false;
        this.seriesId = "";
        this.streamId = "";
        this.connectionId = "";
        this.streamType = "";
    }

    /**
     * Sync cloud favourites.
     */
    public final void syncCloudFavourites() {
        // Sends the request built by requestCallback to the URL from remote config. It has to run
        // after updateFavourite has filled the request fields.
        String url = remoteConfig.getCloud_recent_fav_url();
        new ApiTask(context, 11111, url, null, requestCallback).execute();
    }

    /**
     * Set item size.
     *
     * @param itemView    the item view
     * @param spanCount   the span count
     * @param deltaMargin the delta margin
     */
    public void setItemSize(View itemView, int spanCount, int deltaMargin) {
        // The margin is converted from dp to pixels and taken off the parent width, and the rest
        // is split into span count plus one columns.
        int delta = UtilMethods.dpToPx(deltaMargin);
        // With a 1920 px parent, a 30 px margin and a span of 5, the width is (1920 - 30) / 6 =
        // 315.
        int width = (gridParentView.getWidth() - delta) / (spanCount + 1);
        itemView.getLayoutParams().width = width;

        // Poster aspect ratio 154:231
        int height = width * 231 / 154;
        // At 315 wide the height is 315 * 231 / 154, which is 472 after integer division.
        itemView.getLayoutParams().height = height;
    }

    /**
     * Sort items.
     *
     * @param mList the list
     */
    public final void sortItems(List<BaseModel> mList) {
        // Nothing to sort for a null or empty list.
        if (mList == null || mList.isEmpty())
            return;

        // The first element decides which saved order applies. A list that starts with any other
        // type is left unsorted.
        if (mList.get(0) instanceof VodModel) {
            sortType = MyApplication.getInstance().getPrefManager().getVodSortOrder();
        } else if (mList.get(0) instanceof SeriesModel) {
            sortType = MyApplication.getInstance().getPrefManager().getSeriesSortOrder();
        } else {
            return;
        }
        // Any exception thrown while sorting is caught and ignored, and the list keeps whatever
        // order it has at that point.
        try {
            // Sorts the given list in place.
            Collections.sort(mList, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel lhs, BaseModel rhs) {
                    // When a pair does not match the types a case checks, control falls into the
                    // next case. A pair that matches none returns 0 at the end.
                    switch (sortType) {
                        // by number
                        case 1: {
                            if (lhs instanceof VodModel && rhs instanceof VodModel) {
                                // Ascending by number: 3 against 7 gives -4, so 3 comes first. The
                                // difference is cast to int.
                                return (int) (((VodModel) lhs).getNum() - ((VodModel) rhs).getNum());
                            } else if (lhs instanceof SeriesModel && rhs instanceof SeriesModel) {
                                return (int) (((SeriesModel) lhs).getNum() - ((SeriesModel) rhs).getNum());
                            }
                        }

                        // by date added
                        case 2: {
                            // Newest first: rhs is compared with lhs, so an item with a later
                            // added value sorts ahead of an earlier one. A new formatter is built
                            // for each comparison and uses the default locale for month names.
                            if (lhs instanceof VodModel && rhs instanceof VodModel) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    Date oldDate = dateFormat.parse(UtilMethods.normalizeDate(((VodModel) lhs).getAdded()));
                                    return dateFormat.parse(UtilMethods.normalizeDate(((VodModel) rhs).getAdded())).compareTo(oldDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    // An added value that cannot be parsed makes the pair compare
                                    // as equal.
                                    return 0;
                                }
                            } else if (lhs instanceof SeriesModel && rhs instanceof SeriesModel) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    // Series are ordered by last_modified instead of the added
                                    // value.
                                    Date oldDate = dateFormat.parse(UtilMethods.normalizeDate(((SeriesModel) lhs).getLast_modified()));
                                    return dateFormat.parse(UtilMethods.normalizeDate(((SeriesModel) rhs).getLast_modified())).compareTo(oldDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    return 0;
                                }
                            }
                        }

                        // A to Z
                        case 3: {
                            if (lhs instanceof VodModel && rhs instanceof VodModel) {
                                // Orders by name, ignoring case.
                                return ((VodModel) lhs).getName().compareToIgnoreCase(((VodModel) rhs).getName());
                            } else if (lhs instanceof SeriesModel && rhs instanceof SeriesModel) {
                                return ((SeriesModel) lhs).getName().compareToIgnoreCase(((SeriesModel) rhs).getName());
                            }
                        }

                        // Z to A
                        case 4: {
                            if (lhs instanceof VodModel && rhs instanceof VodModel) {
                                // The same comparison as A to Z with the operands swapped.
                                return ((VodModel) rhs).getName().compareToIgnoreCase(((VodModel) lhs).getName());
                            } else if (lhs instanceof SeriesModel && rhs instanceof SeriesModel) {
                                return ((SeriesModel) rhs).getName().compareToIgnoreCase(((SeriesModel) lhs).getName());
                            }
                        }
                    }

                    return 0;
                }
            });
        } catch (Exception e) {

        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final BaseModel item, final VodViewHolder holder, final int position) {
        Log.e(TAG, "favouriteTask: action" + action);
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // Writes the change to the database and to the item, and records the type, ids and
                // new flag for the cloud request. A movie sets streamId and a series sets
                // seriesId.
                if (item instanceof VodModel) {
                    isVod = true;
                    streamId = ((VodModel) item).getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf((((VodModel) item).getConnection_id()));
                    // Any action other than add, compared ignoring case, is treated as a removal.
                    if (action.equalsIgnoreCase("add")) {
                        vodFavourite = true;
                        AppDatabase.getInstance(context).updateVodFavourite(((VodModel) item).getConnection_id(), ((VodModel) item).getStream_id(), true);
                        ((VodModel) item).setFavourite(true);
                    } else {
                        vodFavourite = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");

                        AppDatabase.getInstance(context).updateVodFavourite(((VodModel) item).getConnection_id(), ((VodModel) item).getStream_id(), false);
                        ((VodModel) item).setFavourite(false);
                    }
                } else if (item instanceof SeriesModel) {
                    isVod = false;
                    streamType = "series";
                    seriesId = ((SeriesModel) item).getSeries_id();
                    connectionId = String.valueOf((((SeriesModel) item).getConnection_id()));
                    if (action.equalsIgnoreCase("add")) {
                        seriesFavourite = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(((SeriesModel) item).getConnection_id(), ((SeriesModel) item).getSeries_id(), true);
                        ((SeriesModel) item).setFavourite(true);
                    } else {
                        seriesFavourite = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(((SeriesModel) item).getConnection_id(), ((SeriesModel) item).getSeries_id(), false);
                        ((SeriesModel) item).setFavourite(false);
                    }
                }

                return null;
            }


            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The icon follows the action, which runs after the background work has finished.
                if (action.equalsIgnoreCase("add")) {
                    VodViewHolder.getFavouriteImage(holder).setVisibility(View.VISIBLE);
                } else {
                    VodViewHolder.getFavouriteImage(holder).setVisibility(View.GONE);
                }

                // The listener hears only about removals, so a host showing favourites can drop
                // the row.
                if (itemListener != null && (!action.equalsIgnoreCase("add"))) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    itemListener.onFavouriteChanged(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
                // An update event is posted on EventBus after every change, whether add or remove.
                EventBus.getDefault().post(new ChannelUpdateEvent());

                // Cloud sync runs only when the remote config value is exactly the string "true", a
                // connection is set and streamType, which doInBackground has set by now, is not empty.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals("")) {
                    syncCloudFavourites();

                } else {
                    Log.e(TAG, "favouriteTask: error");
                }
            }
        }.execute();
    }

    /**
     * Remove from recent.
     *
     * @param item     the item
     * @param position the position
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final BaseModel item, final int position) {
        // The database removal runs in the background, and the row leaves the list only after it
        // is done.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // An item that is neither VOD nor series is still passed to
                // removeRecentStreamByType, with connection id 0 and empty stream id and type.
                long connectionId = 0;
                String streamId = "";
                String type = "";
                if (item instanceof VodModel) {
                    connectionId = ((VodModel) item).getConnection_id();
                    streamId = ((VodModel) item).getStream_id();
                    type = "movie";
                } else if (item instanceof SeriesModel) {
                    connectionId = ((SeriesModel) item).getConnection_id();
                    streamId = ((SeriesModel) item).getSeries_id();
                    type = "series";
                }
                AppDatabase.getInstance(context).removeRecentStreamByType(connectionId, streamId, type);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Removes the item at the position bound with the card, then redraws every row.
                items.remove(position);
                notifyDataSetChanged();
                // When the last item is gone in history mode, the history screen is started again
                // with the same connection and the current one is finished.
                if (items.isEmpty()) {
                    if (context instanceof UniversalSearchHistoryLiveActivity) {
                        if (((UniversalSearchHistoryLiveActivity) context).mediaType.equalsIgnoreCase("universal_history")) {
                            Intent intent = new Intent(context, UniversalSearchHistoryLiveActivity.class);
                            intent.putExtra("connectionInfoModel", connectionInfo);
                            intent.putExtra("media_type", "universal_history");
                            context.startActivity(intent);
                            ((UniversalSearchHistoryLiveActivity) context).finish();
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * The interface Vod item listener.
     */
    public interface VodItemListener {
        /**
         * On favourite changed.
         *
         * @param position the position
         */
        void onFavouriteChanged(int position);

        /**
         * On item removed.
         *
         * @param position the position
         */
        void onItemRemoved(int position);

        /**
         * On item click.
         *
         * @param holder   the holder
         * @param item     the item
         * @param position the position
         */
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position);
    }



    /**
     * The type Vod view holder.
     */
    public class VodViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final View vodFrame;
        public final ImageView favouriteImage;
        public final ImageView lockImage;
        public final FrameLayout watchedLayout;
        public final View bottomView;

        /**
         * Instantiates a new Vod view holder.
         *
         * @param itemView the item view
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodViewHolder(View itemView) {
            // Finds each of the card's views once, so binds reuse the same references.
            super(itemView);
            this.titleText = itemView.findViewById(R.id.text_name);
            this.descriptionText = itemView.findViewById(R.id.text_description);
            this.bottomLayout = itemView.findViewById(R.id.linear_bottom);
            this.mediaImage = itemView.findViewById(R.id.media_image);
            this.vodFrame = itemView.findViewById(R.id.frame_vod);
            this.favouriteImage = itemView.findViewById(R.id.img_favourite);
            this.lockImage = itemView.findViewById(R.id.img_lock);
            this.watchedLayout = itemView.findViewById(R.id.flwatched);
            this.bottomView = itemView.findViewById(R.id.rl_bottomview);
            // Marks the holder as not recyclable, so each card keeps its own views, listeners and
            // image state.
            setIsRecyclable(false);
        }

        /**
         * Gets media image.
         *
         * @param vodholder the vodholder
         * @return the media image
         */
        public static ImageView getMediaImage(VodViewHolder vodholder) {
            // These static accessors give the bind and favourite code access to the holder's
            // views.
            return vodholder.mediaImage;
        }

        /**
         * Gets bottom view.
         *
         * @param vodholder the vodholder
         * @return the bottom view
         */
        public static View getBottomView(VodViewHolder vodholder) {
            return vodholder.bottomView;
        }

        /**
         * Gets favourite image.
         *
         * @param vodholder the vodholder
         * @return the favourite image
         */
        public static ImageView getFavouriteImage(VodViewHolder vodholder) {
            return vodholder.favouriteImage;
        }

        /**
         * Gets watched layout.
         *
         * @param vodholder the vodholder
         * @return the watched layout
         */
        public static FrameLayout getWatchedLayout(VodViewHolder vodholder) {
            return vodholder.watchedLayout;

        }

        /**
         * Gets lock image.
         *
         * @param vodholder the vodholder
         * @return the lock image
         */
        public static ImageView getLockImage(VodViewHolder vodholder) {
            return vodholder.lockImage;

        }

    }
}
