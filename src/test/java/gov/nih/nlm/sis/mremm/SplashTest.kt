/*
 * Starts Splash with the database in different states: installed and valid, installed with another
 * version, blocked by a folder at its path, and with an asset that cannot be read. Each test first
 * drops the database helper left by an earlier test, so Splash meets the database as a new process
 * would. The valid case starts the Disclaimer during setup; the version and asset cases run the
 * main looper until the background work reports, and the blocked path shows its error dialog
 * during setup.
 */
package gov.nih.nlm.sis.mremm

import android.app.Application
import android.content.res.AssetManager
import android.database.sqlite.SQLiteDatabase
import gov.nih.nlm.sis.mremm.guiLayer.disclaimer.Disclaimer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    /**
     * The path Splash installs to; a test makes a folder here to block it.
     */
    private val databaseFile = RuntimeEnvironment.getApplication().getDatabasePath("mremm-mobile.db3")

    @Before
    fun newProcess() = TestApp.resetDatabaseHelper()

    private fun databaseVersion() = TestApp.openDatabase(SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery("select version from database_version", null).use { it.moveToFirst(); it.getString(0) }
    }

    @Test
    fun laterStartFindsTheDatabaseValidAndOpensTheDisclaimerAtOnce() {
        TestApp.installDatabase()
        // installDatabase leaves a live helper, so it is dropped again and Splash checks the file
        // itself.
        TestApp.resetDatabaseHelper()
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()

        // Read without waiting: with a valid database Splash starts the Disclaimer during setup.
        assertEquals(Disclaimer::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aDatabaseOfAnotherVersionIsOverwrittenByTheAsset() {
        TestApp.installDatabase()
        // Writes a version that no longer matches the bundled asset's.
        TestApp.openDatabase(SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("update database_version set version = ?", arrayOf("0"))
        }
        TestApp.resetDatabaseHelper()
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()

        assertEquals(Disclaimer::class.java.name, TestApp.nextStartedActivity(splash).component?.className)
        // The copy from the asset replaced the changed version.
        assertEquals("1", databaseVersion())
    }

    @Test
    fun aSetupErrorShowsTheErrorDialog() {
        // A folder where the database belongs can't be opened or replaced.
        assertTrue(databaseFile.mkdirs())
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()

        val dialogText = TestApp.screenText(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(dialogText.toString(), dialogText.contains(splash.getString(R.string.UnknownInit_Error_Title)))
        // No screen follows the error.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /** An app whose assets lack the database, so copying it fails on the background thread. */
    class AppWithoutDatabaseAsset : Application() {
        /**
         * An AssetManager made by reflection has no assets, so opening the database asset fails.
         */
        override fun getAssets(): AssetManager = AssetManager::class.java.getDeclaredConstructor().newInstance()
    }

    @Test
    @Config(application = AppWithoutDatabaseAsset::class)
    fun aCopyThatFailsInTheBackgroundShowsTheErrorDialog() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // Waits, because the dialog shows only after the copy on the background thread fails.
        val dialog = TestApp.await("error dialog") { ShadowDialog.getLatestDialog() }

        val dialogText = TestApp.screenText(dialog.window!!.decorView)
        assertTrue(dialogText.toString(), dialogText.contains(splash.getString(R.string.UnknownInit_Error_Title)))
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
