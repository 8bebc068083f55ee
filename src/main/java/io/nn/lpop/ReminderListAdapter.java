/*
 * Lays out a reminder screen as a vertical list of sections, one for each entry in items, where
 * each entry's view type picks which of five reminder lists the section shows: currently running,
 * today, tomorrow, future, or reminded and ended. Each section is built in full when its holder is
 * created. ReminderItemView inflates a shared layout, sets the header and count text, and then
 * either shows an empty message or attaches a ReminderRowAdapter over that list. Long-pressing a
 * row opens a small popup whose delete option goes through a confirmation dialog. Confirming
 * removes the row from the list, deletes the stored reminder, cancels its alarm and calls
 * OnDataChangedListener. Clicking a row in the currently running section opens a full-screen
 * player for that channel.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.fouru.player.R;
import com.ixsalin.iptv.android.activities.RemainderTVActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseFakeModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.ViewWrapper;
import com.ixsalin.iptv.android.services.MyIntentService;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer adapter whose rows are whole sections, not single reminders; the reminder rows live in a
 * nested grid inside each section.
 */
public class ReminderListAdapter extends RecyclerView.Adapter {
    /**
     * Screen size in pixels, read once in the constructor from the activity's default display.
     */
    public int screenHeight;
    public int screenWidth;
    public static final String TAG = "RecordingMultiAdapter";
    public int defaultHeight = 150;
    public ConnectionInfoModel connectionInfo;
    /**
     * One entry per section; only each entry's view type is read, to choose the section's content
     * and its position on screen.
     */
    public ArrayList<BaseFakeModel> items;
    /**
     * The five section lists below are the same list objects that the nested row adapters and
     * delete handlers use, so removing a row in a section changes the matching field here too.
     */
    public List<LiveChannelModelforsc> currentList;
    public List<LiveChannelModelforsc> todayList;
    public List<LiveChannelModelforsc> tomorrowList;
    public List<LiveChannelModelforsc> futureList;
    public List<LiveChannelModelforsc> endedList;
    /**
     * Used both for resources and as an Activity. The constructor casts it, so passing a
     * non-Activity context throws ClassCastException.
     */
    public Context context;
    /**
     * May be null; confirmDelete checks it before calling it after each confirmed delete.
     */
    public OnDataChangedListener listener;

