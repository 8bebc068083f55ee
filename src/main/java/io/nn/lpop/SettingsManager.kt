package io.nn.lpop

import android.content.Context
import com.ixsalin.iptv.android.MyApplication

/** Remembers the login tab that the user last logged in with. */
class SettingsManager private constructor() {

    fun selectTab(tab: String) {
        MyApplication.getContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .edit().putString("login_tab", tab).apply()
    }

    companion object {
        private val instance = SettingsManager()

        fun getInstance(): SettingsManager = instance
    }
}
