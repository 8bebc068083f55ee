/*
 * Shows the settings layout. Only when "req_name" equals the plugin request constant does it fill
 * in the missing-plugin message and wire the install button; any other request gets the bare
 * layout.
 */
package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.media.fouru.player.R;

import io.nn.lpop.AppConstants;
import io.nn.lpop.CastManager;

/** The settings page asked for by "req_name"; the plugin page says which plugin is missing and opens its store page. */
public class SettingsFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (AppConstants.REQ_PLUGIN_NAME.equals(getIntent().getStringExtra("req_name"))) {
            String reqFor = getIntent().getStringExtra("reqfor");
            // Only the exact text "Recording Plugin" selects the recording plugin package; any
            // other reqfor, null included, selects the MX plugin.
            String plugin = "Recording Plugin".equals(reqFor) ? CastManager.RECORDING_PLUGIN_PACKAGE
                    : CastManager.MX_PLUGIN_PACKAGE;
            ((TextView) findViewById(R.id.txt_plugin_missing)).setText(getString(R.string.plugin_missing, reqFor));
            // The chosen package is captured when the listener is set and is opened as a market
            // details intent.
            findViewById(R.id.btn_install_plugin).setOnClickListener(v -> startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + plugin))));
        }
    }
}
