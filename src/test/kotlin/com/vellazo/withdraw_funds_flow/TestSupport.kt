package com.vellazo.withdraw_funds_flow

import android.app.KeyguardManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.vellazo.LucraUser
import com.vellazo.stubs.InMemoryBackend
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/** Collects what is logged, analytics events and the host's callbacks among it. */
class LogRecorder : Timber.Tree() {
    val messages = CopyOnWriteArrayList<String>()
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        messages += message
    }
}

fun setDeviceSecure(secure: Boolean) {
    val keyguard = ApplicationProvider.getApplicationContext<android.content.Context>()
        .getSystemService(KeyguardManager::class.java)
    shadowOf(keyguard).setIsDeviceSecure(secure)
}

/** Runs the main looper until the condition holds; fails after five seconds. */
fun awaitMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        Thread.sleep(10)
    }
}

/** The stand-in backend's user with other private details. */
fun InMemoryBackend.changeUser(change: (LucraUser) -> LucraUser) {
    user.value = change(user.value!!)
}
