package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseFakeModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.media.fouru.player.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.ReminderListAdapter;

/** The reminders of a connection, in five sections by time. */
public class ReminderActivity extends AppCompatActivity implements ReminderListAdapter.OnDataChangedListener {

    private ConnectionInfoModel connectionInfo;

    private RecyclerView recyclerView;

    /** The sections' lists in view type order (99 running, 100 today, 101 tomorrow, 102 future, 103 ended). */
    private final List<List<LiveChannelModelforsc>> sections = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        recyclerView = findViewById(R.id.recycler_reminders);
        // the section views come without layout params: each spans the list's width
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        new BackgroundTask<Void, List<LiveChannelModelforsc>>() {
            @Override
            public List<LiveChannelModelforsc> doInBackground(Void... voids) {
                return AppDatabase.getInstance(ReminderActivity.this).getReminders(connectionInfo.getUid());
            }

            @Override
            public void onPostExecute(List<LiveChannelModelforsc> reminders) {
                showReminders(reminders);
            }
        }.execute();
    }

    /** Sorts the reminders into the sections by their programme times against now and shows them. */
    private void showReminders(List<LiveChannelModelforsc> reminders) {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, 1);
        long tomorrow = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_YEAR, 1);
        long dayAfterTomorrow = day.getTimeInMillis();
        sections.clear();
        ArrayList<BaseFakeModel> items = new ArrayList<>();
        for (int viewType = 99; viewType <= 103; viewType++) {
            sections.add(new ArrayList<>());
            items.add(new BaseFakeModel(viewType));
        }
        for (LiveChannelModelforsc reminder : reminders) {
            long start = reminder.getStart_time();
            int section = reminder.getEnd_time() <= now ? 4 : start <= now ? 0 : start < tomorrow ? 1
                    : start < dayAfterTomorrow ? 2 : 3;
            sections.get(section).add(reminder);
        }
        recyclerView.setAdapter(new ReminderListAdapter(connectionInfo, items, sections.get(4), sections.get(3),
                sections.get(1), sections.get(2), sections.get(0), this, this));
    }

    /**
     * A delete has already taken the reminder out of its section's list, so the sections are sorted again from
     * those lists: a database read here could run before the delete, which runs on another thread.
     */
    @Override
    public void onDataChanged() {
        List<LiveChannelModelforsc> reminders = new ArrayList<>();
        for (List<LiveChannelModelforsc> section : sections) {
            reminders.addAll(section);
        }
        showReminders(reminders);
    }
}
