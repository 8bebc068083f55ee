/*
 * Shows movie, series and episode cards in a RecyclerView grid and handles the actions a user can
 * take on each card. onCreateViewHolder sizes each card from the screen width, and
 * onBindViewHolder fills it and wires the click, long-press and focus listeners. A long press
 * loads the external players from the database, then showLongPressMenu builds a popup whose
 * entries launch a player, open details, change a favourite or remove a recent entry.
 * favouriteTask writes the favourite and fills a set of shared fields, which favouriteCallback
 * later reads to build the cloud sync request and then clears through resetFavouriteState. filter
 * rebuilds the visible list from the snapshot taken at construction, sorting that snapshot with
 * sortList when the query is empty.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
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
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.bumptech.glide.Glide;
import org.greenrobot.eventbus.EventBus;

import com.media.fouru.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps two lists: items is what getItemCount and binding read, and originalItems is the copy that
 * filter rebuilds from.
 */
public class VodSeriesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * NORMAL_SCALE is the resting size of a card and SELECTED_SCALE the size of the focused one;
     * 1.16 enlarges the card by 16 percent on both axes.
     */
    public static final float NORMAL_SCALE = 1.0f;
    public static final float SELECTED_SCALE = 1.16f;

    public final int TYPE_VOD = 1;
    public final int TYPE_SERIES = 2;
    public static final String TAG = "VodSeriesListAdapter";

    /**
     * Callbacks to the host: onItemClick receives the position captured at bind time,
     * onFavouriteChanged fires only after a removal from favourites, and onRecentRemoved fires
     * after the recent entry has been deleted from the database.
     */
    public interface ItemActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel basemodel, int position);

        void onFavouriteChanged(int position);

        void onRecentRemoved(int position);
    }

    public Context context;
    /**
     * This is the list object the caller passed in, or the one given to updateItems; filter clears
     * and refills it in place, so the caller's list changes too.
     */
    public List<BaseModel> items;
    /**
     * Snapshot copied once at construction; updateItems does not refresh it, so filter always
     * rebuilds from the constructor's list.
     */
    public List<BaseModel> originalItems;
    public ItemActionListener itemListener;
    public LayoutInflater inflater;
    public ConnectionInfoModel connectionInfo;
    /**
     * Read once when the adapter is built; favouriteTask uses it to decide on a cloud sync, and
     * favouriteCallback uses it to build the sync request.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * These favourite fields are written by favouriteTask's background step, read by
     * favouriteCallback.buildRequest, and reset to these initial values by resetFavouriteState.
     */
    public boolean isVodFavourite = false;
    public boolean isFavouriteAdd = false;
    public boolean isSeriesFavourite = false;
    public String streamType = "";
    public String favouriteStreamId = "";
    public String seriesId = "";
    public String connectionId = "";

    public View anchorView;
    /**
     * Holds at most one menu popup; showLongPressMenu dismisses the previous one before creating a
     * new one.
     */
    public PopupWindow popupWindow;
    public Drawable placeholderDrawable;
    /**
     * Chooses the card layout in onCreateViewHolder: the episode layout when true, the movie
     * layout otherwise.
     */
    public boolean isEpisode;
    public String episodePosterImage = "";
    /**
     * Shared by all holders, so the focus listener can shrink and deselect whichever card last had
     * focus, whatever holder it belongs to.
     */
    public View focusedView;
    public TextView focusedTitleView = null;
    /**
     * Sort mode for the comparator in sortList, replaced from preferences on each sortList call: 1
     * sorts by number, 2 newest first, 3 by name A to Z, 4 by name Z to A.
     */
    public int sortOrder = 2;

    /**
     * Caches the card's views; onBindViewHolder shows or hides the favourite icon, lock icon,
     * watched marker and bottom bar for each item.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final ImageView posterImage;
        public final View vodFrame;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;
        public final FrameLayout watchedFrame;
        public final View bottomView;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ItemViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.text_name);
            descriptionText = view.findViewById(R.id.text_description);
            bottomLayout = view.findViewById(R.id.linear_bottom);
            this.posterImage = view.findViewById(R.id.media_image);
            this.vodFrame = view.findViewById(R.id.frame_vod);
            this.favouriteIcon = view.findViewById(R.id.img_favourite);
            this.lockIcon = view.findViewById(R.id.img_lock);
            this.watchedFrame = view.findViewById(R.id.flwatched);
            this.bottomView = view.findViewById(R.id.rl_bottomview);
            // Keeps holders out of the recycle pool, so a view set up for one item (scale type,
            // alpha, visibility) is not handed to another item.
            setIsRecyclable(false);


        }
    }

    public VodSeriesListAdapter(Context mContext, List<BaseModel> mList, ItemActionListener listener, ConnectionInfoModel connectionInfo, Drawable placeholder_drawable, boolean is_episode, String episode_poster_image) {
        this.context = mContext;
        this.items = mList;
        // The copy keeps the full list available to filter even after filter has cleared items.
        this.originalItems = new ArrayList<>(mList);
        this.itemListener = listener;
        this.inflater = LayoutInflater.from(mContext);
        this.connectionInfo = connectionInfo;
        placeholderDrawable = placeholder_drawable;
        isEpisode = is_episode;
        episodePosterImage = episode_poster_image;

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The stable id is just the position, so it changes whenever items move.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so RecyclerView never shares a holder between two
        // positions; onCreateViewHolder does not use the value.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The click and long-press listeners below capture this value, so a click reports the
        // position at bind time even if items later change.
        int adapterposition = holder.getAbsoluteAdapterPosition();

        final BaseModel item = this.items.get(adapterposition);

        if (holder instanceof ItemViewHolder) {
            // Determine item type to set data appropriately
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            String name = "";
            String description = "";
            String imagePath = "";
            boolean isFavorite = false;
            boolean isParentalControl = false;

            // Each branch picks the name, description, image and flags. For an episode the
            // favourite and lock flags stay false, so those icons stay hidden. For any other type,
            // Seasons included, the name and description stay empty.
            if (item instanceof VodModel) {
                itemHolder.bottomView.setVisibility(View.GONE);
                VodModel vodModel = (VodModel) item;
                name = vodModel.getName();
                description = vodModel.getCategory_name();
                imagePath = vodModel.getStream_icon();
                isFavorite = vodModel.isFavourite();
                isParentalControl = vodModel.isParental_control();
            } else if (item instanceof SeriesModel) {
                itemHolder.bottomView.setVisibility(View.GONE);
                SeriesModel seriesModel = (SeriesModel) item;
                name = seriesModel.getName();
                description = seriesModel.getCategory_name();
                imagePath = seriesModel.getStream_icon();
                isFavorite = seriesModel.isFavourite();
                isParentalControl = seriesModel.isParental_control();
                // FIT_XY stretches the series poster to fill the card; movies keep the layout's
                // scale type.
                itemHolder.posterImage.setScaleType(ImageView.ScaleType.FIT_XY);

            } else if (item instanceof SeriesInfoModel.Episodes) {
                // Only episode cards show the bottom bar, and their watched marker is visible only
                // when the episode reports it was watched.
                itemHolder.bottomView.setVisibility(View.VISIBLE);
                SeriesInfoModel.Episodes episodeModel = (SeriesInfoModel.Episodes) item;
                name = episodeModel.getTitle();
                description = "Season " + episodeModel.getSeason();
                imagePath = episodeModel.getMovie_image();
                itemHolder.posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemHolder.watchedFrame.setVisibility(episodeModel.isWatched() ? View.VISIBLE : View.GONE);
            }

            // Bind data to views
            itemHolder.nameText.setText(name);
            itemHolder.descriptionText.setText(description);

            if (isFavorite) {
                itemHolder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.favouriteIcon.setVisibility(View.GONE);
            }

            if (isParentalControl) {
                itemHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.lockIcon.setVisibility(View.GONE);
            }

            // Clears the image left from a previous bind so the card does not show a stale poster
            // while Glide loads.
            itemHolder.posterImage.setImageDrawable(null);
            ImageView fallbackImageView = null;
            Drawable fallbackDrawable = null;

            // Episodes and seasons are loaded differently from movies and series
            boolean isEpisodeOrSeason = (item instanceof SeriesInfoModel.Episodes ||
                    item instanceof SeriesInfoModel.Seasons);
            // Movies and series take the first path. Episodes and seasons take the second, which
            // can fall back to the detail screen's poster and dims the image.
            boolean isLiveOrMovieOrSeries = !isEpisodeOrSeason;

            // Handles three cases. An empty path sets the cover directly, a null path lets Glide
            // show the cover as its fallback, and any other path loads at 1080 by 1920 pixels,
            // center-cropped, with the cover shown on error.
            if (isLiveOrMovieOrSeries) {
                // For movies, series, live content
                if (imagePath != null && imagePath.isEmpty()) {
                    // The view and drawable are kept so that the same cover is set again after the
                    // listeners are attached.
                    fallbackImageView = itemHolder.posterImage;
                    fallbackDrawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    fallbackImageView.setImageDrawable(fallbackDrawable);
                } else if (imagePath == null) {
                    // Null image path - use placeholder with Glide
                    Glide.with(context).load((String) null)
                            .placeholder(R.drawable.cover_vod)
                            .error(R.drawable.cover_vod)
                            .fallback(R.drawable.cover_vod)
                            .into(itemHolder.posterImage);
                } else {
                    // Normal valid image URL - load with centerCrop
                    Glide.with(context)
                            .load(imagePath)
                            .override(1080, 1920)
                            .centerCrop()
                            .error(R.drawable.cover_vod)
                            .fallback(R.drawable.cover_vod)
                            .into(itemHolder.posterImage);
                }
            } else {
                // For episodes and seasons
                if (imagePath != null && imagePath.isEmpty()) {
                    // An empty path sets the cover directly, but for episodes it is not set a
                    // second time later; the image is dimmed to 0.8 alpha after the load call in
                    // every case.
                    fallbackImageView = itemHolder.posterImage;
                    fallbackDrawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    fallbackImageView.setImageDrawable(fallbackDrawable);
                } else if (imagePath == null) {
                    // Null image path - check for posterUrl or use placeholder
                    String posterUrl = MovieSeriesDetailFragment.posterUrl;
                    // A null episode image uses MovieSeriesDetailFragment.posterUrl, a static
                    // value, when it is non-empty; otherwise the cover drawable is used.
                    if (posterUrl != null && !posterUrl.isEmpty()) {
                        Glide.with(context)
                                .load(MovieSeriesDetailFragment.posterUrl)
                                .override(1080, 1920)
                                .centerCrop()
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(itemHolder.posterImage);
                    } else {
                        // Loading null makes Glide show the cover through its fallback and
                        // placeholder.
                        Glide.with(context).load((String) null)
                                .placeholder(R.drawable.cover_vod)
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(itemHolder.posterImage);
                    }
                } else {
                    // Normal valid image URL - load with centerCrop
                    Glide.with(context)
                            .load(imagePath)
                            .override(1080, 1920)
                            .centerCrop()
                            .error(R.drawable.cover_vod)
                            .fallback(R.drawable.cover_vod)
                            .into(itemHolder.posterImage);
                }
                // Apply slightly transparent effect for episodes/seasons
                itemHolder.posterImage.setAlpha(0.8f);
            }

            // Click listener for the whole item
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilMethods.logDebug("click123_", "click123");
                    // The click is dropped when no listener was given; otherwise the host receives
                    // the holder, the item and the position captured at bind time.
                    if (itemListener != null) {
                        itemListener.onItemClick(holder, item, adapterposition);
                    }
                }
            });

            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu appears only after handleLongPress has read the external players;
                    // returning true consumes the long press, so no click follows it.
                    handleLongPress(v, itemHolder, item, adapterposition);

                    return true;
                }
            });


            // Each change first resets whichever card focusedView points at to normal scale and
            // deselects the shared title; only a gain of focus makes this card the focused one at
            // 1.16. Example: when focus moves from A to B, A's listener runs with false and resets
            // A to 1.0, then B's runs with true and scales B to 1.16.
            itemHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (focusedTitleView != null) {
                        focusedTitleView.setSelected(false);
                    }

                    if (focusedView != null) {
                        ViewCompat.setScaleX(focusedView, NORMAL_SCALE);
                        ViewCompat.setScaleY(focusedView, NORMAL_SCALE);
                        focusedView.setSelected(false);
                    }

                    if (hasFocus) {
                        // Update the focused title and select it
                        focusedTitleView = itemHolder.nameText;
                        focusedTitleView.setSelected(true);

                        // Update the currently focused view to the new one
                        focusedView = itemHolder.itemView;

                        // Scale the new focused view
                        ViewCompat.setScaleX(focusedView, SELECTED_SCALE);
                        ViewCompat.setScaleY(focusedView, SELECTED_SCALE);
                        focusedView.setSelected(true);

                    }
                }
            });

            // Reapply the fallback cover for movies and series
            if (fallbackImageView != null && isLiveOrMovieOrSeries) {
                // Sets the cover a second time for movies and series whose path was empty;
                // episodes skip this step.
                fallbackImageView.setImageDrawable(fallbackDrawable);
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Every card in this adapter uses the same layout, chosen by isEpisode; the viewType
        // argument (the position) is not used.
        View view =
                inflater.inflate(isEpisode ? R.layout.cardview_episode_item : R.layout.cardview_vod_item, viewGroup, false);

        // The card width comes from the list fragment's static column count and a 30 dp margin,
        // and is set before the holder is built.
        setCardSize(view, MovieSeriesListFragment.SPAN_COUNT, 30);
        return new ItemViewHolder(view);

    }


    /**
     * Swaps the visible list without touching originalItems, so a later filter still rebuilds from
     * the constructor's list.
     */
    public void updateItems(List<BaseModel> mList) {
        this.items = mList;
        notifyDataSetChanged();
    }

    /**
     * Matches the query as a case-insensitive substring of the title of movies, series and
     * episodes; items of other types, or with a null title, never match. Example: the query "Star"
     * matches a movie named "Lone star" because both sides are lowercased. A null or empty query
     * restores every original item after sortList has sorted them.
     */
    public void filter(String queryText) {
        // Clears the list in place, which also empties the list object the caller passed in.
        items.clear();
        if (queryText != null && !queryText.isEmpty()) {
            String lowerCaseQueryText = queryText.toLowerCase();
            for (BaseModel baseItem : originalItems) {
                String title = null;
                if (baseItem instanceof VodModel) {
                    title = ((VodModel) baseItem).getName();

                } else if (baseItem instanceof SeriesModel) {
                    title = ((SeriesModel) baseItem).getName();

                } else if (baseItem instanceof SeriesInfoModel.Episodes) {
                    title = ((SeriesInfoModel.Episodes) baseItem).getTitle();

                }

                // Check for query presence in name
                if (title != null) {
                    String lowerCaseTitle = title.toLowerCase();
                    if (lowerCaseTitle.toLowerCase().contains(lowerCaseQueryText.toLowerCase())) {
                        items.add(baseItem);
                    }
                }
            }

        } else {
            // sortList reorders originalItems itself, so later filters iterate in the sorted order
            // as well.
            sortList(originalItems);
            items.addAll(originalItems);
        }
        // A full refresh is needed because any number of rows may have been added or removed.
        notifyDataSetChanged();
    }

    /**
     * Builds the menu in a fixed order for each item type, wraps it in a PopupWindow and
     * dispatches the chosen entry by comparing its text with the same string resources. Movies get
     * play, info, a favourite toggle, cast when a session exists, and remove-from-recent on the
     * history screen. Series get info, the favourite toggle and remove-from-recent. Episodes get
     * play and cast. Movies and episodes then list the external players, and Close is always last.
     */
    public final void showLongPressMenu(View anchorView, List<ExternalPlayerModel> externalList, ItemViewHolder holder, BaseModel item, int adapterposition) {

        // Only one menu is open at a time; any open one is closed before the new one is built.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the PopupWindow provides the container.
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        // Find the RecyclerView in the layout
        RecyclerView recyclerViewPopup = popupView.findViewById(R.id.recycler_popup);
        recyclerViewPopup.setLayoutManager(new LinearLayoutManager(context));

        // Create the PopupWindow
        popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        // Populate side options
        ArrayList<String> menuItems = new ArrayList<>();
        boolean isVod = item instanceof VodModel;
        if (isVod) {
            // Always add Play option
            menuItems.add(context.getString(R.string.longpressed_popup_play));

            // Add Movie Info option
            menuItems.add(context.getString(R.string.ongpressed_popup_movie_info));

            // Add Favorite option based on current state
            VodModel vodModel = (VodModel) item;
            // The label reflects the current model flag, so choosing it toggles: a favourite shows
            // remove, and anything else shows add.
            if (vodModel.isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }

            // Add Cast option if a cast session is connected
            if (CastManager.castSession != null) {
                // Cast is offered only when a cast session exists at the time the menu is built.
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }

            // Add Remove from Recent option if in History activity
            if ((context instanceof UniversalSearchHistoryLiveActivity) &&
                    ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                // Remove-from-recent appears only when the host is the history activity in
                // universal_history mode.
                menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (item instanceof SeriesModel) {
            menuItems.add(context.getString(R.string.ongpressed_popup_series_info));
            SeriesModel seriesModel = (SeriesModel) item;
            if (seriesModel.isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }

            if ((context instanceof UniversalSearchHistoryLiveActivity) &&
                    ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }


        } else if (item instanceof SeriesInfoModel.Episodes) {
            // Always add Play option
            menuItems.add(context.getString(R.string.longpressed_popup_play));

            if (CastManager.castSession != null) {
                menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }


        }

        // Add external player options if available and not using default player
        if ((isVod || item instanceof SeriesInfoModel.Episodes) && externalList != null) {

            // The default player for the item's type is left out so it is not offered twice; each
            // remaining player is listed by package name. Example: with players a.b and c.d and
            // the default set to c.d, only a.b is added.
            String preferredPlayer = "";

            if (isVod) {
                preferredPlayer = MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer();
            } else if (item instanceof SeriesInfoModel.Episodes) {
                preferredPlayer = MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer();
            }

            for (int i = 0; i < externalList.size(); i++) {
                ExternalPlayerModel externalPlayer = externalList.get(i);
                // Skip if this player matches preferred player
                if (!preferredPlayer.equals(externalPlayer.getPlayer_package_name())) {
                    menuItems.add(externalPlayer.getPlayer_package_name());
                }
            }
        }

        // Always add Close option last
        menuItems.add(context.getString(R.string.popup_close));

        // The click handler closes over menuItems, item, holder and adapterposition from this
        // call, so each popup acts on the card it was opened for.
        PopupListAdapter adapter = new PopupListAdapter(context, menuItems, new PopupListAdapter.PopupItemListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder popupHolder, int position) {
                // Close matches none of the branches below, so choosing it only reaches the
                // dismiss at the end.
                String selectedItem = menuItems.get(position);
                // Series and items of any other type get an empty preferred player.
                final String preferredPlayer = item instanceof VodModel
                        ? MyApplication.getInstance().getPrefManager().getDefaultMoviePlayer()
                        : item instanceof SeriesInfoModel.Episodes
                        ? MyApplication.getInstance().getPrefManager().getDefaultEpisodePlayer() : "";

                // Handle different menu item actions
                if (selectedItem.equals(context.getString(R.string.longpressed_popup_play))) {
                    // Play option
                    if (context instanceof MovieSeriesActivity) {
                        // The parental lock applies only to movies and series, so an episode never
                        // asks for the passcode. On this screen the dialog also requires parental
                        // control to be enabled for the activity's connection.
                        boolean isParentalControl = false;
                        if (item instanceof VodModel) {
                            isParentalControl = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            isParentalControl = ((SeriesModel) item).isParental_control();
                        }
                        boolean isPasscodeEnabled = UtilMethods.isParentalEnabled(((MovieSeriesActivity) context).connectionId);
                        if (isParentalControl && isPasscodeEnabled) {
                            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    PlayerLauncher.launchPlayer(context,
                                            ((MovieSeriesActivity) context).connectionInfo,
                                            item,
                                            preferredPlayer,
                                            null,
                                            false);
                                }

                                // Cancelling leaves the item unplayed.
                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            // launch directly
                            PlayerLauncher.launchPlayer(context,
                                    ((MovieSeriesActivity) context).connectionInfo,
                                    item,
                                    preferredPlayer,
                                    null,
                                    false);
                        }

                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        // Here the item's flag alone brings up the passcode dialog, without
                        // checking the connection setting.
                        boolean isParentalControl = false;
                        if (item instanceof VodModel) {
                            isParentalControl = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            isParentalControl = ((SeriesModel) item).isParental_control();
                        }

                        if (isParentalControl) {
                            CustomDialogs.showParentalControlDialog(context, new DialogCallbacks.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    PlayerLauncher.launchPlayer(context,
                                            ((UniversalSearchHistoryLiveActivity) context).connectionInfo,
                                            item,
                                            preferredPlayer,
                                            null,
                                            false);

                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                }
                            });
                        } else {

                            // No parental control set.
                            // launch directly
                            PlayerLauncher.launchPlayer(context,
                                    ((UniversalSearchHistoryLiveActivity) context).connectionInfo,
                                    item,
                                    preferredPlayer,
                                    null,
                                    false);
                        }
                    }

                } else if (selectedItem.equals(context.getString(R.string.dialog_start_recording))) {
                    // No action for recording

                } else if (selectedItem.equals(context.getString(R.string.ongpressed_popup_movie_info)) ||
                        selectedItem.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // Movie/Series Info
                    if (context instanceof MovieSeriesActivity) {
                        // A new fragment instance is created only to call showDetail with the
                        // whole visible list and the card's position; hosts other than these two
                        // activities do nothing here.
                        MovieSeriesListFragment listFragment = new MovieSeriesListFragment();
                        listFragment.showDetail(context, ((MovieSeriesActivity) context).connectionInfo,
                                items, adapterposition, preferredPlayer);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        MovieSeriesListFragment listFragment = new MovieSeriesListFragment();
                        listFragment.showDetail(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo,
                                items, adapterposition, preferredPlayer);
                    }

                } else if (selectedItem.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // Remove from favorites
                    favouriteTask("remove", item, holder, adapterposition);

                } else if (selectedItem.equals(context.getString(R.string.str_add_to_favourite))) {
                    // Add to favorites
                    favouriteTask("add", item, holder, adapterposition);

                } else if (selectedItem.equals(AppConstants.DEFAULT_PLAYER_LABEL) || selectedItem.contains(".")) {
                    // Player selected by name or by package name

                    if (context instanceof MovieSeriesActivity) {
                        // An external player entry is any label that contains a dot (a package
                        // name) or the default-player label, and that label is passed on as the
                        // player to launch.
                        PlayerLauncher.launchPlayer(context, ((MovieSeriesActivity) context).connectionInfo, item, selectedItem, null, false);

                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        PlayerLauncher.launchPlayer(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item, selectedItem, null, false);

                    }

                } else if (selectedItem.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    // Play with cast

                    if (context instanceof MovieSeriesActivity) {
                        PlayerLauncher.castToDevice(context, ((MovieSeriesActivity) context).connectionInfo, item);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        PlayerLauncher.castToDevice(context,((UniversalSearchHistoryLiveActivity) context).connectionInfo , item);
                    }

                } else if (selectedItem.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                   // Deletes the entry from the database first; the host is told to drop the row
                   // afterwards through onRecentRemoved.
                   removeFromRecent(item, adapterposition);

                }

                // Dismiss popup after handling selection
                popupWindow.dismiss();
            }
        });
        recyclerViewPopup.setAdapter(adapter);

        // anchorView here is the parameter, the long-pressed card, not the field of the same name.
        if (popupWindow != null && anchorView != null) {
            // Get the height of the anchor view
            final int anchorViewHeight = anchorView.getMeasuredHeight();



            // Position the popup over the anchor view
            int xOffset = 30;
            // showAsDropDown places the popup below the anchor, and a negative y offset of the
            // anchor height minus 30 pulls it back up over the card. Example: a card 300 px tall
            // gives offsets 30 and -270, so the popup starts 30 px right of and 30 px below the
            // card's top edge.
            int yOffset = -anchorViewHeight + 30;// Negative Y-offset to overlap the anchor

            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
        }

    }

    /**
     * Reads the external player list in doInBackground and opens the menu from onPostExecute,
     * handing the list over through the task's own field.
     */
    @SuppressLint("StaticFieldLeak")
    public final void handleLongPress(View view, ItemViewHolder holder, BaseModel item, int adapterPosition) {
        new BackgroundTask<Void, Void>() {
            List<ExternalPlayerModel> externalList = null;

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                showLongPressMenu(view, externalList, holder, item, adapterPosition);

            }

            @Override
            public Void doInBackground(Void... voids) {

                externalList = AppDatabase.getInstance(context).getExternalPlayers();

                return null;
            }
        }.execute();

    }

    /**
     * doInBackground updates the favourite flag in the database and on the model. onPostExecute
     * then updates the card icon, notifies the host and the event bus, and may start a cloud sync.
     * action is compared without regard to case, and any value other than "add" counts as removal.
     * Only movies and series are handled; any other item type changes nothing in the database.
     */
    @SuppressLint("StaticFieldLeak")
    public final void favouriteTask(String action, BaseModel item, ItemViewHolder itemHolder, int adapterPosition) {
        Log.e(TAG, "favouriteTask: action"+action);

        new BackgroundTask<Void, Void>() {

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // The icon follows the requested action rather than a fresh read of the database.
                if (action.equalsIgnoreCase("add")) {
                    itemHolder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.favouriteIcon.setVisibility(View.GONE);
                }



                // The host hears only about removals, so a favourites list can drop the row; an
                // addition only shows the icon.
                if (itemListener != null && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    itemListener.onFavouriteChanged(adapterPosition);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");

                }

                // Notify other screens through the event bus
                EventBus.getDefault()
                    .post(new ChannelUpdateEvent());

                // The cloud sync runs only when remote config has the flag set to the exact string "true",
                // a connection exists and streamType is not empty. Those fields are filled in by
                // doInBackground, which has run by now.
                if (remoteConfig != null &&
                        remoteConfig.getCloud_recent_fav() != null &&
                        remoteConfig.getCloud_recent_fav().equals("true") &&
                        connectionInfo != null &&
                        !streamType.equals("")) {
                    syncCloudFavourites();
                } else {
                    Log.e(TAG, "favouriteTask: error" );
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                // A movie sets favouriteStreamId and the stream type "movie" for the sync request;
                // seriesId keeps its previous value, which is empty after resetFavouriteState.
                if (item instanceof VodModel) {
                    isVodFavourite = true;
                    VodModel vodModel = (VodModel) item;
                    favouriteStreamId = vodModel.getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(vodModel.getConnection_id());


                    if (action.equalsIgnoreCase("add")) {
                        // isFavouriteAdd, together with isVodFavourite, decides reqtype in
                        // buildRequest: a movie removal sends del.
                        isFavouriteAdd = true;


                        AppDatabase.getInstance(context)
                                .updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        isFavouriteAdd = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context)
                                .updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }


                } else if (item instanceof SeriesModel) {
                    // A series clears isVodFavourite and lets isSeriesFavourite carry the action,
                    // so buildRequest sends add when it is true and del when it is false;
                    // favouriteStreamId keeps its previous value.
                    isVodFavourite = false;
                    SeriesModel seriesModel = (SeriesModel) item;
                    streamType = "series";
                    seriesId = seriesModel.getSeries_id();
                    connectionId = String.valueOf(seriesModel.getConnection_id());

                    if (action.equalsIgnoreCase("add")) {
                        isSeriesFavourite = true;
                        
                        AppDatabase.getInstance(context)
                            .setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);

                    } else {
                        isSeriesFavourite = false;

                        AppDatabase.getInstance(context)
                                .setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }
                return null;
            }
        }.execute();


    }

    /**
     * The fields are read when buildRequest runs, not when favouriteTask finishes. Both onSuccess
     * and onError clear them, so the next favourite change starts from the initial values.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onStream(@Nullable InputStream responseStream) {

        }

        @Override
        public void onResult(String result) {

        }

        @Override
        public void onError(String error, int responseCode) {
            Log.e(TAG, "onError: called" );
            resetFavouriteState();
        }

        @Override
        public void onStart() {


        }

        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called" );

            resetFavouriteState();

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public ApiRequest buildRequest() {
            // reqtype traced: a movie add (isVodFavourite true, isFavouriteAdd true) gives add, a
            // movie removal gives del, a series add (isVodFavourite false, isSeriesFavourite true)
            // gives add, and a series removal gives del. stream_id is always prefixed, so a series
            // request sends the prefix alone when favouriteStreamId is empty; series_id is
            // prefixed only when seriesId is set. The sync condition in favouriteTask has already
            // checked that remoteConfig and connectionInfo are not null.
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
                    .addParam("stream_id", "favorite_"+favouriteStreamId)
                    .addParam("series_id", seriesId.equals("") ? "" :"favorite_"+seriesId)
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype",
                            ((isVodFavourite && !isFavouriteAdd) || (!isVodFavourite && !isSeriesFavourite)) ?
                                    "del" : "add")

                    .build();
        }
    };

    /**
     * The result comes back through favouriteCallback, whose buildRequest reads the favourite
     * fields at the time the request is built.
     */
    public final void syncCloudFavourites() {
        // The endpoint comes from remote config; the method and parameters come from
        // favouriteCallback.buildRequest.
        String cloudFavouritesUrl = remoteConfig.getCloud_recent_fav_url();
        new ApiTask(this.context, 11111, cloudFavouritesUrl, null, favouriteCallback)
                .execute();
    }

    /**
     * Restores every favourite field to its initial value; this runs after each cloud reply,
     * whether it succeeded or failed.
     */
    public final void resetFavouriteState() {
        isVodFavourite = false;
        isFavouriteAdd = false;
        isSeriesFavourite = false;
        seriesId = "";
        favouriteStreamId = "";
        connectionId = "";
        streamType = "";
    }

    /**
     * Movies are removed by stream id and series by series id; any other item type passes
     * connection 0, an empty id and an empty type to the database. The host's onRecentRemoved runs
     * afterwards with the position captured at bind time.
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(BaseModel item, int position) {
        new BackgroundTask<Void, Void>() {

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (itemListener != null) {
                    itemListener.onRecentRemoved(position);
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                String streamId = "";
                String type = "";
                long connectionId = 0;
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
        }.execute();
    }

    /**
     * The width shares the screen width minus the margin evenly among the columns, and the height
     * keeps a 154 by 231 ratio, 1.5 times the width. Example: a 1920 px screen, a margin that
     * converts to 60 px and 6 columns give (1920 - 60) / 6 = 310 px wide and 310 * 231 / 154 = 465
     * px tall; integer division drops any remainder.
     */
    public void setCardSize(View v, int spanCount, int margin) {
        int cardWidth = (UtilMethods.getScreenWidth(context) - UtilMethods.dpToPx(margin)) / spanCount;
        // The view's existing layout params are changed in place; inflating with the parent view
        // group gives the card its params.
        v.getLayoutParams().width = cardWidth;
        v.getLayoutParams().height = cardWidth * 231 / 154;
    }

    /**
     * Sorts the given list in place, using the user's sort preference for the type of its first
     * element. A null or empty list, or one whose first element is not a movie or series, is left
     * unchanged. Any exception thrown while sorting is caught and ignored.
     */
    public final void sortList(List<BaseModel> mListCopy) {
        if (mListCopy == null || mListCopy.isEmpty()) return;
        if (mListCopy.get(0) instanceof VodModel) {
            sortOrder = MyApplication.getInstance().getPrefManager().getVodSortOrder();
        } else if (mListCopy.get(0) instanceof SeriesModel) {
            sortOrder = MyApplication.getInstance().getPrefManager().getSeriesSortOrder();
        } else {
            return;
        }
        try {
            Collections.sort(mListCopy, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel o1, BaseModel o2) {
                    // Each case returns only when both elements are the matching type; otherwise
                    // it falls through to the next label and finally to default, which returns 0.
                    switch (sortOrder) {
                        // Newest first: o2's date is compared with o1's, so a later date sorts
                        // earlier. Movies use their added value and series their last-modified
                        // value, each passed through normalizeDate before parsing. An unparsable
                        // date makes the pair compare as equal.
                        case 2:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                // Date sort
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());

                                try {
                                    return sdf.parse(UtilMethods.normalizeDate(((VodModel) o2).getAdded())).compareTo(sdf.parse(UtilMethods.normalizeDate(((VodModel) o1).getAdded())));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {

                                // Date sort
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());

                                try {
                                    return sdf.parse(UtilMethods.normalizeDate(((SeriesModel) o2).getLast_modified())).compareTo(sdf.parse(UtilMethods.normalizeDate(((SeriesModel) o1).getLast_modified())));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }

                        // Sorts by name from A to Z, ignoring case.
                        case 3:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                return ((VodModel) o1).getName().compareToIgnoreCase(((VodModel) o2).getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return ((SeriesModel) o1).getName().compareToIgnoreCase(((SeriesModel) o2).getName());
                            }
                        // Sorts by name from Z to A: the operands are swapped relative to case 3.
                        case 4:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                return ((VodModel) o2).getName().compareToIgnoreCase(((VodModel) o1).getName());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return ((SeriesModel) o2).getName().compareToIgnoreCase(((SeriesModel) o1).getName());
                            }
                        // Sorts by number in ascending order, casting the difference to int.
                        // Example: numbers 5 and 12 give -7, so 5 comes first.
                        case 1:
                            if (o1 instanceof VodModel && o2 instanceof VodModel) {
                                return (int) (((VodModel) o1).getNum() - ((VodModel) o2).getNum());
                            } else if (o1 instanceof SeriesModel && o2 instanceof SeriesModel) {
                                return (int) (((SeriesModel) o1).getNum() - ((SeriesModel) o2).getNum());
                            }
                        // An unknown sort order makes every pair compare as equal, so the sort
                        // keeps the existing order.
                        default:
                            return 0;
                    }

                }
            });
        } catch (Exception e) {
        }


    }
}
