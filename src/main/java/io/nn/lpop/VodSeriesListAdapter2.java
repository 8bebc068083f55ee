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
import com.ixsalin.iptv.android.fragments.DashboardSixTeenFragment;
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

public class VodSeriesListAdapter2
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "VodSeriesListAdapter";

    // Scale factors for focus animation
    public static final float FOCUS_SCALE = 1.1f;    // Scale when item has focus
    public static final float NORMAL_SCALE = 1.0f;

    // View type constants
    public final int viewTypeVod = 1;
    public final int viewTypeSeries = 2;

    // Reference to app-level remote configuration
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();

    public Context                 context; // Activity or fragment context
    public List<BaseModel>         originalItems; // original full list of items (backup)
    public List<BaseModel>         items; // currently displayed items (filtered/sorted)
    public VodItemListener         listener; // click/select listener
    public LayoutInflater          inflater; // For inflating layouts
    public ConnectionInfoModel     connectionInfo; // Connection/session info
    public View                    headerView; // Unused header view
    public Drawable                posterDrawable; // Default/fallback poster drawable
    public boolean                 isEpisode; // Whether the current list contains episodes
    public String                  episodePoster = ""; // Poster image for episodes
    public View                    parentView; // Parent layout view for measuring/layout
    public PopupWindow             popupWindow; // Holds the long-press menu popup

    public View focusedView;               // currently focused card
    public TextView selectedTextView = null;

    public boolean firstBind = true;
    public int sortMode = 2;

    // Flags to track type of item interacted with (used for favourite handling)
    public boolean vodSelected = false;
    public String streamId = "",
            seriesId = "",
            connectionId = "",
            streamType = "";
    public boolean vodFavourite = false,
            seriesFavourite = false;
    public VodSeriesListAdapter2(Context mContext,
                                 List<BaseModel> mList,
                                 VodItemListener listener,
                                 ConnectionInfoModel connectionInfoModel, Drawable posterDrawable, boolean isEpisode, String episodePoster, View parentView) {

        this.context = mContext;
        this.items = mList;
        originalItems = new ArrayList<>(mList);
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
        connectionInfo = connectionInfoModel;
        this.posterDrawable = posterDrawable;
        this.isEpisode = isEpisode;
        this.episodePoster = episodePoster;
        this.parentView = parentView;
    }

    /**
     * Binds data to each item in the RecyclerView.
     * Handles poster image, name, description, favourite and lock icons,
     * click events, long-press to show menu, and focus effects.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        // Determine the appropriate data for the item based on its position in the list
        final BaseModel item = items.get(position); // Get current item

        // Check if the ViewHolder is of type VodViewHolder; if true, proceed with binding
        if (holder instanceof VodViewHolder) {

            // Cast the holder to VodViewHolder so we can access its specific UI elements
            final VodViewHolder vodHolder = (VodViewHolder) holder;

            // Local variables to hold the values for this item
            String name = "";
            String description = "";
            String imageUrl = "";
            boolean isFavourite = false;
            boolean isParentalControl = false;

            // Check if the item contains VOD-specific data
            if (item instanceof VodModel) {
                vodHolder.getBottomView().setVisibility(View.GONE); // Hide the bottom view for VOD items

                // Cast the item to VodModel to access VOD-specific properties
                VodModel vodModel = ((VodModel) item);

                // Extract values from the VodModel
                name = vodModel.getName();                  // VOD name
                description = vodModel.getCategory_name();  // Category of the VOD
                imageUrl = vodModel.getStream_icon();       // Poster image URL
                isFavourite = vodModel.isFavourite();       // Favourite status
                isParentalControl = vodModel.isParental_control(); // Parental control flag

                vodHolder.getPosterImage().setScaleType(ImageView.ScaleType.FIT_XY); // Adjust poster scaling
            }
            // If it's a SeriesModel, bind series details
            else if (item instanceof SeriesModel) {
                vodHolder.getBottomView().setVisibility(View.GONE); // Hide the bottom view for series items

                SeriesModel seriesModel = ((SeriesModel) item);
                name = seriesModel.getName();
                description = seriesModel.getCategory_name();
                imageUrl = seriesModel.getStream_icon();
                isFavourite = seriesModel.isFavourite();
                isParentalControl = seriesModel.isParental_control();

                vodHolder.getPosterImage().setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // If it's an episode item, bind episode-specific details
            else if (item instanceof SeriesInfoModel.Episodes) {
                vodHolder.getBottomView().setVisibility(View.VISIBLE); // Show the bottom view for episodes

                SeriesInfoModel.Episodes episodes = (SeriesInfoModel.Episodes) item;

                // Set episode name and description
                name = episodes.getTitle();
                description = "Season " + episodes.getSeason();
                imageUrl = episodes.getMovie_image(); // Episode image

                vodHolder.getPosterImage().setScaleType(ImageView.ScaleType.CENTER_CROP); // Crop to fill

                // Show watched indicator only if episode is watched
                vodHolder.getWatchedFrame().setVisibility(episodes.isWatched() ? View.VISIBLE : View.GONE);
            }

            // Display the movie/series name in the text view
            vodHolder.nameText.setText(name);
            // Set movie/series description in the text view
            vodHolder.descriptionText.setText(description);

            // Set favourite icon visibility based on the 'isFavourite' flag
            if (isFavourite) {
                vodHolder.getFavouriteIcon().setVisibility(View.VISIBLE);
            } else {

                vodHolder.getFavouriteIcon().setVisibility(View.GONE);
            }
            // Set lock icon visibility based on the 'isParentalControl' flag
            if (isParentalControl) {
                vodHolder.getLockIcon().setVisibility(View.VISIBLE);
            } else {
                vodHolder.getLockIcon().setVisibility(View.GONE);
            }

            // Clear the existing poster image to avoid showing stale data
            vodHolder.getPosterImage().setImageDrawable(null);

            Drawable posterDrawable = null; // Placeholder for fallback Drawable
            ImageView imageView = null;    // Reference to ImageView for setting image

            // Check if the current item is an Episode or a Season
            if (item instanceof SeriesInfoModel.Episodes || item instanceof SeriesInfoModel.Seasons) {
                // Case 1: Empty image URL, use the default poster
                if (imageUrl != null && imageUrl.isEmpty()) {
                    imageView = vodHolder.getPosterImage(); // Get the ImageView reference
                    // Load default poster from drawable resources
                    posterDrawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    imageView.setImageDrawable(posterDrawable); // Set the default image
                }
                // Case 2: the episode's own image, else the series poster stored in MovieSeriesDetailFragment
                else {
                    if (imageUrl != null || (MovieSeriesDetailFragment.posterUrl != null && !MovieSeriesDetailFragment.posterUrl.isEmpty())) {
                        Glide.with(context)
                                .load(imageUrl != null ? imageUrl : MovieSeriesDetailFragment.posterUrl) // Load from online URL
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)) // Apply rounded corners
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(vodHolder.getPosterImage());
                        vodHolder.getPosterImage().setAlpha(0.8f);
                    } else {
                        // Fall back to the default drawable if no URL is available
                        Glide.with(context)
                                .load(R.drawable.cover_vod)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)) // Apply rounded corners
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(vodHolder.getPosterImage());
                        vodHolder.getPosterImage().setAlpha(0.8f);
                    }
                }
            }
            // Case 3: Item is neither an episode nor season (e.g., movie or show)
            else {
                // Sub-case 3a: Empty image URL, use the default poster
                if (imageUrl != null && imageUrl.isEmpty()) {
                    imageView = vodHolder.getPosterImage();
                    posterDrawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    imageView.setImageDrawable(posterDrawable); // Set default drawable
                }
                // Sub-case 3b: Poster URL is null (missing image)
                else if (imageUrl == null) {
                    // Load default drawable using Glide
                    Glide.with(context)
                            .load(R.drawable.cover_vod)
                            .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                            .error(R.drawable.cover_vod)
                            .fallback(R.drawable.cover_vod)
                            .into(vodHolder.getPosterImage());
                }
                // Sub-case 3c: Normal case, load poster from the image URL
                else {
                    Glide.with(context)
                            .load(imageUrl) // Load poster from URL
                            .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                            .error(R.drawable.cover_vod)
                            .fallback(R.drawable.cover_vod)
                            .into(vodHolder.getPosterImage());
                }
            }

            // Set a click listener on the entire item for opening details
            vodHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilMethods.logDebug("click123_", "click123");
                    if (listener != null) {
                        listener.onItemClick(holder, item, position);
                    }
                }
            });

            // Set a long click listener to show popup menu
            vodHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    loadExternalPlayersAndShowMenu(view, vodHolder, item, position);
                    return true;
                }
            });

            // Highlight and scale the focused item
            vodHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (selectedTextView != null) selectedTextView.setSelected(false);

                    if (focusedView != null) {
                        ViewCompat.setScaleX(focusedView, NORMAL_SCALE);
                        ViewCompat.setScaleY(focusedView, NORMAL_SCALE);
                        focusedView.setSelected(false);
                    }
                    if (hasFocus) {
                        selectedTextView = vodHolder.nameText;
                        selectedTextView.setSelected(true);
                        focusedView = vodHolder.itemView;
                        ViewCompat.setScaleX(focusedView, FOCUS_SCALE);
                        ViewCompat.setScaleY(focusedView, FOCUS_SCALE);
                        focusedView.setSelected(true);
                    }
                }
            });

            // If the imageView is not null and the item is not an Episode or Season then set the drawable to the ImageView
            if (imageView != null && !(item instanceof SeriesInfoModel.Episodes) && !(item instanceof SeriesInfoModel.Seasons)) {
                // Set the drawable to the ImageView
                imageView.setImageDrawable(posterDrawable);
            }

            if (firstBind && position == 0) {
                firstBind = false;
            }
        }
    }

    /**
     * Called when the RecyclerView requests a new ViewHolder to represent a data item.
     * This method inflates the card layout ({@code cardview_dashboard_vod_item}) and wraps it
     * inside a {@link VodViewHolder}. The {@code viewType} parameter is currently
     * unused.
     *
     * @param parent   The ViewGroup into which the new View will be added
     *                 once it is bound to a position. This is usually the RecyclerView itself.
     * @param viewType The type of the view to be created. (Currently unused in this implementation)
     * @return A new instance of {@link VodViewHolder} containing the inflated layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the row layout using LayoutInflater.
        // The third parameter "false" prevents immediate attachment to the parent,
        // since the RecyclerView handles that.
        View view = inflater.inflate(R.layout.cardview_dashboard_vod_item, parent, false);
        setItemSize(view, 7, 10); // Set card size dynamically
        return new VodViewHolder(view);
    }

    /**
     * @param modifiedArray Updated list of items
     * @implNote Replace old list with new list and refresh RecyclerView.
     */
    public void updateList(List<BaseModel> modifiedArray) {
        this.items = modifiedArray;
        notifyDataSetChanged();
    }

    /**
     * Filters the list based on the provided text.
     * If the text is not empty, it filters the list based on the name of the items.
     * If the text is empty, it sorts the original list and adds all items to the filtered list.
     *
     * @param text The text to filter the list by.
     */
    public void filter(String text) {
        items.clear();
        if (text != null && !text.isEmpty()) {
            String query = text.toLowerCase();
            for (BaseModel item : originalItems) {
                String name = null;
                if (item instanceof VodModel) {
                    name = ((VodModel) item).getName();
                } else if (item instanceof SeriesModel) {
                    name = ((SeriesModel) item).getName();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    name = ((SeriesInfoModel.Episodes) item).getTitle();
                }

                if (name != null && name.toLowerCase().contains(query.toLowerCase())) {
                    items.add(item);
                }
            }
        } else {
            sortItems(originalItems);
            items.addAll(originalItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Get the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Gets the row id for the data item at {@code position}.
     *
     * @param position Adapter position of item
     * @return the id of the item at position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overrides the getItemViewType method to differentiate between different item view types.
     * In this implementation, the view type corresponds to the position of the item.
     *
     * @param position The position of the item in the adapter.
     * @return The view type of the item at the given position. In this implementation,
     * the view type corresponds to the position of the item itself.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Resets state flags and IDs after an API request.
     */
    public final void resetState() {
        vodSelected = false;
        vodFavourite = false;
        seriesFavourite = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }

    /**
     * Syncs the favourite change to the cloud endpoint from the remote config.
     */
    public final void syncCloudFavourites() {
        String url = remoteConfig.getCloud_recent_fav_url();
        new ApiTask(context, 11111, url, null, favouriteCallback).execute();
    }

    /**
     * Shows the long-press popup menu anchored to the given view.
     *
     * @param v           view
     * @param modelArrays external player list
     */
    public final void showPopupMenu(View v, final List<ExternalPlayerModel> modelArrays, final VodViewHolder holder, final BaseModel item, final int position) {
        if (popupWindow != null) popupWindow.dismiss();
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.layout_popup, null);
        RecyclerView mPopupRecyclerView = popupView.findViewById(R.id.recycler_popup);
        mPopupRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        final ArrayList<String> menuItems = new ArrayList<>();
        if (item instanceof VodModel) {
            menuItems.add(context.getString(R.string.longpressed_popup_play));
            menuItems.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) item).isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (CastManager.castSession != null) {
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity) {
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                    menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
                }
            }
        } else if (item instanceof SeriesModel) {
            menuItems.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) item).isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity) {
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                    menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
                }
            }
        } else if (item instanceof SeriesInfoModel.Episodes) {
            menuItems.add(context.getString(R.string.longpressed_popup_play));
            if (CastManager.castSession != null) {
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        if (item instanceof VodModel || item instanceof SeriesInfoModel.Episodes) {
            if (modelArrays != null) {
                String default_player = "";
                if (item instanceof VodModel) {
                    default_player = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    default_player = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
                }

                for (int i = 0; i < modelArrays.size(); i++) {
                    ExternalPlayerModel externalPlayerModel = modelArrays.get(i);
                    if (!default_player.equals(externalPlayerModel.getPlayer_package_name())) {
                        menuItems.add(externalPlayerModel.getPlayer_package_name());
                    }
                }
            }
        }
        menuItems.add(context.getString(R.string.popup_close));
        PopupListAdapter popupListAdapter = new PopupListAdapter(context, menuItems,
                new PopupListAdapter.PopupItemListener() {
                    @Override
                    public void onItemClick(PopupListAdapter.PopupViewHolder popupHolder, int menuPosition) {
                        final String selectedItem = menuItems.get(menuPosition);
                        String default_player = "";
                        if (item instanceof VodModel) {
                            default_player = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
                        } else if (item instanceof SeriesInfoModel.Episodes) {
                            default_player = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
                        }
                        if (selectedItem.equals(context.getString(R.string.longpressed_popup_play))) {
                            if (context instanceof MovieSeriesActivity) {
                                boolean isParentalControll = false;
                                if (item instanceof VodModel) {
                                    isParentalControll = ((VodModel) item).isParental_control();
                                } else if (item instanceof SeriesModel) {
                                    isParentalControll = ((SeriesModel) item).isParental_control();
                                }
                                // Check if parental control is enabled and passcode is set
                                boolean isPasscodeEnabled = UtilMethods.isParentalEnabled(((MovieSeriesActivity) context).connectionId);
                                if (isParentalControll && isPasscodeEnabled) {
                                    final String finalDefault_player = default_player;
                                    CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            PlayerLauncher.launchPlayer(
                                                    context,
                                                    ((MovieSeriesActivity) context).connectionInfo,
                                                    item,
                                                    finalDefault_player,
                                                    null,
                                                    false
                                            );
                                        }

                                        @Override
                                        public void onCancel(Dialog dialog) {
                                            // Do nothing
                                        }
                                    });
                                } else {
                                    // If parental control is not enabled, proceed with playing the item
                                    PlayerLauncher.launchPlayer(context, ((MovieSeriesActivity) context).connectionInfo, item, default_player, null, false);
                                }
                            }

                            if (context instanceof DashBoardActivity) {
                                boolean isParentalControll = false;
                                if (item instanceof VodModel) {
                                    isParentalControll = ((VodModel) item).isParental_control();
                                } else if (item instanceof SeriesModel) {
                                    isParentalControll = ((SeriesModel) item).isParental_control();
                                }
                                // Ask for the parental control passcode before playing
                                if (isParentalControll) {
                                    final String finalDefault_player = default_player;
                                    CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            PlayerLauncher.launchPlayer(
                                                    context,
                                                    ((DashBoardActivity) context).connectionInfo,
                                                    item,
                                                    finalDefault_player,
                                                    null,
                                                    false
                                            );
                                        }

                                        @Override
                                        public void onCancel(Dialog dialog) {
                                            // Do nothing
                                        }
                                    });
                                } else {
                                    // If parental control is not enabled, proceed with playing the item
                                    PlayerLauncher.launchPlayer(context, ((DashBoardActivity) context).connectionInfo, item, default_player, null, false);
                                }
                            } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                                boolean isParentalControll = false;
                                if (item instanceof VodModel) {
                                    isParentalControll = ((VodModel) item).isParental_control();
                                } else if (item instanceof SeriesModel) {
                                    isParentalControll = ((SeriesModel) item).isParental_control();
                                }
                                // Ask for the parental control passcode before playing
                                if (isParentalControll) {
                                    final String finalDefault_player = default_player;
                                    CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            PlayerLauncher.launchPlayer(
                                                    context,
                                                    ((UniversalSearchHistoryLiveActivity) context).connectionInfo,
                                                    item,
                                                    finalDefault_player,
                                                    null,
                                                    false
                                            );
                                        }

                                        @Override
                                        public void onCancel(Dialog dialog) {
                                            // Do nothing
                                        }
                                    });
                                } else {
                                    // If parental control is not enabled, proceed with playing the item
                                    PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item, default_player, null, false);
                                }
                            }
                        } else if (selectedItem.equals(context.getString(R.string.dialog_start_recording))) {
                            // No action for recording
                        } else if (selectedItem.equals(context.getString(R.string.ongpressed_popup_movie_info)) || selectedItem.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                            if (context instanceof MovieSeriesActivity) {

                                MovieSeriesListFragment fragment = new MovieSeriesListFragment();
                                fragment.showDetail(context, ((MovieSeriesActivity) context).connectionInfo, items, position, default_player);

                            }  else if (context instanceof DashBoardActivity) {

                                if (((DashBoardActivity) context).currentFragment instanceof DashboardFifteenFragment) {
                                    DashboardFifteenFragment fragment = new DashboardFifteenFragment();
                                    fragment.showDetail(context, ((DashBoardActivity) context).connectionInfo, items, position, default_player);
                                } else if (((DashBoardActivity) context).currentFragment instanceof DashboardFourteenFragment) {
                                    DashboardFourteenFragment fragment = new DashboardFourteenFragment();
                                    fragment.showDetail(context, ((DashBoardActivity) context).connectionInfo, items, position, default_player);
                                } else if (((DashBoardActivity) context).currentFragment instanceof DashboardSixTeenFragment) {
                                    DashboardSixTeenFragment fragment = new DashboardSixTeenFragment();
                                    fragment.showDetail(context, ((DashBoardActivity) context).connectionInfo, items, position, default_player);
                                }

                            } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                                MovieSeriesListFragment fragment = new MovieSeriesListFragment();
                                fragment.showDetail(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, default_player);

                            }
                        } else if (selectedItem.equals(context.getString(R.string.str_remove_from_favourite))) {
                            updateFavourite("remove", item, holder, position);
                        } else if (selectedItem.equals(context.getString(R.string.str_add_to_favourite))) {
                            updateFavourite("add", item, holder, position);
                        } else if (selectedItem.equals(AppConstants.DEFAULT_PLAYER_LABEL) || selectedItem.contains(".")) {
                            if (context instanceof MovieSeriesActivity) {
                                PlayerLauncher.launchPlayer(context, ((MovieSeriesActivity) context).connectionInfo, item, selectedItem, null, false);
                            }  else if (context instanceof UniversalSearchHistoryLiveActivity) {
                                PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item, selectedItem, null, false);
                            } else if (context instanceof DashBoardActivity) {
                                PlayerLauncher.launchPlayer(context, ((DashBoardActivity) context).connectionInfo, item, selectedItem, null, false);
                            }
                        } else if (selectedItem.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                            if (context instanceof MovieSeriesActivity) {
                                PlayerLauncher.castToDevice(context, ((MovieSeriesActivity) context).connectionInfo, item);
                            } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                                PlayerLauncher.castToDevice(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item);
                            } else if (context instanceof DashBoardActivity) {
                                PlayerLauncher.castToDevice(context, ((DashBoardActivity) context).connectionInfo, item);
                            }
                        } else if (selectedItem.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                            removeFromRecent(item, position);
                        }
                        popupWindow.dismiss();
                    }
                });
        mPopupRecyclerView.setAdapter(popupListAdapter);
        if (popupWindow != null && v != null) {
            popupWindow.showAsDropDown(v, v.getWidth() / 2, -v.getHeight() / 2);
        }
    }

    /**
     * Fetches external player list from database before showing popup menu.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowMenu(final View v, final VodViewHolder holder, final BaseModel item, final int position) {
        new BackgroundTask<Void, Void>() {
            List<ExternalPlayerModel> modelArrays = null;

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                showPopupMenu(v, modelArrays, holder, item, position);
            }

            @Override
            public Void doInBackground(Void... params) {
                modelArrays = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Updates favourite state in DB and local model.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final BaseModel item, final VodViewHolder holder, final int position) {
        Log.e(TAG, "favouriteTask: action" + action);
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... unused) {
                if (item instanceof VodModel) {
                    vodSelected = true;
                    VodModel vodModel = ((VodModel) item);
                    streamId = vodModel.getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(vodModel.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        vodFavourite = true;
                        AppDatabase.getInstance(context).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        vodFavourite = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (item instanceof SeriesModel) {
                    vodSelected = false;
                    SeriesModel seriesModel = ((SeriesModel) item);
                    streamType = "series";
                    seriesId = seriesModel.getSeries_id();
                    connectionId = String.valueOf(seriesModel.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        seriesFavourite = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        seriesFavourite = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                if (action.equalsIgnoreCase("add")) {
                    holder.getFavouriteIcon().setVisibility(View.VISIBLE);
                } else {
                    holder.getFavouriteIcon().setVisibility(View.GONE);
                }

                if (listener != null && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onItemRemoved(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
                EventBus.getDefault().post(new ChannelUpdateEvent());
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true")
                        && connectionInfo != null && !streamType.equals("")) {
                    syncCloudFavourites();
                } else {
                    Log.e(TAG, "favouriteTask: error");
                }
            }
        }.execute();
    }

    /**
     * API callback for favourite sync operations.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onStart() {
            // do nothing
        }

        @Override
        public void onResult(String result) {
            // do nothing
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {
            // do nothing
        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            resetState();
        }

        @Override
        public void onError(String error, int responseCode) {
            Log.e(TAG, "onError: called");
            resetState();
        }

        @Override
        public ApiRequest buildRequest() {
            return new ApiClient.ApiRequestBuilder().setMethod(ApiClient.POST)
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
                    .addParam("reqtype", vodSelected ? vodFavourite ? "add" : "del" : seriesFavourite ? "add" : "del")
                    .build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };

    /**
     * Sorts list items based on current sort mode.
     *
     * @param mListCopy list of media items
     */
    public final void sortItems(List<BaseModel> mListCopy) {
        if (mListCopy != null && !mListCopy.isEmpty()) {
            if (mListCopy.get(0) instanceof VodModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getVodSortOrder();
            } else if (mListCopy.get(0) instanceof SeriesModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getSeriesSortOrder();
            } else {
                return;
            }
        }
        try {
            Collections.sort(mListCopy, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel o1, BaseModel o2) {
                    switch (sortMode) {
                        case 1:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                return (int) (((VodModel) o1).getNum() - ((VodModel) o2).getNum());
                            }
                            if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return (int) (((SeriesModel) o1).getNum() - ((SeriesModel) o2).getNum());
                            }
                            break;
                        case 2:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                int compareResult = 0;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());

                                Date date1 = null;
                                try {
                                    date1 = sdf.parse(UtilMethods.normalizeDate(((VodModel) o1).getAdded()));
                                    Date date2 = sdf.parse(UtilMethods.normalizeDate(((VodModel) o2).getAdded()));
                                    compareResult = date2.compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return compareResult;
                            }

                            if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                int compareResult = 0;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());

                                Date date1 = null;
                                try {
                                    date1 = sdf.parse(UtilMethods.normalizeDate(((SeriesModel) o1).getLast_modified()));
                                    Date date2 = sdf.parse(UtilMethods.normalizeDate(((SeriesModel) o2).getLast_modified()));
                                    compareResult = date2.compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return compareResult;
                            }
                            break;
                        case 3:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                String o1Name = ((VodModel) o1).getName();
                                String o2Name = ((VodModel) o2).getName();
                                return o1Name.compareToIgnoreCase(o2Name);
                            }
                            if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                String o1Name = ((SeriesModel) o1).getName();
                                String o2Name = ((SeriesModel) o2).getName();
                                return o1Name.compareToIgnoreCase(o2Name);
                            }
                            break;
                        case 4:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                String o1Name = ((VodModel) o1).getName();
                                String o2Name = ((VodModel) o2).getName();
                                return o2Name.compareToIgnoreCase(o1Name);
                            }
                            if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                String o1Name = ((SeriesModel) o1).getName();
                                String o2Name = ((SeriesModel) o2).getName();
                                return o2Name.compareToIgnoreCase(o1Name);
                            }
                            break;
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            // Sorting failures leave the list as it is
        }
    }

    // Set the width and height of the item view
    public void setItemSize(View view, int spanCount, int margin) {
        int totalWidth = parentView.getWidth(); // Get the total width of the parent container
        int totalMargin = UtilMethods.dpToPx(margin);  // Get the margin between items in the parent layout

        // Set the calculated width to the item view
        view.getLayoutParams().width = (totalWidth - totalMargin) / (spanCount + 1);

        // Set the height of the item view to match the height of the parent view
        view.getLayoutParams().height = parentView.getMeasuredHeight();
    }

    /**
     * Removes item from recently played list (DB + UI).
     *
     * @param item     model
     * @param position index
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final BaseModel item, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                long connectionId = 0;
                String streamId = "";
                String streamType = "";
                if (item instanceof VodModel) {
                    connectionId = ((VodModel) item).getConnection_id();
                    streamId = ((VodModel) item).getStream_id();
                    streamType = "movie";
                } else if (item instanceof SeriesModel) {
                    connectionId = ((SeriesModel) item).getConnection_id();
                    streamId = ((SeriesModel) item).getSeries_id();
                    streamType = "series";
                }
                AppDatabase.getInstance(context)
                        .removeRecentStreamByType(connectionId, streamId, streamType);
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                items.remove(position);
                notifyDataSetChanged();
                if (items.isEmpty() && context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equalsIgnoreCase("universal_history")) {
                    Intent i = new Intent(context, UniversalSearchHistoryLiveActivity.class);
                    i.putExtra("connectionInfoModel", connectionInfo);
                    i.putExtra("media_type", "universal_history");
                    context.startActivity(i);
                    ((UniversalSearchHistoryLiveActivity) context).finish();
                }
            }
        }.execute();
    }

    // View holder class that holds references to UI elements in a row item of the RecyclerView.
    public class VodViewHolder extends RecyclerView.ViewHolder {

        // TextView to display the name of the VOD item.
        public final TextView nameText;
        // TextView to display a description of the VOD item.
        public final TextView descriptionText;
        // ImageView to display the poster image of the VOD item.
        public final ImageView posterImage;
        // LinearLayout which can be used for additional bottom content if needed.
        public final LinearLayout bottomLayout;
        // View which can be used as a container or background frame for the VOD item.
        public final View vodFrame;
        // ImageView to indicate whether the item is marked as a favourite.
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;

        // View which can be used as a container or background frame for watched.
        public final FrameLayout watchedFrame;

        public final View bottomView;

        /**
         * Constructor for the ViewHolder class.
         *
         * @param itemView The root view of the row item layout.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodViewHolder(View itemView) {
            super(itemView); // Call the parent class (RecyclerView.ViewHolder) constructor.

            // Bind TextView elements by finding them using their IDs from the layout.
            nameText = itemView.findViewById(R.id.text_name); // TextView for item name.
            descriptionText = itemView.findViewById(R.id.text_description); // TextView for item description.
            bottomLayout = itemView.findViewById(R.id.linear_bottom); // LinearLayout for additional details.

            // Bind image and layout container elements.
            posterImage = itemView.findViewById(R.id.media_image); // ImageView for the VOD poster image.
            vodFrame = itemView.findViewById(R.id.frame_vod); // Container frame for the item view.
            favouriteIcon = itemView.findViewById(R.id.img_favourite); // Favourite icon ImageView.
            lockIcon = itemView.findViewById(R.id.img_lock);
            bottomView = itemView.findViewById(R.id.rl_bottomview);
            watchedFrame = itemView.findViewById(R.id.flwatched);

            // Set the item view as non-recyclable.
            setIsRecyclable(false);

        }

        public ImageView getPosterImage() {
            return posterImage;
        }

        public View getBottomView() {
            return bottomView;
        }

        public ImageView getFavouriteIcon() {
            return favouriteIcon;
        }

        public FrameLayout getWatchedFrame() {
            return watchedFrame;
        }

        public ImageView getLockIcon() {
            return lockIcon;
        }
    }

    // Interface to handle item click events.
     public interface VodItemListener {
        /**
         * Triggered when an item in the RecyclerView is clicked.
         *
         * @param viewHolder The ViewHolder of the clicked item.
         * @param model The BaseModel containing data for the clicked item.
         * @param position The position of the clicked item in the dataset.
         */
        void onItemClick(RecyclerView.ViewHolder viewHolder, BaseModel model, int position);

        /**
         * @param position The position of the item.
         */

        void onItemAdded(int position);

        /**
         * Triggered when an item is removed from the favourites.
         *
         * @param position The position of the item that was removed.
         */

        void onItemRemoved(int position);
    }
}
