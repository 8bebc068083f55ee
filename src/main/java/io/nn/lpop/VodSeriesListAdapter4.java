/*
 * A RecyclerView adapter that shows movies, series and episodes as poster cards sized from the
 * screen width, filling each card's title, description, image, favourite and lock icons, and
 * enlarging whichever card has focus. A long press reads the external players from the database on
 * a background task, then builds a popup menu whose chosen label is matched back against string
 * resources to pick an action: play, cast, show info, change the favourite, open an external
 * player or remove from recent. A favourite change writes the database and the model off the main
 * thread, then updates the icon, posts an event and tells the listener. It may also start a cloud
 * request that reads its parameters from shared adapter fields, which are cleared again when that
 * request succeeds or fails.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import com.bumptech.glide.request.RequestOptions;
import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.media.fouru.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getItemViewType is not overridden here, so every position uses the same view type and
 * onCreateViewHolder always builds a VodViewHolder, whatever the model type.
 */
public class VodSeriesListAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "VodSeriesListAdapter";

    public final int ITEM_TYPE_VOD = 1;
    public final int ITEM_TYPE_SERIES = 2;

    /**
     * A focused card is drawn 16% larger in both axes, and NORMAL_SCALE puts it back to its layout
     * size.
     */
    public static final float FOCUS_SCALE = 1.16f;
    public static final float NORMAL_SCALE = 1.0f;

    public LayoutInflater inflater;
    public List<BaseModel> items;
    public Context context;
    public OnItemActionListener itemListener;
    /**
     * Shared by all holders, so when a new card gains focus the one enlarged before it can be
     * shrunk first, leaving at most one enlarged card.
     */
    public View focusedView;
    public View currentView;
    /**
     * Holds at most one popup; showPopupMenu dismisses the old one before it stores a new one
     * here.
     */
    public PopupWindow popupWindow;
    /**
     * Read once when the adapter is built; it supplies the cloud URL, the cloud sync flag and the
     * about name sent in the favourite request.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public ConnectionInfoModel connectionInfo;
    /**
     * These flags and the strings below are written by updateFavourite's background step, read by
     * favouriteCallback.buildRequest, and cleared by resetState when the request succeeds or
     * fails. isVod decides which of the two flags sets the request type.
     */
    public boolean isVod = false, favouriteAdded = false, seriesFavouriteAdded = false;
    /**
     * An empty streamType means no favourite change has been recorded since the last reset, and
     * updateFavourite then skips the cloud sync.
     */
    public String streamType = "", streamId = "", seriesId = "", connectionId = "";

    /**
     * Interface for listening to item actions in the adapter
     */
    public interface OnItemActionListener {
        /**
         * The position given is the one captured when the card was bound, not one looked up at
         * click time.
         */
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position);
        /**
         * Called on the main thread after the recent entry has been deleted from the database.
         */
        void onRecentRemoved(int position);
        /**
         * Called only after a favourite is removed; adding one does not call it.
         */
        void onFavouriteChanged(int position);
    }

    /**
     * Constructor for VodSeriesListAdapter4
     * @param mContext the context
     * @param mList the list of VOD or series items
     * @param listener the item action listener
     * @param connectionInfoModel the connection information model
     */
    public VodSeriesListAdapter4(final Context mContext, List<BaseModel> mList, OnItemActionListener listener, ConnectionInfoModel connectionInfoModel) {
        // The list is kept by reference, so bind and the info action read whatever the caller's
        // list holds at that moment.
        this.context = mContext;
        this.items = mList;
        this.itemListener = listener;
        this.inflater = LayoutInflater.from(mContext);
        this.connectionInfo = connectionInfoModel;
    }

    /**
     * A non-static inner class, so the constructor can use the adapter's context for the screen
     * check and the drawable.
     */
    public class VodViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView descriptionView;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final FrameLayout vodFrame;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;

        /**
         * Constructor for VodViewHolder
         * @param itemView the item view
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_name);
            descriptionView = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            mediaImage = itemView.findViewById(R.id.media_image);
            vodFrame = itemView.findViewById(R.id.frame_vod);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);

            // On screens that PlayerLauncher.isLargeScreen accepts, the frame gets a foreground
            // drawable drawn over the card.
            if(PlayerLauncher.isLargeScreen(context))
                vodFrame.setForeground(context.getDrawable(R.drawable.fg_vertical_media_card));

            // RecyclerView will not return this holder to its pool for reuse at another position,
            // so each holder stays tied to the model and position its listeners captured.
            setIsRecyclable(false);
        }
    }

    @Override
    public int getItemCount() {
        Log.e(TAG, "getItemCount: "+items.size());
        return items.size();
    }

    /**
     * Binds data to the ViewHolder
     * @param holder the ViewHolder to bind
     * @param position the item position
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The model and position are read once here and captured by the click, long-click and
        // popup handlers below, so those handlers keep using these values even if the list changes
        // later.
        final BaseModel model = items.get(position);
        if (holder instanceof VodViewHolder) {
            Log.e(TAG, "onBindViewHolder: called VodItemViewHolder");
            final VodViewHolder vodHolder = (VodViewHolder) holder;
            // Models of any other type keep these empty strings and false flags, so their cards
            // show no text and both icons are hidden.
            String title = "";
            String desc = "";
            String image = "";
            boolean favourite = false;
            boolean parental_control = false;

            // Series posters are stretched to fill the card with FIT_XY and keep their favourite
            // and lock flags.
            if (model instanceof SeriesModel) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel ");
                SeriesModel seriesModel = (SeriesModel) model;
                title = seriesModel.getName();
                desc = seriesModel.getCategory_name();
                image = seriesModel.getStream_icon();
                favourite = seriesModel.isFavourite();
                parental_control = seriesModel.isParental_control();

                vodHolder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (model instanceof SeriesInfoModel.Episodes) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel Episodes");
                SeriesInfoModel.Episodes episodesModel = (SeriesInfoModel.Episodes) model;
                title = episodesModel.getTitle();
                desc = "Season " + episodesModel.getSeason();
                image = episodesModel.getMovie_image();

                vodHolder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (model instanceof VodModel) {
                VodModel vodModel = (VodModel) model;
                title = vodModel.getName();
                desc = vodModel.getCategory_name();
                image = vodModel.getStream_icon();
                favourite = vodModel.isFavourite();
                parental_control = vodModel.isParental_control();

                vodHolder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                Log.e(TAG, "onBindViewHolder: called else ");
            }

            vodHolder.titleView.setText(title);
            vodHolder.descriptionView.setText(desc);
            // The same cover drawable is used while the image loads and when the load fails.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.cover_vod);
            options.error(R.drawable.cover_vod);

            // Both branches set the visibility explicitly, so the icon state depends only on this
            // model's flag and not on the layout's default.
            if(favourite) vodHolder.favouriteIcon.setVisibility(View.VISIBLE);
            else vodHolder.favouriteIcon.setVisibility(View.GONE);

            if(parental_control) vodHolder.lockIcon.setVisibility(View.VISIBLE);
            else vodHolder.lockIcon.setVisibility(View.GONE);

            // Glide.with(context) ties the image request to the lifecycle of that context.
            Glide.with(context).load(image).apply(options).into(vodHolder.mediaImage);

            // Does nothing when no listener was given.
            vodHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilMethods.logDebug("click123_", "click123");
                    if (itemListener != null) {
                        itemListener.onItemClick(holder, model, position);
                    }
                }
            });

            // Returning true consumes the long press, so the normal click listener does not also
            // fire for it.
            vodHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    loadExternalPlayers(v, vodHolder, model, position);
                    return true;
                }
            });

            // Any enlarged card is first reset to normal size and deselected, and only a gain of
            // focus enlarges this card and records it. When focus moves from card A to card B, A
            // is shrunk and B is enlarged, whichever order the loss and gain calls arrive in.
            // After a loss alone, focusedView still refers to the shrunk card.
            vodHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (focusedView != null) {
                        ViewCompat.setScaleX(focusedView, NORMAL_SCALE);
                        ViewCompat.setScaleY(focusedView, NORMAL_SCALE);
                        focusedView.setSelected(false);
                    }

                    if (hasFocus) {
                        focusedView = vodHolder.itemView;
                        ViewCompat.setScaleX(focusedView, FOCUS_SCALE);
                        ViewCompat.setScaleY(focusedView, FOCUS_SCALE);
                        focusedView.setSelected(true);
                    }
                }
            });
        }
    }

    /**
     * Creates the ViewHolder for the item view
     * @param parent the parent ViewGroup
     * @param viewType the view type
     * @return the created ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the view layout params of the
        // parent's type, which setCardSize edits in place; with no parent those params could be
        // null.
        View view = inflater.inflate(R.layout.cardview_vod_item, parent, false);
        // The span count comes from the fragment's constant, and 50 dp is taken off the screen
        // width before it is divided into columns.
        setCardSize(view, MovieSeriesListFragment.SPAN_COUNT, 50);
        return new VodViewHolder(view);
    }

    /**
     * Sets the size of the card view based on the screen size
     * @param v the view to be resized
     * @param span_count the span count for the view
     * @param marginIndp the margin in dp
     */
    public void setCardSize(View v, int span_count, int marginIndp) {
        // The width is one column of the screen minus the margin, using integer division. For a
        // 1080 px screen whose margin converts to 60 px and a span of 5, that gives (1080 - 60) /
        // 5 = 204.
        int width = (UtilMethods.getScreenWidth(context) - UtilMethods.dpToPx(marginIndp)) / span_count;
        v.getLayoutParams().width = width;
        // 231/154 is exactly 1.5, and multiplying before dividing keeps precision: 204 * 231 / 154
        // = 306 px high.
        v.getLayoutParams().height = width * 231 / 154;
    }

    /**
     * Shows the popup menu with the external players list
     * @param longPressedView the view that was long pressed
     * @param mExternalList the list of external players
     * @param holder the ViewHolder
     * @param model the data model associated with the item
     * @param position the position of the item
     */
    public final void showPopupMenu(View longPressedView, final List<ExternalPlayerModel> mExternalList, final VodViewHolder holder, final BaseModel model, final int position) {
        // Only one popup is kept open, and the field is replaced below with the new one.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated without a root because a PopupWindow has no parent view to
        // take layout params from.
        View popupView = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        int width = (int) context.getResources().getDimension(R.dimen.popup_dialog_width);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // The last argument makes the popup focusable, so it takes key input from the list behind
        // it.
        popupWindow = new PopupWindow(popupView, width, height, true);

        // The labels shown are also the action keys: the click handler compares the chosen text
        // against the same string resources to decide what to do.
        final ArrayList<String> popupItems = new ArrayList<>();

        boolean isMovie = false;
        boolean isEpisode = false;

        // Movies get Play, Info, an add or remove favourite entry chosen by the model's current
        // flag, and Cast only while a cast session exists. Remove from recent is added only when
        // the search history screen is in its universal history mode.
        if (model instanceof VodModel) {
            isMovie = true;
            popupItems.add(context.getString(R.string.longpressed_popup_play));
            popupItems.add(context.getString(R.string.ongpressed_popup_movie_info));

            if (((VodModel) model).isFavourite()) {
                popupItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                popupItems.add(context.getString(R.string.str_add_to_favourite));
            }

            if (CastManager.castSession != null) {
                popupItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }

            if (context instanceof UniversalSearchHistoryLiveActivity) {
                UniversalSearchHistoryLiveActivity historyLiveActivity = (UniversalSearchHistoryLiveActivity) context;
                if (historyLiveActivity.mediaType.equals("universal_history")) {
                    popupItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
                }
            }
        } else if (model instanceof SeriesModel) {
            // Series get no Play or Cast entry, only Info, the favourite toggle and, in history
            // mode, Remove from recent.
            popupItems.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) model).isFavourite()) {
                popupItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                popupItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity) {
                UniversalSearchHistoryLiveActivity historyLiveActivity = (UniversalSearchHistoryLiveActivity) context;
                if (historyLiveActivity.mediaType.equals("universal_history")) {
                    popupItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
                }
            }
        } else if (model instanceof SeriesInfoModel.Episodes) {
            // Episodes get only Play and Cast, with no info or favourite entries.
            isEpisode = true;
            popupItems.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.castSession != null) {
                popupItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // External players are listed only for movies and episodes. The player already set as
        // default for that type is left out because Play uses it. For example, if the default
        // movie player equals the first of two listed packages, only the second package is added.
        if ((isMovie || isEpisode) && mExternalList != null) {
            // Stays empty when neither branch below runs, so the loop then adds every listed
            // package.
            String externalPlayerPackage = "";
            if (isMovie) {
                externalPlayerPackage = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
            } else if (model instanceof SeriesInfoModel.Episodes) {
                externalPlayerPackage = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
            }
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = mExternalList.get(i);
                if (!externalPlayerPackage.equals(externalPlayerModel.getPlayer_package_name())) {
                    // The package name itself is the label, and the click handler later recognises
                    // it by its dot.
                    popupItems.add(externalPlayerModel.getPlayer_package_name());
                }
            }
        }

        // Close is always the last entry. It has no branch of its own, so choosing it only reaches
        // the dismiss at the end of the handler.
        popupItems.add(context.getString(R.string.popup_close));

        PopupListAdapter adapter = new PopupListAdapter(context, popupItems, new PopupListAdapter.PopupItemListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder popupHolder, int pos) {
                // pos indexes the same list the popup adapter shows, so it maps straight back to
                // the label.
                String item = popupItems.get(pos);

                // The default player is looked up again at click time: the movie default for
                // movies, the episode default for episodes and an empty string for series.
                final String externalPlayerPackage = model instanceof VodModel
                        ? MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer()
                        : model instanceof SeriesInfoModel.Episodes
                        ? MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer() : "";

                // In the movie/series screen Play starts the player at once. In the search history
                // screen a parental-locked movie or series must pass the parental dialog first.
                // Episodes there never set the flag, so they play directly.
                if (item.equals(context.getString(R.string.longpressed_popup_play))) {
                    if (context instanceof MovieSeriesActivity) {
                        PlayerLauncher.launchPlayer(context, ((MovieSeriesActivity) context).connectionInfo, model, externalPlayerPackage, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        boolean isParentalControl = false;
                        if (model instanceof VodModel) {
                            isParentalControl = (((VodModel) model).isParental_control());
                        } else if (model instanceof SeriesModel) {
                            isParentalControl = (((SeriesModel) model).isParental_control());
                        }

                        if (isParentalControl) {
                            // Only confirming the dialog starts playback, and cancelling leaves
                            // the item unplayed.
                            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, externalPlayerPackage, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, externalPlayerPackage, null, false);
                        }
                    }
                } else if (item.equals(context.getString(R.string.dialog_start_recording))) {
                    // recording has no action for these items
                } else if (item.equals(context.getString(R.string.ongpressed_popup_movie_info)) || item.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // A new fragment object is created only to call showDetail, which gets the
                    // whole item list, the bind-time position and the default player for the type.
                    if (context instanceof MovieSeriesActivity) {
                        MovieSeriesListFragment fragment = new MovieSeriesListFragment();
                        fragment.showDetail(context, ((MovieSeriesActivity) context).connectionInfo, items, position, externalPlayerPackage);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        MovieSeriesListFragment fragment = new MovieSeriesListFragment();
                        fragment.showDetail(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, externalPlayerPackage);
                    }
                } else if (item.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // updateFavourite treats any text other than "add", ignoring case, as a
                    // removal.
                    updateFavourite("remove", model, holder, position);
                } else if (item.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", model, holder, position);
                } else if (item.equals(AppConstants.DEFAULT_PLAYER_LABEL) || item.contains(".")) {
                    // the item names an external player
                    if (context instanceof MovieSeriesActivity) {
                        // The chosen label is passed as the player package. Because this test
                        // comes before the cast and remove-from-recent tests, those labels reach
                        // their branches only if they contain no dot.
                        PlayerLauncher.launchPlayer(context, ((MovieSeriesActivity) context).connectionInfo, model, item, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, item, null, false);
                    }
                } else if (item.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (context instanceof MovieSeriesActivity) {
                        // Casting uses the connection held by whichever of the two screens is
                        // hosting the list.
                        PlayerLauncher.castToDevice(context, ((MovieSeriesActivity) context).connectionInfo, model);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        PlayerLauncher.castToDevice(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);
                    }
                } else if (item.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    // Deletes the recent entry in the background, then tells the listener with
                    // this card's bind-time position.
                    removeFromRecent(model, position);
                }
                // Runs for every choice, Close included, and dismisses whatever popup the field
                // holds at click time.
                popupWindow.dismiss();
            }
        });

        recyclerView.setAdapter(adapter);

        // The popup is anchored below the card and shifted right by half its width and up by half
        // its height, so for a 204 x 306 card its top-left corner sits 102 px in and 153 px above
        // the card's bottom edge, at the card's centre.
        if (popupWindow != null && longPressedView != null) {
            popupWindow.showAsDropDown(longPressedView, longPressedView.getWidth() / 2, -longPressedView.getHeight() / 2);
        }
    }

    /**
     * Resets all the internal state values
     */
    public final void resetState() {
        // Clearing streamType means a later sync is skipped until updateFavourite records a new
        // change.
        isVod = false;
        favouriteAdded = false;
        seriesFavouriteAdded = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }

    /**
     * API callback to handle success and error responses
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(String response) {
        }

        @Override
        public void onError(String error, int errorcode) {
            Log.e(TAG, "onError: called");
            resetState();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            resetState();
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public ApiRequest buildRequest() {
            // The request is built from the shared fields as they stand when ApiTask asks for it.
            // Ids get a "favorite_" prefix, so series id 42 is sent as "favorite_42". An empty
            // series id is sent empty, but stream_id always carries the prefix, so for a series it
            // is just the prefix. reqtype uses favouriteAdded for movies and seriesFavouriteAdded
            // for series: true sends "add" and false sends "del".
            return new ApiClient.ApiRequestBuilder()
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
                    .addParam("reqtype", (isVod ? !favouriteAdded : !seriesFavouriteAdded) ? "del" : "add")
                    .build();
        }
    };

    /**
     * Sends the favourite change to the cloud favourites URL
     */
    public final void syncFavouritesToCloud() {
        // Must run after updateFavourite's background step, because favouriteCallback reads the
        // ids, type and flags that step stored in the shared fields.
        String url = remoteConfig.getCloud_recent_fav_url();
        new ApiTask(context, 11111, url, null, favouriteCallback).execute();
    }

    /**
     * Updates the favorite status of a given item
     * @param operation the operation to perform (add or remove)
     * @param model the data model associated with the item
     * @param holder the ViewHolder
     * @param position the position of the item
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String operation, final BaseModel model, final VodViewHolder holder, final int position) {
        // The database write and the model change run off the main thread, and the icon, event and
        // listener updates run afterwards in onPostExecute on the main thread.
        Log.e(TAG, "favouriteTask: action" + operation);
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // For a movie, the model's own favourite flag is changed as well, and the popup
                // reads that flag to choose between add and remove next time.
                if (model instanceof VodModel) {
                    isVod = true;
                    VodModel vodModel = (VodModel) model;
                    streamId = vodModel.getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(vodModel.getConnection_id());
                    if (operation.equalsIgnoreCase("add")) {
                        favouriteAdded = true;
                        AppDatabase.getInstance(context).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        favouriteAdded = false;
                        AppDatabase.getInstance(context).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (model instanceof SeriesModel) {
                    // For a series, the series id, not a stream id, is recorded for the cloud
                    // request. Other model types change nothing here, and streamType keeps its
                    // last value.
                    isVod = false;
                    SeriesModel seriesModel = (SeriesModel) model;
                    streamType = "series";
                    seriesId = seriesModel.getSeries_id();
                    connectionId = String.valueOf(seriesModel.getConnection_id());
                    if (operation.equalsIgnoreCase("add")) {
                        seriesFavouriteAdded = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        seriesFavouriteAdded = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The icon follows the requested operation rather than reading the database back.
                if (operation.equalsIgnoreCase("add")) {
                    holder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favouriteIcon.setVisibility(View.GONE);
                }
                // Posts a ChannelUpdateEvent on the default EventBus so any registered subscriber
                // can refresh.
                EventBus.getDefault().post(new ChannelUpdateEvent());
                // The listener hears only about removals, and it gets the bind-time position of
                // this card.
                if (itemListener != null && !operation.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    itemListener.onFavouriteChanged(position);
                }else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }

                // Cloud sync runs only when the remote config flag is exactly the string "true", a
                // connection is known and a stream type has been recorded in the shared fields. It
                // is started here, once doInBackground has set those fields.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals("")) {
                    syncFavouritesToCloud();
                } else {
                    Log.e(TAG, "favouriteTask: error");
                }
            }
        }.execute();
    }

    /**
     * Removes an item from the recent list
     * @param model the data model associated with the item
     * @param position the position of the item
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final BaseModel model, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // Models other than movies and series reach removeRecentStreamByType with
                // connection 0 and empty id and type.
                long connection_id = 0;
                // Movies are removed by stream id under type movie, and series by series id under
                // type series.
                String stream_id = "";
                String stream_type = "";
                if (model instanceof VodModel) {
                    VodModel vodModel = (VodModel) model;
                    connection_id = vodModel.getConnection_id();
                    stream_id = vodModel.getStream_id();
                    stream_type = "movie";
                } else if (model instanceof SeriesModel) {
                    SeriesModel seriesModel = (SeriesModel) model;
                    connection_id = seriesModel.getConnection_id();
                    stream_id = seriesModel.getSeries_id();
                    stream_type = "series";
                }
                AppDatabase.getInstance(context).removeRecentStreamByType(connection_id, stream_id, stream_type);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the delete, so the listener can update the list on
                // screen.
                if (itemListener != null) {
                    itemListener.onRecentRemoved(position);
                }
            }
        }.execute();
    }

    /**
     * Loads external players list from the database and then shows the popup menu
     * @param longPressedView the view that was long pressed
     * @param holder the ViewHolder
     * @param model the data model associated with the item
     * @param position the position of the item
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayers(final View longPressedView, final VodViewHolder holder, final BaseModel model, final int position) {
        // The database read runs off the main thread, and the popup is built in onPostExecute on
        // the main thread. The anonymous task's field carries the list between the two steps, and
        // a null result makes showPopupMenu leave out the external player entries.
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The popup opens only after the player list has been read, so a long press shows
                // nothing until that query finishes.
                showPopupMenu(longPressedView, externalPlayers, holder, model, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }
}
