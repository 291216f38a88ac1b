package gov.nih.nlm.wiser.utility.guiLayer.menu

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

/**
 * An object that fills an options menu and handles its items.
 */
interface MenuConfigurable {

    /**
     * Both arguments are nullable, so implementations must cope with null.
     */
    fun onCreateOptionsMenu(menu: Menu?, menuInflater: MenuInflater?)

    /** Returns true when the item was handled. */
    fun onOptionsItemSelected(context: Context?, menuItem: MenuItem?): Boolean
}
