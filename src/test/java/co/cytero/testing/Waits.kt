package co.cytero.testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper until [condition] holds, failing after 15 s. Its clock moves 100 ms a turn,
 * for what the screens post with a delay and for the players, whose clock is the looper's.
 */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (runCatching(condition).getOrDefault(false)) return
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
        Thread.sleep(10)
    }
}
