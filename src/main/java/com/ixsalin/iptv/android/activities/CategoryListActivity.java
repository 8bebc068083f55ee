package com.ixsalin.iptv.android.activities;

import androidx.appcompat.app.AppCompatActivity;

/** The category list screen; the sort dialog reads the category sort codes while it is the host. */
public class CategoryListActivity extends AppCompatActivity {
}
