package com.ixsalin.iptv.android.activities;

import androidx.appcompat.app.AppCompatActivity;

/** Plays the channel of a running reminder. */
public class RemainderTVActivity extends AppCompatActivity {
}
