/*
 * Supplies the options menu for reference screens by inflating the default menu layout and routing
 * selections by item id. The home item goes to the mini mediator's goHome with the given context,
 * and the share item goes to shareMe. Both mediators are settable properties required by the
 * ReferenceMediated and MiniMediated interfaces.
 */
package gov.nih.nlm.wiser.referenceEngine.guiLayer

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import gov.nih.nlm.sis.remm.R
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediated
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediator
import gov.nih.nlm.wiser.utility.guiLayer.menu.MenuConfigurable
import gov.nih.nlm.wiser.utility.miniMediators.MiniMediated
import gov.nih.nlm.wiser.utility.miniMediators.MiniMediator

class ShareableMenu(refMediator: ReferenceMediator?, miniMediator: MiniMediator) :
    MenuConfigurable, ReferenceMediated, MiniMediated {
    override var referenceMediator = refMediator
    override var miniMediator: MiniMediator? = miniMediator

    override fun onCreateOptionsMenu(
        menu: Menu?,
        menuInflater: MenuInflater?
    ) {

        menuInflater?.inflate(R.menu.default_menu, menu)
    }

    override fun onOptionsItemSelected(
        context: Context?,
        menuItem: MenuItem?
    ): Boolean {
        // Only the home and share item ids set this to true. Any other id, or a null menuItem,
        // returns false so the caller can handle the item.
        var itemHandled = false

        if (menuItem?.itemId == R.id.homeMenuItem) {
            miniMediator?.goHome(
                context!!,
                "Home Button not implemented correctly"
            )
            itemHandled = true
        } else if (menuItem?.itemId == R.id.menu_item_share) {
            shareMe()
            itemHandled = true
        }

        return itemHandled
    }

    fun shareMe() {
            TODO("Implement a way to share")
    }
}
