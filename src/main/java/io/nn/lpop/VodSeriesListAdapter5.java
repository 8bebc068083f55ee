/*
 * Binds movie, series and episode items into poster cards sized for a grid, with focus scaling,
 * tap forwarding and a long-press menu. A long press first loads external players from the
 * database on a background task, then builds the menu; the label the user picks is matched back to
 * an action: play, show details, cast, launch an external player, remove from recents or toggle
 * favourite. A favourite toggle writes the local database on a background task and stores the
 * item's ids in shared fields. When the remote config enables it, those fields feed the cloud
 * request that syncCloudFavourites sends, and that request's success or error callback clears them
 * through resetState.
 */
package io.nn.lpop;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.ListAdapter;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;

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
 * Card data comes from the list submitted to ListAdapter through getItem, while the items list
 * given to the constructor is what the popup's detail view and the recent removal use.
 */
public class VodSeriesListAdapter5 extends ListAdapter<VodModel, VodSeriesListAdapter5.VodItemViewHolder> {

    /**
     * A focused card is scaled 1.16 times on both axes, so a 374 px wide card is drawn about 434
     * px wide; it returns to NORMAL_SCALE when another card takes focus.
     */
    public static final float SELECTED_SCALE = 1.16F;
    public static final float NORMAL_SCALE = 1.0F; // scale of normal item
    public static final String TAG = "VodSeriesListAdapter";
    public final int viewTypeVod = 1;
    public final int viewTypeSeries = 2;
    /**
     * These flags and the id strings below describe the last favourite toggle: updateFavourite
     * writes them, buildRequest reads them when the cloud request is sent, and resetState clears
     * them once that request ends.
     */
    public boolean isVod = false;
    public boolean favouriteAdded = false;
    public boolean isSeriesFavourite = false;
    public String streamType = "";
    public String seriesId = "";
    public String favouriteStreamId = "";
    public String connectionId = "";
    public View anchorView;
    /**
     * The name view and card that last gained focus; each focus change un-selects and un-scales
     * them before a newly focused card takes their place, so at most one card is shown enlarged.
     */
    public TextView selectedNameView = null;
    public View focusedView;
    public List<BaseModel> items;
    public Context context;
    public LayoutInflater inflater;
    public PopupWindow popupWindow;
    /**
     * May be null; each place that calls it checks for null first.
     */
    public OnVodItemListener itemListener;
    public ConnectionInfoModel connectionInfo;
    public Drawable posterPlaceholder;
    public RequestOptions posterOptions;
    public ViewPropertyTransition.Animator fadeInAnimator;
    public RemoteConfigModel remoteConfig;
    public ApiCallback requestCallback;

    /**
     * The remote config is fetched once here, and buildRequest and the cloud check in
     * updateFavourite both use this stored reference.
     */
    public VodSeriesListAdapter5(Context context, List<BaseModel> itemList, OnVodItemListener onItemClickListener,
                                 ConnectionInfoModel connectionInfo, Drawable poster_image) {
        super(VodModel.DIFF_CALLBACK);
        this.remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfigModel();
        // Callback for the cloud favourite request: only success and error do anything, and both
        // clear the shared toggle fields so the next toggle starts from the defaults.
        this.requestCallback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: called");
                resetState();
            }

            @Override
            public void onStream(@Nullable InputStream inputStream) {
            }

            @Override
            public void onResult(String response) {
            }

            @Override
            public void onError(String errorMessage, int responseCode) {
                Log.e(TAG, "onError: called");
                resetState();
            }

