package gov.nih.nlm.sis.mremm

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import gov.nih.nlm.sis.mremm.guiLayer.disclaimer.Disclaimer
import gov.nih.nlm.wiser.utility.dataAccess.util.DatabaseHelper
import gov.nih.nlm.wiser.utility.dataAccess.util.DbInitListener

import kotlin.system.exitProcess

/**
 * An [AppCompatActivity] subclass that initializes and prepares this app.
 */
class Splash : AppCompatActivity(), DbInitListener {

    /**
     *  Initializes the database and displays the disclaimer if the database is in a valid state.
     *  If the database initialization fails, an error dialog is shown and the app exits.
     *
     * @param savedInstanceState Data about the last instance of this object.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            DatabaseHelper.prepareForUse(this)
            // Must follow prepareForUse, which sets up the instance used here.
            val initStatus = DatabaseHelper.getInstance().initDatabase(this)

            // Only VALID goes on to the disclaimer right away; first-init and overwrite just log
            // here, and initComplete continues once the asynchronous setup reports back.
            when (initStatus) {
                // If the database is in a valid state
                DatabaseHelper.DbInitStatus.VALID -> showDisclaimer()

                // If the database is being initialized for the first time
                DatabaseHelper.DbInitStatus.FIRST_INIT -> Log.d(getString(R.string.Init_Title),
                    getString(R.string.First_Init_Text))

                // If the database needs to be overwritten
                DatabaseHelper.DbInitStatus.OVERWRITE -> Log.d(getString(R.string.Init_Title),
                    getString(R.string.Overwrite_Db_Text))

                else -> {}
            }
        } catch (e: Exception) {
            // Any exception during setup, including from prepareForUse, ends in the exit dialog
            // rather than a crash.
            Log.e(this::class.java.name, "Error initializing the database.", e)
            showInitError()
        }
    }


    /**
     * Shows the disclaimer on successful database initialization; otherwise shows the same error
     * dialog as a failed setup in [onCreate], then exits.
     */
    override fun initComplete(initSuccessful: Boolean) {
        Log.d(localClassName, "Database initialization finished, successful: $initSuccessful")

        if (initSuccessful) {
            showDisclaimer()
        } else {
            runOnUiThread { showInitError() }
        }
    }

    /** Shows an alert dialog when db init fails, then exits. */
    private fun showInitError() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.UnknownInit_Error_Title))
                .setMessage(getString(R.string.UnknownInit_Error_Msg))
                .setPositiveButton(getString(android.R.string.ok)) { _, _ ->
                    exitProcess(0)
                }
                .create()
                .show()
    }


    /** Shows a [Disclaimer] view. */
    private fun showDisclaimer() {
        // Used by both the synchronous VALID path and the init callback.
        startActivity(Intent(this, Disclaimer::class.java))

        // Prevents the user from navigating back to the splash screen.
        finish()
    }
}
