// Stand-in for Firebase Remote Config (not served by any registry here): defaults come from the
// app's <defaultsMap> XML; the "server" is the static remoteValues map a test or run may fill.
// fetchAndActivate copies it (at most once per minimum fetch interval) and activates it, answering
// whether the active values changed. The app must call FirebaseRemoteConfig.init(context) first.
package com.google.firebase.remoteconfig

import android.content.Context
import android.os.SystemClock
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor(private val context: Context) {
    private val defaults = HashMap<String, String>()
    private var active = emptyMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var fetchedAt = 0L
    private var interval = 43200L

    /**
     * Returns a task that is already complete. Firebase applies settings and defaults
     * asynchronously, so its task may still be pending.
     */
    fun setConfigSettingsAsync(s: FirebaseRemoteConfigSettings): Task<Void> {
        interval = s.minimumFetchIntervalInSeconds
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(xmlRes: Int): Task<Void> {
        val p = context.resources.getXml(xmlRes)
        var tag = ""
        var key = ""
        while (p.next() != XmlPullParser.END_DOCUMENT) when (p.eventType) {
            XmlPullParser.START_TAG -> tag = p.name
            XmlPullParser.END_TAG -> tag = ""
            XmlPullParser.TEXT -> if (tag == "key") key = p.text.trim() else if (tag == "value") defaults[key] = p.text
        }
        p.close()
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> {
        val now = SystemClock.elapsedRealtime()
        if (fetched == null || now - fetchedAt >= interval * 1000) {
            fetched = HashMap(remoteValues)
            fetchedAt = now
        }
        val changed = fetched != active
        active = fetched!!
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    companion object {
        @JvmField val remoteValues = ConcurrentHashMap<String, String>()
        private var instance: FirebaseRemoteConfig? = null

        /** Starts a fresh instance reading defaults through [context]'s resources. */
        @JvmStatic fun init(context: Context) { instance = FirebaseRemoteConfig(context.applicationContext) }

        @JvmStatic fun getInstance() = checkNotNull(instance) { "FirebaseRemoteConfig.init(context) not called" }
    }
}

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds = 43200L
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
