/*
 * Checks Home's first screen on an installed database: each section header, then each row's icon
 * name and title, in view order as TestApp.screenText reads them.
 */
package gov.nih.nlm.sis.mremm

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tall screen lets the list lay out its rows down to the last one this test reads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class HomeTest {

    @Before
    fun installDatabase() = TestApp.installDatabase()

    private fun startHome() = Robolectric.buildActivity(Home::class.java).setup().get()

    @Test
    fun showsTheFourSectionsWithTheirRowsIconsAndTitles() {
        val home = startHome()

        // The list ends with the screen's title.
        assertEquals(listOf(
            "Diagnosis and Treatment",
            "[mremmflowcharticon]", "Management Algorithms",
            "[mremmcalculatoricon]", "Dose Estimator",
            "[mremmcalculatoricon]", "Scarce Resources Triage",
            "[mremmisotopeicon]", "Isotopes of Interest",
            "[mremmradiationcountermeasuresicon]", "Radiation Countermeasures",
            "[mremmvideoicon]", "Videos",
            "Triage Tools",
            "[mremmtriageicon]", "START Triage",
            "[mremmtriageicon]", "JumpSTART Triage",
            "[mremmtriageicon]", "SALT Triage",
            "References",
            "[mremmradiationicon]", "Radiation Units",
            "[mremmcontactsicon]", "Emergency Contacts",
            "About",
            "[mremmabouticon]", "About This App",
            "[mremmdisclaimericon]", "Disclaimer",
            "Radiation Emergency Reference"), TestApp.screenText(home))
    }
}