            @Override
            @SuppressLint("StaticFieldLeak")
            public ApiRequest buildRequest() {
                // reqtype depends on which kind of item was last toggled. isVod is
                // true for a movie, so favouriteAdded decides; otherwise isSeriesFavourite
                // decides. A false flag sends "del" and a true one sends "add". stream_id always
                // gets the "favorite_" prefix, even when empty, while series_id stays empty unless
                // a series id was set.
                return new ApiClient.ApiRequestBuilder().setMethod(ApiClient.POST).addParam("fbname", remoteConfig.getAbout_name()).addParam("friendlyname", VodSeriesListAdapter5.this.connectionInfo.getFriendly_name()).addParam("url", VodSeriesListAdapter5.this.connectionInfo.getDomain_url()).addParam("user", VodSeriesListAdapter5.this.connectionInfo.getUsername()).addParam("pass", VodSeriesListAdapter5.this.connectionInfo.getPassword()).addParam("type", "favorite").addParam("fav", "true").addParam("history", "false").addParam("stream_type", streamType).addParam("connectionId", VodSeriesListAdapter5.this.connectionId).addParam("stream_id", "favorite_" + favouriteStreamId).addParam("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId).addParam("operation", "").addParam("id", "").addParam("reqtype", (isVod ? !favouriteAdded : !isSeriesFavourite) ? "del" : "add").build();
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }
        };
        this.context = context;
        this.items = itemList;
        this.itemListener = onItemClickListener;
        this.inflater = LayoutInflater.from(context);
        this.connectionInfo = connectionInfo;
        this.posterPlaceholder = poster_image;
        this.fadeInAnimator = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f); // Start with transparent view
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f); // Animate to fully visible
                fadeIn.setDuration(500); // Set animation duration to 500ms
                fadeIn.start();
            }
        };
        // Glide options used for every poster: cover_vod shows while the image loads, the image is
        // center-cropped and it is decoded as 32-bit ARGB.
        this.posterOptions = new RequestOptions().placeholder(R.drawable.cover_vod)
                .centerCrop().format(DecodeFormat.PREFER_ARGB_8888);
        if (poster_image == null) {
            Log.e(TAG, "onBindViewHolder:poster_image is null ");
            context.getResources().getDrawable(R.drawable.cover_vod);
        } else {
            Log.e(TAG, "onBindViewHolder:poster_image is not null ");
        }
    }

    /**
     * The request parameters come from buildRequest, so the toggle fields must already be set
     * before this runs, as the background step of updateFavourite does.
     */
    public final void syncCloudFavourites() {
        String url = this.remoteConfig.getCloud_recent_fav_url();
        new ApiTask(this.context, 11111, url, null, this.requestCallback).execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void deleteRecentItem(final BaseModel model, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                long connectionId = 0;
                String streamId = "";
                String streamType = "";
                if (model instanceof VodModel) {
                    connectionId = ((VodModel) model).getConnection_id();
                    streamId = ((VodModel) model).getStream_id();
                    streamType = "movie";
                } else if (model instanceof SeriesModel) {
                    connectionId = ((SeriesModel) model).getConnection_id();
                    streamId = ((SeriesModel) model).getSeries_id();
                    streamType = "series";
                }
                AppDatabase.getInstance(context).removeRecentStreamByType(connectionId, streamId, streamType);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // This runs only after the database step, and position is the value captured when
                // the card was bound.
                VodSeriesListAdapter5.this.items.remove(position);
                VodSeriesListAdapter5.this.notifyDataSetChanged();
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final BaseModel model, final VodItemViewHolder holder, final int position) {
        Log.e(TAG, "favouriteTask: action" + action);
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (model instanceof VodModel) {
                    VodSeriesListAdapter5.this.isVod = true;
                    VodModel vodModel = (VodModel) model;
                    VodSeriesListAdapter5.this.favouriteStreamId = vodModel.getStream_id();
                    VodSeriesListAdapter5.this.streamType = "movie";
                    VodSeriesListAdapter5.this.connectionId = String.valueOf(vodModel.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        VodSeriesListAdapter5.this.favouriteAdded = true;
                        AppDatabase.getInstance(context).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        VodSeriesListAdapter5.this.favouriteAdded = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (model instanceof SeriesModel) {
                    // Series toggles fill seriesId and leave favouriteStreamId as it was, which is
                    // empty after a reset.
                    VodSeriesListAdapter5.this.isVod = false;
                    SeriesModel seriesModel = (SeriesModel) model;
                    VodSeriesListAdapter5.this.streamType = "series";
                    VodSeriesListAdapter5.this.seriesId = seriesModel.getSeries_id();
                    VodSeriesListAdapter5.this.connectionId = String.valueOf(seriesModel.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        VodSeriesListAdapter5.this.isSeriesFavourite = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        VodSeriesListAdapter5.this.isSeriesFavourite = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The icon is set from the action alone, without rereading the model.
                if (action.equalsIgnoreCase("add")) {
                    holder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favouriteIcon.setVisibility(View.GONE);
                }
                if (itemListener != null) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    // Lets the host refresh the row whose favourite state changed.
                    itemListener.onItemChanged(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
                // The cloud sync only runs when the remote config value is exactly the string "true",
                // connection info is present and streamType, set by doInBackground, is not empty.
                // Otherwise only the local database is changed.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals("")) {
                    syncCloudFavourites();
                } else {
                    Log.e(TAG, "favouriteTask: error");
                }
            }
        }.execute();
    }

    @Override
    @NonNull
    public VodItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.cardview_vod_item, parent, false);
        // 50 dp is taken off the screen width before it is split across the columns; see
        // setItemSize.
        setItemSize(itemView, MovieSeriesListFragment.SPAN_COUNT, 50);
        return new VodItemViewHolder(itemView);
    }

    /**
     * Builds the long-press menu. Its entries depend on the model type, on whether a cast session
     * exists and on whether the host is the universal history screen; external players follow, and
     * the close entry always ends the list. Any open popup is dismissed first, so only one menu is
     * shown at a time.
     */
    public final void showLongPressPopup(View anchor, final List<ExternalPlayerModel> externalList, final VodItemViewHolder holder, final BaseModel model, final int position) {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        View popupView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup, null);
        ((RecyclerView) popupView.findViewById(R.id.recycler_popup)).setLayoutManager(new LinearLayoutManager(this.context));
        // The popup uses the width from popup_dialog_width and wraps its content in height; it is
        // created focusable, so it takes key input.
        this.popupWindow = new PopupWindow(popupView, (int) this.context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final ArrayList<String> popupItems = new ArrayList<>();
        if (model instanceof VodModel) {
            popupItems.add(this.context.getString(R.string.longpressed_popup_play));
            popupItems.add(this.context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) model).isFavourite()) {
                popupItems.add(this.context.getString(R.string.str_remove_from_favourite));
            } else {
                popupItems.add(this.context.getString(R.string.str_add_to_favourite));
            }
            // Cast playback is offered only when a cast session exists.
            if (CastManager.castSession != null) {
                popupItems.add(this.context.getString(R.string.longpressed_popup_play_with_cast));
            }
            // Remove from recent is offered only when the host is the universal search screen
            // showing the "universal_history" media type.
            if ((this.context instanceof UniversalSearchHistoryLiveActivity) && ((UniversalSearchHistoryLiveActivity) this.context).mediaType.equals("universal_history")) {
                popupItems.add(this.context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (model instanceof SeriesModel) {
            popupItems.add(this.context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) model).isFavourite()) {
                popupItems.add(this.context.getString(R.string.str_remove_from_favourite));
            } else {
                popupItems.add(this.context.getString(R.string.str_add_to_favourite));
            }
            if ((this.context instanceof UniversalSearchHistoryLiveActivity) && ((UniversalSearchHistoryLiveActivity) this.context).mediaType.equals("universal_history")) {
                popupItems.add(this.context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (model instanceof SeriesInfoModel.Episodes) {
            popupItems.add(this.context.getString(R.string.longpressed_popup_play));
            if (CastManager.castSession != null) {
                popupItems.add(this.context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }
        // External players are offered only for movies and episodes, and the one whose package
        // name equals the stored default player for that type is skipped. For example, with
        // players a.b and c.d and default c.d, only a.b is added.
        if ((model instanceof VodModel || (model instanceof SeriesInfoModel.Episodes)) && externalList != null) {
            String defaultPlayer = "";
            if (model instanceof VodModel) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
            } else if (model instanceof SeriesInfoModel.Episodes) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
            }
            int i = 0;
            while (i < externalList.size()) {
                ExternalPlayerModel playerModel = externalList.get(i);
                if (!defaultPlayer.equals(playerModel.getPlayer_package_name())) {
                    popupItems.add(playerModel.getPlayer_package_name());
                }
                i++;
            }
        }
        popupItems.add(this.context.getString(R.string.popup_close));
        ((RecyclerView) popupView.findViewById(R.id.recycler_popup)).setAdapter(new PopupListAdapter(this.context, popupItems, new PopupListAdapter.PopupItemListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder popupHolder, int popupPosition) {
                String itemName = popupItems.get(popupPosition);
                // player is the stored default for movies or episodes and stays empty for series;
                // it is what play and the detail view receive.
                String player = "";
                if (model instanceof VodModel) {
                    player = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
                } else if (model instanceof SeriesInfoModel.Episodes) {
                    player = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
                }
                if (itemName.equals(VodSeriesListAdapter5.this.context.getString(R.string.longpressed_popup_play))) {
                    // Play needs the host's connection info, so it only happens when the host is
                    // one of these two activities; in any other host the choice just closes the
                    // popup.
                    if (VodSeriesListAdapter5.this.context instanceof MovieSeriesActivity) {
                        PlayerLauncher.launchPlayer(VodSeriesListAdapter5.this.context, ((MovieSeriesActivity) VodSeriesListAdapter5.this.context).connectionInfo, model, player, null, false);
                    } else if (VodSeriesListAdapter5.this.context instanceof UniversalSearchHistoryLiveActivity) {
                        PlayerLauncher.launchPlayer(VodSeriesListAdapter5.this.context, ((UniversalSearchHistoryLiveActivity) VodSeriesListAdapter5.this.context).connectionInfo, model, player, null, false);
                    }
                } else if (itemName.equals(VodSeriesListAdapter5.this.context.getString(R.string.dialog_start_recording))) {
                } else {
                    if (itemName.equals(VodSeriesListAdapter5.this.context.getString(R.string.ongpressed_popup_movie_info)) || itemName.equals(VodSeriesListAdapter5.this.context.getString(R.string.ongpressed_popup_series_info))) {
                        if (VodSeriesListAdapter5.this.context instanceof MovieSeriesActivity) {
                            // Details are shown through a new fragment instance that gets the
                            // constructor's items list and this card's position.
                            new MovieSeriesListFragment().showDetail(VodSeriesListAdapter5.this.context, ((MovieSeriesActivity) VodSeriesListAdapter5.this.context).connectionInfo, VodSeriesListAdapter5.this.items, position, player);
                        } else if (VodSeriesListAdapter5.this.context instanceof UniversalSearchHistoryLiveActivity) {
                            new MovieSeriesListFragment().showDetail(VodSeriesListAdapter5.this.context, ((UniversalSearchHistoryLiveActivity) VodSeriesListAdapter5.this.context).connectionInfo, VodSeriesListAdapter5.this.items, position, player);
                        }
                    } else if (itemName.equals(VodSeriesListAdapter5.this.context.getString(R.string.str_remove_from_favourite))) {
                        VodSeriesListAdapter5.this.updateFavourite("remove", model, holder, position);
                    } else if (itemName.equals(VodSeriesListAdapter5.this.context.getString(R.string.str_add_to_favourite))) {
                        VodSeriesListAdapter5.this.updateFavourite("add", model, holder, position);
                    } else if (!itemName.equals(AppConstants.DEFAULT_PLAYER_LABEL) && !itemName.contains(".")) {
                        if (itemName.equals(VodSeriesListAdapter5.this.context.getString(R.string.longpressed_popup_play_with_cast))) {
                            if (VodSeriesListAdapter5.this.context instanceof MovieSeriesActivity) {
                                PlayerLauncher.castToDevice(VodSeriesListAdapter5.this.context, ((MovieSeriesActivity) VodSeriesListAdapter5.this.context).connectionInfo, model);
                            } else if (VodSeriesListAdapter5.this.context instanceof UniversalSearchHistoryLiveActivity) {
                                PlayerLauncher.castToDevice(VodSeriesListAdapter5.this.context, ((UniversalSearchHistoryLiveActivity) VodSeriesListAdapter5.this.context).connectionInfo, model);
                            }
                        } else if (itemName.equals(VodSeriesListAdapter5.this.context.getString(R.string.longpressed_popup_remove_from_recent))) {
                            VodSeriesListAdapter5.this.deleteRecentItem(model, position);
                        }
                    } else if (VodSeriesListAdapter5.this.context instanceof MovieSeriesActivity) {
                        // the item is an external player's package name
                        PlayerLauncher.launchPlayer(VodSeriesListAdapter5.this.context, ((MovieSeriesActivity) VodSeriesListAdapter5.this.context).connectionInfo, model, itemName, null, false);
                    } else if (VodSeriesListAdapter5.this.context instanceof UniversalSearchHistoryLiveActivity) {
                        PlayerLauncher.launchPlayer(VodSeriesListAdapter5.this.context, ((UniversalSearchHistoryLiveActivity) VodSeriesListAdapter5.this.context).connectionInfo, model, itemName, null, false);
                    }
                }
                // Every click, close included, ends by dismissing the popup.
                VodSeriesListAdapter5.this.popupWindow.dismiss();
            }
        }));
        if (this.popupWindow != null && anchor != null) {
            // Shifts the popup from the anchor's bottom-left by half its width to the right and
            // half its height up; for a 374 by 561 px card the offsets are 187 and -280, because
            // of integer division.
            this.popupWindow.showAsDropDown(anchor, (anchor.getWidth() / 2), -(anchor.getHeight() / 2));
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowMenu(final View anchor, final VodItemViewHolder holder, final BaseModel model, final int position) {
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalList;

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                VodSeriesListAdapter5.this.showLongPressPopup(anchor, this.externalList, holder, model, position);
            }

            @Override
            public Void doInBackground(Void... params) {
                this.externalList = AppDatabase.getInstance(VodSeriesListAdapter5.this.context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Puts every toggle field back to its default; both request callbacks call this.
     */
    public final void resetState() {
        this.isVod = false;
        this.favouriteAdded = false;
        this.isSeriesFavourite = false;
        this.seriesId = "";
        this.favouriteStreamId = "";
        this.connectionId = "";
        this.streamType = "";
    }

    /**
     * Width is the screen width less the margin, split across colCount columns with integer
     * division, and height is width times 231 over 154, so height is 1.5 times width. For example,
     * a 1920 px screen, a margin that converts to 50 px and 5 columns give (1920 - 50) / 5 = 374
     * wide and 374 * 231 / 154 = 561 tall.
     */
    public void setItemSize(View view, int colCount, int cardMarginDp) {
        int width = (UtilMethods.getScreenWidth(this.context) - UtilMethods.dpToPx(cardMarginDp)) / colCount;
        int height = (width * 231) / 154;
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    @Override
    public void onBindViewHolder(@NonNull final VodItemViewHolder holder, final int position) {
        final BaseModel model = getItem(position);
        if (holder instanceof VodItemViewHolder) {
            Log.e(TAG, "onBindViewHolder: called VodItemViewHolder");
            boolean isFavorite = false;
            boolean isParentalControl = false;
            String title = "";
            String description = "";
            String posterUrl = "";
            if (model instanceof VodModel) {
                Log.e(TAG, "onBindViewHolder: called VodModel");
                VodModel vodModel = (VodModel) model;
                title = vodModel.getName();
                description = vodModel.getCategory_name();
                posterUrl = vodModel.getStream_icon();
                isFavorite = vodModel.isFavourite();
                isParentalControl = vodModel.isParental_control();
                holder.posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (model instanceof SeriesModel) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel ");
                SeriesModel seriesModel = (SeriesModel) model;
                title = seriesModel.getName();
                description = seriesModel.getCategory_name();
                posterUrl = seriesModel.getStream_icon();
                isFavorite = seriesModel.isFavourite();
                isParentalControl = seriesModel.isParental_control();
                holder.posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (model instanceof SeriesInfoModel.Episodes) {
                Log.e(TAG, "onBindViewHolder: called SeriesModel Episodes");
                SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) model;
                title = episode.getTitle();
                // Episodes show "Season " plus the season number, center-crop their image and show
                // the watched overlay only when watched; their favourite and lock badges stay
                // hidden because those flags stay false.
                description = "Season " + episode.getSeason();
                posterUrl = episode.getMovie_image();
                holder.posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.watchedFrame.setVisibility(episode.isWatched() ? View.VISIBLE : View.GONE);
            } else {
                Log.e(TAG, "onBindViewHolder: called else ");
            }
            holder.nameText.setText(title);
            holder.descriptionText.setText(description);
            if (isFavorite) {
                holder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.favouriteIcon.setVisibility(View.GONE);
            }
            if (isParentalControl) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            Log.e(TAG, "onBindViewHolder: hieght---------------" + holder.itemView.getLayoutParams().height);
            Log.e(TAG, "onBindViewHolder: width---------------" + holder.itemView.getLayoutParams().width);
            // Glide is started only for a non-empty URL; a null or empty poster URL starts no
            // load.
            if (!(posterUrl == null || posterUrl.isEmpty())) {
                Glide.with(this.context).load(posterUrl).apply(this.posterOptions).into(holder.posterImage);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilMethods.logDebug("click123_", "click123");
                    if (VodSeriesListAdapter5.this.itemListener != null) {
                        VodSeriesListAdapter5.this.itemListener.onItemClick(holder, model, position);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VodSeriesListAdapter5.this.loadExternalPlayersAndShowMenu(v, holder, model, position);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            // This runs on both gaining and losing focus: the previous card is always reset, and
            // only a gain makes this card the focused one.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (VodSeriesListAdapter5.this.selectedNameView != null) {
                        VodSeriesListAdapter5.this.selectedNameView.setSelected(false);
                    }
                    if (VodSeriesListAdapter5.this.focusedView != null) {
                        ViewCompat.setScaleX(VodSeriesListAdapter5.this.focusedView, NORMAL_SCALE);
                        ViewCompat.setScaleY(VodSeriesListAdapter5.this.focusedView, NORMAL_SCALE);
                        VodSeriesListAdapter5.this.focusedView.setSelected(false);
                    }
                    if (hasFocus) {
                        VodSeriesListAdapter5.this.selectedNameView = holder.nameText;
                        VodSeriesListAdapter5.this.selectedNameView.setSelected(true);
                        VodSeriesListAdapter5.this.focusedView = holder.itemView;
                        ViewCompat.setScaleX(VodSeriesListAdapter5.this.focusedView, SELECTED_SCALE);
                        ViewCompat.setScaleY(VodSeriesListAdapter5.this.focusedView, SELECTED_SCALE);
                        VodSeriesListAdapter5.this.focusedView.setSelected(true);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Host callback: onItemChanged gets the position after a favourite toggle, and onItemClick
     * gets the holder, model and position of a tapped card.
     */
    public interface OnVodItemListener {
        void onItemChanged(int i);

        void onItemClick(RecyclerView.ViewHolder itemViewHolder, BaseModel baseModel, int i);
    }

    /**
     * Holds the views of one card from cardview_vod_item, looked up once when the holder is
     * created.
     */
    public class VodItemViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout watchedFrame;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final FrameLayout vodFrame;
        public final TextView nameText;
        public final ImageView posterImage;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodItemViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.text_name);
            this.descriptionText = itemView.findViewById(R.id.text_description);
            this.bottomLayout = itemView.findViewById(R.id.linear_bottom);
            this.posterImage = itemView.findViewById(R.id.media_image);
            this.vodFrame = itemView.findViewById(R.id.frame_vod);
            this.favouriteIcon = itemView.findViewById(R.id.img_favourite);
            this.lockIcon = itemView.findViewById(R.id.img_lock);
            this.watchedFrame = itemView.findViewById(R.id.flwatched);
        }
    }

}
