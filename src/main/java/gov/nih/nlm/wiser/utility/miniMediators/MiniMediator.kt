/*
 * Declares one navigation hook that takes a context and an optional error message.
 */
package gov.nih.nlm.wiser.utility.miniMediators

import android.content.Context

interface MiniMediator {

    fun goHome(context: Context, errorMessage: String? = null)

}
