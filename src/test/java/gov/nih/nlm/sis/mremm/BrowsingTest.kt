/*
 * Each test starts Home on an installed database, drives it as a user would with TestApp.tap and
 * back presses, then checks the title, the text and icon names on screen, and the HTML last loaded
 * into the web view. Links are passed straight to the web view client's shouldOverrideUrlLoading,
 * and full-screen video goes through the chrome client's callbacks. Locale.setDefault changes
 * state for the whole process, so the locale captured when the test object was built is restored
 * after every test.
 */
package gov.nih.nlm.sis.mremm

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import gov.nih.nlm.wiser.referenceEngine.ReferenceEngine
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType
import gov.nih.nlm.wiser.referenceEngine.guiLayer.RefDocFragment
import gov.nih.nlm.wiser.referenceEngine.guiLayer.ReferenceEngineActivity
import gov.nih.nlm.wiser.referenceEngine.guiLayer.RefTopicFragment
import gov.nih.nlm.wiser.utility.guiLayer.util.BasicWebView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.Base64
import java.util.Locale

/** Browsing from Home: topic lists, documents, links, video, re-creation and locale. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class BrowsingTest {

    private lateinit var controller: ActivityController<Home>
    /**
     * Read from the controller each time, so after recreate() or a new controller it is the
     * current activity.
     */
    private val home get() = controller.get()
    private val defaultLocale = Locale.getDefault()

    @Before
    fun startHome() {
        TestApp.installDatabase()
        controller = Robolectric.buildActivity(Home::class.java).setup()
    }

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /**
     * RefTopicFragment while a topic list shows, RefDocFragment while a document does.
     */
    private val shownFragment get() = home.supportFragmentManager.findFragmentById(R.id.home_container)

    private val webView get() = home.findViewById<BasicWebView>(R.id.web_view)

    /**
     * Documents are loaded as HTML strings through loadDataWithBaseURL, so this is the page the
     * user sees; it needs a document to have been shown.
     */
    private val page get() = shadowOf(webView).lastLoadDataWithBaseURL.data

    /**
     * A main-frame GET with a gesture, as when the user taps a link.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** What the link does: true when the app handled it. */
    private fun followLink(url: String): Boolean {
        // True means the app took the link over instead of letting the web view load it.
        val handled = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(url))
        // Lets any fragment transaction that the link started finish before asserting.
        TestApp.settle()
        return handled
    }

    @Test
    fun rowsOpenTopicListsAndDocumentsAndBackReturnsOneLevelAtATime() {
        TestApp.tap(home, "Management Algorithms")
        assertEquals("Management Algorithms", home.title)
        // Icons show as [name] before their row's title; reading only reference_viewer leaves out
        // the screen's title.
        assertEquals(listOf("[folderclosedflat]", "Contamination", "[mremmradiationicon]", "External Exposure",
            "[reports]", "Combined Injury"), TestApp.screenText(home.findViewById<View>(R.id.reference_viewer)))

        TestApp.tap(home, "Contamination")
        TestApp.tap(home, "Internal Contamination")
        assertTrue(shownFragment is RefDocFragment)
        assertEquals("Internal Contamination", home.title)
        assertTrue(page.contains("<title>Internal Contamination</title>"))

        // Document, then Contamination, then Management Algorithms, then Home, whose title is the
        // app name.
        val titles = (1..3).map { home.onBackPressed(); TestApp.settle(); home.title.toString() }
        assertEquals(listOf("Contamination", "Management Algorithms", home.getString(R.string.app_name)), titles)
        assertTrue(TestApp.screenText(home).contains("Triage Tools"))
    }

    @Test
    fun aHomeRowWithADocumentOpensItWithItsImagesInlined() {
        TestApp.tap(home, "Radiation Units")
        assertEquals("Radiation Units", home.title)
        assertTrue(page.contains("The gray (Gy) measures absorbed dose"))

        home.onBackPressed()
        TestApp.settle()
        TestApp.tap(home, "Isotopes of Interest")
        TestApp.tap(home, "Iodine-131")
        // Group 1 holds the base64 bytes of the image inlined as a data URI.
        val encoded = Regex("<img src=\"data:image/png;base64,([^\"]+)\"").find(page)!!.groupValues[1]
        val stored = TestApp.openDatabase(SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("select image from reference_document_image where file_name = ?", arrayOf("thyroid.png"))
                .use { it.moveToFirst(); it.getBlob(0) }
        }
        // The MIME decoder accepts line breaks in the encoded text; the bytes must equal the blob
        // stored for thyroid.png.
        assertArrayEquals(stored, Base64.getMimeDecoder().decode(encoded))
        // The file name is gone, so the img src was replaced rather than left pointing at the
        // file.
        assertFalse(page.contains("thyroid.png"))
    }

    @Test
    fun referenceLinksOpenTopicsAndDocumentsInTheSameContainer() {
        TestApp.tap(home, "JumpSTART Triage")
        // A refEngine link with fileName opens that document in Home's container.
        assertTrue(followLink("refEngine://ref?topicType=mremm&fileName=starttriage.html"))
        assertEquals("START Triage", home.title)
        assertTrue(page.contains("Sort adult casualties"))

        // With topic instead of fileName it opens a topic list; the back press below shows the
        // link was pushed on the back stack.
        assertTrue(followLink("refEngine://ref?topicType=mremm&topic=Videos"))
        assertTrue(shownFragment is RefTopicFragment)
        assertEquals("Videos", home.title)
        assertTrue(TestApp.screenText(home).contains("Patient Decontamination"))

        home.onBackPressed()
        TestApp.settle()
        assertEquals("START Triage", home.title)
    }

    @Test
    fun aTopicOrDocumentShownWithNoActivityOpensInAReferenceScreenOfItsOwn() {
        val app = RuntimeEnvironment.getApplication()
        val mremm = ReferenceTopicType.find("mremm")!!
        // Checks that show() started a ReferenceEngineActivity, then builds it from that intent so
        // it shows what was serialized into it.
        fun open(show: () -> Unit): ReferenceEngineActivity {
            show()
            // Started from the application context, so the intent is read from the application's
            // shadow.
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(ReferenceEngineActivity::class.java.name, intent.component?.className)
            return Robolectric.buildActivity(ReferenceEngineActivity::class.java, intent).setup().get().also { TestApp.settle() }
        }

        // The null activity argument is what makes the engine start its own activity.
        val videos = open { ReferenceEngine().showReferenceTopic(app, ReferenceTopic.retrieve(mremm, "Videos")!!, null, R.id.home_container) }
        assertEquals("Videos", videos.title)
        assertTrue(TestApp.screenText(videos).contains("Patient Decontamination"))

        val units = open { ReferenceEngine().showReferenceDoc(app, ReferenceDocument.find("radiationunits.html", mremm)!!, null, R.id.home_container) }
        assertEquals("Radiation Units", units.title)
        assertTrue(TestApp.screenText(units).any { it.contains("The gray (Gy) measures absorbed dose") })
    }

    @Test
    fun webLinksGoToAnAppThatCanViewThemAndAreUnhandledWithoutOne() {
        TestApp.tap(home, "Emergency Contacts")
        val url = "https://www.cdc.gov/radiation-emergencies/"
        // No app resolves the VIEW intent yet, so the link is unhandled and nothing starts.
        assertFalse(followLink(url))
        assertNull(shadowOf(home).nextStartedActivity)

        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Registers an app for exactly this VIEW intent.
        shadowOf(home.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" }
        })
        assertTrue(followLink(url))
        // The started intent carries the link's URL.
        assertEquals(view.data, shadowOf(home).nextStartedActivity.data)
    }

    @Test
    fun theLoadingOverlayShowsWhileAPageLoadsAndFadesWhenItHasFinished() {
        TestApp.tap(home, "SALT Triage")
        val overlay = home.findViewById<View>(R.id.web_view_overlay)
        val client = shadowOf(webView).webViewClient

        client.onPageStarted(webView, "file:///android_asset/", null)
        // Fully opaque while the page loads.
        assertEquals(1f, overlay.alpha)
        client.onPageFinished(webView, "file:///android_asset/")
        // Runs the fade to its end.
        TestApp.settle()
        assertEquals(0f, overlay.alpha)
    }

    @Test
    fun aFullScreenVideoCoversTheActivityAndThePageComesBackWhenItEnds() {
        TestApp.tap(home, "Videos")
        TestApp.tap(home, "Patient Decontamination")
        assertTrue(page.contains("<video"))
        val chromeClient = shadowOf(webView).webChromeClient
        val container = home.findViewById<View>(R.id.home_container)
        val video = View(home)
        var ended = false

        // The callback records that the client reported the end of full screen.
        chromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback { ended = true })
        assertTrue(video.isShown)
        // The view sits over the decor view while the container is GONE.
        assertFalse(container.isShown)

        chromeClient.onHideCustomView()
        assertFalse(video.isAttachedToWindow)
        // The view is removed from the decor view, the container shows again and the callback was
        // called.
        assertTrue(container.isShown && ended)
    }

    @Test
    fun theTopicListOrDocumentOnScreenStaysWhenTheActivityIsRecreated() {
        TestApp.tap(home, "Isotopes of Interest")
        // Home skips adding HomeFragment on re-creation, so the topic list on screen comes back
        // from the fragment manager's saved state.
        controller.recreate()
        TestApp.settle()
        assertEquals("Isotopes of Interest", home.title)
        assertTrue(TestApp.screenText(home).containsAll(listOf("Cesium-137", "Iodine-131")))

        TestApp.tap(home, "Cesium-137")
        // The document fragment restores too and loads its page again.
        controller.recreate()
        TestApp.settle()
        assertEquals("Cesium-137", home.title)
        assertTrue(page.contains("half-life of about 30 years"))
    }

    @Test
    fun inALanguageTheDatabaseLacksTheScreensShowTheBaseRows() {
        Locale.setDefault(Locale("es"))
        // Home is rebuilt because the one from startHome was set up under the old locale.
        controller = Robolectric.buildActivity(Home::class.java).setup()
        assertTrue(TestApp.screenText(home).containsAll(listOf("Management Algorithms", "Disclaimer")))

        TestApp.tap(home, "Management Algorithms")
        TestApp.tap(home, "External Exposure")
        // The page is marked Spanish while its text is the base English row.
        assertTrue(page.contains("lang=\"es\"") && page.contains("is no danger to staff"))
    }
}