    /**
     * Keeps references to the lists passed in rather than copies, so later changes the caller
     * makes to them are seen here.
     */
    public ReminderListAdapter(final ConnectionInfoModel connectionInfoModel, final ArrayList<BaseFakeModel> items, final List<LiveChannelModelforsc> endedList, final List<LiveChannelModelforsc> futureList, final List<LiveChannelModelforsc> todayList, final List<LiveChannelModelforsc> tomorrowList, final List<LiveChannelModelforsc> currentList, final Context context, OnDataChangedListener listener) {
        this.connectionInfo = connectionInfoModel;
        this.items = items;
        this.endedList = endedList;
        this.futureList = futureList;
        this.todayList = todayList;
        this.tomorrowList = tomorrowList;
        this.currentList = currentList;
        this.context = context;
        this.listener = listener;

        // getMetrics fills the empty DisplayMetrics in place; heightPixels and widthPixels are
        // then copied into the fields.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        System.out.println("window height" + screenHeight);
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * The number of sections equals items.size(); an empty items list shows nothing, even if the
     * reminder lists have entries.
     */
    @Override
    public int getItemCount() {
        Log.e(TAG, "getItemCount: " + items.size());
        return items.size();
    }

    /**
     * Returns the stored view type unchanged. RecyclerView passes it to onCreateViewHolder, where
     * 99 to 103 pick the section and any other value yields an empty frame.
     */
    @Override
    public int getItemViewType(int position) {
        Log.e(TAG, "getItemViewType:qqq " + items.get(position).getViewType());
        Log.e(TAG, "getItemViewType:aaa " + position);
        return items.get(position).getViewType();
    }

    /**
     * All content is set up in the ReminderItemView constructor, so binding only casts the view
     * and logs; neither switch case changes the view.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {

        // The cast holds because onCreateViewHolder always wraps a ReminderItemView.
        final ReminderItemView adultItemView = (ReminderItemView) holder.itemView;
        Log.e(TAG, "onBindViewHolder: listPosition" + listPosition);
        switch (holder.getItemViewType()) {
            case 333:
                break;
            case 99:

                break;
        }
    }

    /**
     * Creates a fresh section view for the given type; the headers, counts and nested adapters are
     * fixed at this point.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewWrapper<ReminderItemView>(new ReminderItemView(this, context, viewType));
    }

    /**
     * A single section: a header, a count label, an empty-state message and a VerticalGridView of
     * reminder rows for one of the five lists.
     */
    public class ReminderItemView extends FrameLayout {


        public LinearLayout container;

        /**
         * The popup currently open for this section, if any, kept so that a new long-press can
         * close it first.
         */
        public PopupWindow popupWindow;
        public VerticalGridView recyclerView;
        public TextView countText;
        public TextView headerLabel;
        public TextView emptyText;
        /**
         * The row adapter over this section's list; it stays null when the list is empty or the
         * view type is unknown.
         */
        public ReminderRowAdapter adapter;
        /**
         * The row position last reported as selected by the grid, updated as focus moves through
         * the rows.
         */
        public int selectedPosition;

        /**
         * The first parameter is not read; the section reaches its outer adapter through
         * ReminderListAdapter.this.
         */
        public ReminderItemView(ReminderListAdapter adapterPortraitVideoList, @NonNull final Context context, int viewType) {
            super(context);
            // 99 is currently running, 100 today, 101 tomorrow, 102 future and 103 reminded and
            // ended. Any other type inflates nothing and leaves every field null.
            switch (viewType) {


                // Currently running section: it is the only one whose row click opens the player.
                case 99:
                    View.inflate(context, R.layout.layoutrecording, this);
                    container = findViewById(R.id.rcldashvoardvideos);
                    headerLabel = findViewById(R.id.txtfreelable);
                    countText = findViewById(R.id.txthowmuch);
                    recyclerView = findViewById(R.id.recyclerView);
                    emptyText = findViewById(R.id.text_no_data);
                    // The count is the list size followed directly by the reminders string, e.g. 3
                    // reminders gives "3" plus that text.
                    countText.setText(getCurrentList(ReminderListAdapter.this).size() + ReminderListAdapter.this.context.getResources().getString(R.string.reminders));
                    headerLabel.setText(ReminderListAdapter.this.context.getResources().getString(R.string.currently_running_reminder));

                    // The break leaves the constructor before any row adapter is made, so adapter
                    // stays null and the grid is hidden behind the empty message.
                    if (getCurrentList(ReminderListAdapter.this) == null || getCurrentList(ReminderListAdapter.this).isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(ReminderListAdapter.this.context.getResources().getString(R.string.no_reminder_found_for_current));
                        recyclerView.setVisibility(View.GONE);
                        break;
                    } else {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // The row adapter wraps the same list object that the long-press handler later
                    // passes on, so a delete removes the entry from the list this grid displays.
                    adapter = new ReminderRowAdapter(ReminderListAdapter.this.context, getCurrentList(ReminderListAdapter.this), new ReminderRowAdapter.ItemListener() {
                        @Override
                        public void onItemLongPress(RecyclerView.ViewHolder viewHolder, int position) {
                            final LiveChannelModelforsc current = currentList.get(position);
                            final View view = viewHolder.itemView;
                            if (view != null) {
                                // getOuterAdapter().currentList is the list this row adapter was
                                // built on, so the position refers to the right entry.
                                showPopupMenu(view,getOuterAdapter().currentList, position, adapter);
                            }
                        }

                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                            // Opens the player for the clicked row in the current list.
                            openPlayer(getCurrentList(ReminderListAdapter.this), viewHolder, position);

                        }
                    });
                    // Records the selected position in the grid as the user moves through rows.
                    recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            selectedPosition = position;
                        }
                    });
                    // A linear vertical layout manager is set before the adapter is attached.
                    recyclerView.setLayoutManager(new LinearLayoutManager(ReminderListAdapter.this.context));
                    recyclerView.setAdapter(adapter);
                    break;
                // Today section: it is built the same way as the current one, but a row click does
                // nothing.
                case 100:
                    View.inflate(context, R.layout.layoutrecording, this);
                    container = findViewById(R.id.rcldashvoardvideos);
                    headerLabel = findViewById(R.id.txtfreelable);
                    countText = findViewById(R.id.txthowmuch);
                    recyclerView = findViewById(R.id.recyclerView);
                    emptyText = findViewById(R.id.text_no_data);
                    // The header text is a literal here, while the other sections use string
                    // resources.
                    countText.setText(todayList.size() + ReminderListAdapter.this.context.getResources().getString(R.string.reminders));
                    headerLabel.setText("Today");

                    if (todayList == null || todayList.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(ReminderListAdapter.this.context.getResources().getString(R.string.no_reminder_found_for_today));
                        recyclerView.setVisibility(View.GONE);
                        break;
                    } else {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    adapter = new ReminderRowAdapter(ReminderListAdapter.this.context, todayList, new ReminderRowAdapter.ItemListener() {
                        @Override
                        public void onItemLongPress(RecyclerView.ViewHolder viewHolder, int position) {
                            final LiveChannelModelforsc today = todayList.get(position);
                            final View view = viewHolder.itemView;
                            if (view != null) {
                                showPopupMenu(view,getOuterAdapter().todayList, position, adapter);
                            }
                        }

                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        }
                    });
                    recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            selectedPosition = position;
                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(ReminderListAdapter.this.context));
                    recyclerView.setAdapter(adapter);
                    break;
                // Tomorrow section: the header and empty text are set by resource id rather than a
                // resolved string.
                case 101:
                    View.inflate(context, R.layout.layoutrecording, this);
                    headerLabel = findViewById(R.id.txtfreelable);
                    countText = findViewById(R.id.txthowmuch);
                    countText.setText(tomorrowList.size() + ReminderListAdapter.this.context.getResources().getString(R.string.reminders));
                    recyclerView = findViewById(R.id.recyclerView);
                    headerLabel.setText(R.string.tomorrow);
                    emptyText = findViewById(R.id.text_no_data);
                    if (tomorrowList == null || tomorrowList.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setText(R.string.no_reminder_found_for_tomorrow);
                        break;
                    } else {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    adapter = new ReminderRowAdapter(ReminderListAdapter.this.context, tomorrowList, new ReminderRowAdapter.ItemListener() {
                        @Override
                        public void onItemLongPress(RecyclerView.ViewHolder viewHolder, int position) {

                            final LiveChannelModelforsc tommorrow = tomorrowList.get(position);
                            final View view = viewHolder.itemView;
                            if (view != null) {
                                showPopupMenu(view, getOuterAdapter().tomorrowList, position, adapter);
                            }

                        }

                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        }
                    });
                    recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            selectedPosition = position;
                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(ReminderListAdapter.this.context));
                    recyclerView.setAdapter(adapter);
                    break;
                // Future section: unlike the others, an empty list hides the header, the count and
                // the grid instead of showing a message.
                case 102:
                    View.inflate(context, R.layout.layoutrecording, this);
                    headerLabel = findViewById(R.id.txtfreelable);
                    countText = findViewById(R.id.txthowmuch);
                    recyclerView = findViewById(R.id.recyclerView);
                    emptyText = findViewById(R.id.text_no_data);
                    // emptyText's visibility is not changed on this path, so it keeps whatever the
                    // layout gives it.
                    if (futureList == null || futureList.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        headerLabel.setVisibility(View.GONE);
                        countText.setVisibility(View.GONE);
                        break;
                    }
                    countText.setText(futureList.size() + ReminderListAdapter.this.context.getResources().getString(R.string.reminders));
                    headerLabel.setText("Future");
                    emptyText.setVisibility(View.GONE);
                    adapter = new ReminderRowAdapter(ReminderListAdapter.this.context, futureList, new ReminderRowAdapter.ItemListener() {
                        @Override
                        public void onItemLongPress(RecyclerView.ViewHolder viewHolder, int position) {
                            final LiveChannelModelforsc future = futureList.get(position);
                            final View view = viewHolder.itemView;
                            if (view != null) {
                                showPopupMenu(view,getOuterAdapter().futureList, position, adapter);
                            }
                        }

                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        }
                    });
                    recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            selectedPosition = position;
                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(ReminderListAdapter.this.context));
                    recyclerView.setAdapter(adapter);
                    break;
                // Reminded-and-ended section. It is the last case, so reaching the end of the
                // switch does the same as a break.
                case 103:

                    View.inflate(context, R.layout.layoutrecording, this);
                    headerLabel = findViewById(R.id.txtfreelable);
                    countText = findViewById(R.id.txthowmuch);
                    countText.setText(endedList.size() + ReminderListAdapter.this.context.getResources().getString(R.string.reminders));
                    recyclerView = findViewById(R.id.recyclerView);
                    headerLabel.setText(R.string.reminded_and_ended);
                    emptyText = findViewById(R.id.text_no_data);

                    // The empty path sets the generic no_reminder_found message and hides the
                    // grid.
                    if (endedList == null || endedList.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_reminder_found);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    } else {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    adapter = new ReminderRowAdapter(ReminderListAdapter.this.context, endedList, new ReminderRowAdapter.ItemListener() {
                        @Override
                        public void onItemLongPress(RecyclerView.ViewHolder viewHolder, int position) {
                            final LiveChannelModelforsc reminderChannel = endedList.get(position);
                            final View view = viewHolder.itemView;
                            if (view != null) {
                                showPopupMenu(view,getOuterAdapter().endedList, position, adapter);
                            }
                        }

                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        }
                    });
                    recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            selectedPosition = position;
                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(ReminderListAdapter.this.context));
                    recyclerView.setAdapter(adapter);
            }
        }

        /**
         * Deletes the stored reminder by uid in doInBackground, then cancels its alarm and shows a
         * toast in onPostExecute. A null reminder does nothing.
         */
        @SuppressLint("StaticFieldLeak")
        public final void cancelReminder(final LiveChannelModelforsc reminderChannel) {
            if (reminderChannel != null) {
                new BackgroundTask<Void, Void>() {
                    @Override
                    public void onPostExecute(Void unused) {
                        super.onPostExecute(unused);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent myIntent = new Intent(context, MyIntentService.class);
                        PendingIntent pendingIntent = null;
                        // From Android 12 (S) onward a PendingIntent must state its mutability, so
                        // FLAG_MUTABLE is used there and FLAG_UPDATE_CURRENT on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Log.e(TAG, "newNotification if....: ");
                            // AlarmManager.cancel matches PendingIntents by request code and an
                            // equal intent, so this rebuilds the same broadcast to MyIntentService
                            // with the uid, narrowed to int, as the request code.
                            pendingIntent = PendingIntent.getBroadcast(context, (int) reminderChannel.getUid(), myIntent, PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, (int) reminderChannel.getUid(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        if (pendingIntent != null) {
                            alarmManager.cancel(pendingIntent);
                        }
                        Toast.makeText(context, "Reminder Removed Successfully", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public Void doInBackground(Void... voids) {
                        AppDatabase.getInstance(context).deleteReminder(reminderChannel.getUid());
                        return null;
                    }
                }.execute();
            }
        }

        /**
         * Shows a Delete and Close menu next to the long-pressed row. The list, position and
         * adapter are passed on to confirmDelete unchanged.
         */
        public final void showPopupMenu(View view, final List<LiveChannelModelforsc> reminders, final int position,
                                   final ReminderRowAdapter adapter) {

            // Closes any earlier popup so that at most one per section is shown; popupWindow is
            // then replaced.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.layout_popup, null);
            RecyclerView recyclerViewPopup = popupView.findViewById(R.id.recycler_popup);
            recyclerViewPopup.setLayoutManager(new LinearLayoutManager(context));
            int width = (int) context.getResources().getDimension(R.dimen.popup_dialog_width);
            // Passing focusable true lets the popup take key input and close when touched outside.
            popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // The reminder is read now, so the dialog title shows this row's name even if the list
            // changes before confirmation.
            LiveChannelModelforsc reminder = reminders.get(position);
            final ArrayList<String> options = new ArrayList<>();
            options.add(context.getString(R.string.str_delete));
            options.add(context.getString(R.string.popup_close));

            // Options are matched by their text, so clicking Close only reaches the dismiss below.
            final PopupListAdapter popupListAdapter = new PopupListAdapter(context, options, new PopupListAdapter.PopupItemListener() {
                @Override
                public void onItemClick(PopupListAdapter.PopupViewHolder viewHolder, int index) {
                    final String option = options.get(index);
                    // Compares against the same resource string used to build the option, so the
                    // match holds under any locale.
                    if (option.equals(context.getString(R.string.str_delete))) {
                        confirmDelete(reminder.getName(), reminders, position, adapter);
                    }
                    // Every option closes the popup; for delete, the confirmation dialog has
                    // already been requested by this point.
                    getPopupWindow().dismiss();
                }
            });
            recyclerViewPopup.setAdapter(popupListAdapter);

            if (popupWindow != null && view != null) {
                // showAsDropDown places the popup below the anchor. Shifting y by minus the height
                // lifts it to the row's top, and x moves it to the row's middle, e.g. a 400 by 80
                // row gives offsets 200 and -80.
                popupWindow.showAsDropDown(view, view.getWidth() / 2, (-1) * view.getHeight());
            }
        }

        /**
         * Gives the popup's click listener the popup that is current when the click happens.
         */
        PopupWindow getPopupWindow() {
            return popupWindow;
        }

        /**
         * Asks for confirmation with the reminder's name as the title, and only deletes once the
         * dialog reports onDelete.
         */
        public final void confirmDelete(String title, final List<LiveChannelModelforsc> reminders, final int position,
                                   final ReminderRowAdapter adapter) {
            CustomDialogs.showDeleteAlertDialog(context, title, new DialogCallbacks.DeleteListener() {
                @Override
                public void onDelete(final Dialog dialog) {
                    // The reminder is read before removal, so cancelReminder still gets the right
                    // entry after the list shifts.
                    LiveChannelModelforsc reminder = reminders.get(position);
                    if (adapter != null) {
                        // Removal depends on adapter being non-null; notifyDataSetChanged then
                        // redraws the whole grid. The count label is not updated here.
                        reminders.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                    // Runs whether or not the row was removed from the list, so the stored
                    // reminder and its alarm are always cleared.
                    cancelReminder(reminder);

                    // Lets the host react after the local list has already changed.
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                }
            });
        }

        /**
         * Starts RemainderTVActivity in live full-screen mode for the chosen channel. The view
         * holder parameter is not read.
         */
        public final void openPlayer(final List<LiveChannelModelforsc> reminders, RecyclerView.ViewHolder
                viewHolder, int position) {
            final LiveChannelModelforsc playChannel = reminders.get(position);
            Intent recordIntent = new Intent(context, RemainderTVActivity.class);
            // The connection info and the channel are passed as extras, so both types must be
            // serializable or parcelable for putExtra to accept them.
            recordIntent.putExtra("connectionInfoModel", connectionInfo);
            recordIntent.putExtra("currentlySelectedGroupName", "all");
            recordIntent.putExtra("media_type", "live_fullscreen");
            recordIntent.putExtra("currentPlayingChannel", playChannel);
            context.startActivity(recordIntent);
        }

        /**
         * Lets the anonymous listeners inside the inner class reach the outer adapter's list
         * fields explicitly.
         */
        final ReminderListAdapter getOuterAdapter() {
            return ReminderListAdapter.this;
        }
    }

    /**
     * Static accessor returning the outer adapter's currentList as a raw List; it returns null if
     * that field is null.
     */
    public static List getCurrentList(ReminderListAdapter outerAdapter) {
        return outerAdapter.currentList;
    }

    /**
     * Called once after each confirmed delete, after the local list and the stored reminder have
     * been updated.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
