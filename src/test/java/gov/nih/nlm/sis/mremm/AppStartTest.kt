/*
 * Follows a new user's first start from the launcher activity the manifest declares, through
 * Splash and the Disclaimer, to Home, building each screen from the intent the previous one
 * started. Each screen's text is printed as it shows, and the test asserts which activity comes
 * next and that Home shows its sections.
 */
package gov.nih.nlm.sis.mremm

import android.content.Intent
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import gov.nih.nlm.sis.mremm.guiLayer.disclaimer.Disclaimer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's start, as its host does it: the launcher activity of the manifest, then each screen
 * that a new user reaches, printed as it shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class AppStartTest {

    @Test
    fun firstStartGoesFromSplashThroughTheDisclaimerToHome() {
        // No database is installed first, so Splash has to set it up itself.
        TestApp.resetDatabaseHelper()
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails the test unless exactly one launcher activity resolves for this package.
        val component = context.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        assertEquals(Splash::class.java.name, component.name)

        // Built from the resolved name, so the test starts whatever the manifest launches.
        val splash = Robolectric.buildActivity(Class.forName(component.name) as Class<Splash>, launcher).setup().get()
        show("Splash", TestApp.screenText(splash))

        // Waits, because Splash may start the Disclaimer only after work on another thread.
        val disclaimerIntent = TestApp.nextStartedActivity(splash)
        assertEquals(Disclaimer::class.java.name, disclaimerIntent.component?.className)
        val disclaimer = Robolectric.buildActivity(Disclaimer::class.java, disclaimerIntent).setup().get()
        show("Disclaimer", TestApp.screenText(disclaimer))

        disclaimer.findViewById<Button>(R.id.disclaimer_accept_btn).performClick()
        // Accepting starts Home, which is built from that intent.
        val home = Robolectric.buildActivity(Home::class.java, TestApp.nextStartedActivity(disclaimer)).setup().get()
        val homeText = TestApp.screenText(home)
        show("Home", homeText)
        assertTrue(homeText.containsAll(listOf("Diagnosis and Treatment", "Management Algorithms", "Disclaimer")))
    }

    private fun show(screen: String, text: List<String>) {
        println("== $screen ==")
        text.forEach { println("  $it") }
    }
}
