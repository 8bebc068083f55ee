/*
 * Runs the channel report flow in two dialogs. CustomDialogs.showChannelReportDialog asks first,
 * and its yes button opens a full-screen issue dialog; tapping its issue field opens a popup of
 * the channel_issues strings through ClassicChannelAdapter.showIssuePopup. Send refuses while the
 * field still holds the report_select_issue text. Otherwise an ApiTask posts the channel name,
 * stream id, connection name, domain, username and picked issue to the remote config's channel
 * report URL. Success shows a toast and closes the issue dialog; an error only shows a toast and
 * leaves the dialog open.
 */
package io.nn.lpop;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.media.fouru.player.R;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reports a channel that doesn't play well: the help dialog first (clear cache, restart), then Report lets the user
 * pick the issue and sends it with the channel and the connection to the remote config's report URL.
 */
public class ChannelReportDialog {

    public ChannelReportDialog() {
    }

    /**
     * channel must be a ChannelModel, because onYes casts it before the issue dialog opens.
     */
    public void show(BaseModel channel, ConnectionInfoModel connectionInfo, Context context) {
        CustomDialogs.showChannelReportDialog(context, new DialogCallbacks.YesNoListener() {
            @Override
            public void onNo(Dialog dialog) {
            }

            @Override
            public void onYes(Dialog dialog) {
                showIssueDialog((ChannelModel) channel, connectionInfo, context);
            }
        });
    }

    private static void showIssueDialog(ChannelModel channel, ConnectionInfoModel connectionInfo, Context context) {
        Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_report_issue);
        TextView issue = dialog.findViewById(R.id.txt_issue);
        // Send reads the choice back from this TextView's text, so the picked issue has to end up
        // in it.
        issue.setOnClickListener(view -> ClassicChannelAdapter.showIssuePopup(issue,
                Arrays.asList(context.getResources().getStringArray(R.array.channel_issues)), context));
        dialog.findViewById(R.id.btn_send).setOnClickListener(view -> {
            String picked = issue.getText().toString();
            // The placeholder text means nothing has been picked yet. Comparing against the string
            // resource, not a literal, keeps the check right in every locale.
            if (picked.equals(context.getString(R.string.report_select_issue))) {
                Toast.makeText(context, R.string.report_pick_issue, Toast.LENGTH_SHORT).show();
                return;
            }
            // picked is read at the click, so the request sends what the field showed when Send
            // was pressed.
            new ApiTask(context, 0, MyApplication.getRemoteConfig().getChannel_report_url(), null, new ApiCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String response) {
                }

                @Override
                public void onStream(InputStream stream) {
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(context, R.string.report_sent, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

                @Override
                public void onError(String message, int code) {
                    // The dialog stays open on error, so the user can press Send again.
                    Toast.makeText(context, R.string.str_error_unknown, Toast.LENGTH_SHORT).show();
                }

                @Override
                public ApiRequest buildRequest() {
                    return new ApiClient.ApiRequestBuilder()
                            .setMethod(ApiClient.POST)
                            .addParam("channel_name", channel.getName())
                            .addParam("stream_id", channel.getStream_id())
                            .addParam("connection_name", connectionInfo.getFriendly_name())
                            .addParam("url", connectionInfo.getDomain_url())
                            .addParam("user", connectionInfo.getUsername())
                            .addParam("issue", picked)
                            .build();
                }

                @Override
                public HashMap<String, String> getHeaders() {
                    // No extra headers go with the report.
                    return null;
                }
            }).execute();
        });
        // Sizing the window after setContentView and before show makes the issue dialog fill the
        // screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }
}
