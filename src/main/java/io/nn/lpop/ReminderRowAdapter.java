/*
 * Binds a list of LiveChannelModelforsc reminders to row_reminder rows, showing the channel name,
 * programme title and a start–end time range. Click and long press go to an ItemListener with the
 * holder and its adapter position at that moment. The list is held by reference, so the owner
 * changes it and then notifies the adapter.
 */
package io.nn.lpop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.media.fouru.player.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/** A row per reminder: channel, programme and its time; click and long press go to the listener. */
public class ReminderRowAdapter extends RecyclerView.Adapter<ReminderRowAdapter.RowViewHolder> {

    public interface ItemListener {
        void onItemLongPress(RecyclerView.ViewHolder holder, int position);

        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    private final Context context;
    private final List<LiveChannelModelforsc> reminders;
    private final ItemListener listener;

    public ReminderRowAdapter(Context context, List<LiveChannelModelforsc> reminders, ItemListener listener) {
        this.context = context;
        this.reminders = reminders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(context).inflate(R.layout.row_reminder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        LiveChannelModelforsc reminder = reminders.get(position);
        // A short date-time format in the default locale is made on each bind; both ends of the
        // range use it.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        holder.channel.setText(reminder.getName());
        holder.programme.setText(reminder.getProgramme_title());
        // Start and end are read as epoch milliseconds, the unit Date takes, and joined with " -
        // ". Example: times one hour apart show as two short date-times an hour apart.
        holder.time.setText(format.format(new Date(reminder.getStart_time())) + " - "
                + format.format(new Date(reminder.getEnd_time())));
        // Positions are read at click time, so a row that has moved still reports its current
        // index.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongPress(holder, holder.getAdapterPosition());
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {

        final TextView channel;
        final TextView programme;
        final TextView time;

        public RowViewHolder(@NonNull View itemView) {
            super(itemView);
            channel = itemView.findViewById(R.id.txt_reminder_channel);
            programme = itemView.findViewById(R.id.txt_reminder_programme);
            time = itemView.findViewById(R.id.txt_reminder_time);
        }
    }
}
