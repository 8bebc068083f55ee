package io.nn.lpop;

import android.app.Dialog;
import android.content.Context;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/** Reports a channel that doesn't play well. */
public class ChannelReportDialog {

    public ChannelReportDialog() {
    }

    public void show(BaseModel channel, ConnectionInfoModel connectionInfo, Context context) {
        CustomDialogs.showChannelReportDialog(context, new DialogCallbacks.YesNoListener() {
            @Override
            public void onNo(Dialog dialog) {
            }

            @Override
            public void onYes(Dialog dialog) {
            }
        });
    }
}
