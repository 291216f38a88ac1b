/*
 * Starts the Disclaimer on an installed database and checks that its web view shows the disclaimer
 * document under the matching title. Tapping accept must start Home and finish the Disclaimer, so
 * it is not left on the back stack.
 */
package gov.nih.nlm.sis.mremm

import android.widget.Button
import gov.nih.nlm.sis.mremm.guiLayer.disclaimer.Disclaimer
import gov.nih.nlm.wiser.utility.guiLayer.util.BasicWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DisclaimerTest {

    @Test
    fun showsTheDisclaimerDocumentAndAcceptOpensHome() {
        TestApp.installDatabase()
        val disclaimer = Robolectric.buildActivity(Disclaimer::class.java).setup().get()

        val page = shadowOf(disclaimer.findViewById<BasicWebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        // The page is the message, so a failure prints what was loaded.
        assertTrue(page, page.contains("<title>Disclaimer</title>") && page.contains("judgement of trained clinicians"))
        assertEquals("Disclaimer", disclaimer.title)

        disclaimer.findViewById<Button>(R.id.disclaimer_accept_btn).performClick()
        assertEquals(Home::class.java.name, shadowOf(disclaimer).nextStartedActivity.component?.className)
        assertTrue(disclaimer.isFinishing)
    }
}
