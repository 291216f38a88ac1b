package gov.nih.nlm.sis.mremm

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import gov.nih.nlm.wiser.utility.dataAccess.util.DatabaseHelper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Test helpers: the app's database, started activities and the text on a screen. */
object TestApp {

    /** Drops the database helper of an earlier test, whose app and files are gone. */
    fun resetDatabaseHelper() {
        // The singleton lives in a static field that outlives each test's app, so it is cleared by
        // reflection. Closing it first releases the old connection.
        val instance = DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as DatabaseHelper?)?.close()
        instance.set(null, null)
    }

    /** Opens the installed database file directly, beside the app's own connection. */
    fun openDatabase(flags: Int): SQLiteDatabase = SQLiteDatabase.openDatabase(
        RuntimeEnvironment.getApplication().getDatabasePath("mremm-mobile.db3").path, null, flags)

    /** Installs the bundled database as Splash does, and waits until it is in place. */
    fun installDatabase() {
        resetDatabaseHelper()
        DatabaseHelper.prepareForUse(RuntimeEnvironment.getApplication())
        val done = CountDownLatch(1)
        // VALID means no background work was started. Any other status waits up to 10 seconds for
        // the listener.
        if (DatabaseHelper.getInstance().initDatabase { done.countDown() } != DatabaseHelper.DbInitStatus.VALID) {
            check(done.await(10, TimeUnit.SECONDS)) { "database not installed" }
        }
    }

    /** Runs the main looper until [result] gives a value, which work on another thread brings. */
    fun <T> await(what: String, result: () -> T?): T {
        // 200 tries, 50 ms apart, give about 10 seconds before failing.
        repeat(200) {
            // Idling runs work posted to the main thread, including work handed back from another
            // thread.
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $what")
    }

    /** The next activity that [activity] started, waiting for one started on another thread. */
    fun nextStartedActivity(activity: Activity): Intent =
        await("activity started") { shadowOf(activity).nextStartedActivity }

    /** The text the user sees: titles, labels, icons by name and the text of web pages. */
    fun screenText(view: View): List<String> {
        // Hidden views and their children contribute nothing.
        if (!view.isShown) return emptyList()
        // Pages give their text without tags or title. Images give their drawable's resource name,
        // or nothing when they have none.
        return when (view) {
            is WebView -> listOfNotNull(shadowOf(view).lastLoadDataWithBaseURL?.data
                ?.replace(Regex("<title>.*?</title>|<[^>]+>"), " ")?.replace(Regex("\\s+"), " ")?.trim())
            is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            is ImageView -> listOfNotNull(shadowOf(view.drawable)?.createdFromResId?.takeIf { it != 0 }
                ?.let { "[" + view.resources.getResourceEntryName(it) + "]" })
            is ViewGroup -> (0 until view.childCount).flatMap { screenText(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    fun screenText(activity: Activity): List<String> = screenText(activity.window.decorView)

    /** Lets fragment transactions, layouts and animations run. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Taps the shown row or button with [text], as a user does. */
    fun tap(activity: Activity, text: String) {
        // Matches the whole text exactly, and only in shown views.
        var view: View = find(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" on screen")
        // Climbs to the nearest ancestor with a click listener, such as the row that holds the
        // label.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        settle()
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
