package com.ixsalin.iptv.android.activities;

import androidx.appcompat.app.AppCompatActivity;

/** The reminders of a connection, in five sections by time. */
public class ReminderActivity extends AppCompatActivity {
}
