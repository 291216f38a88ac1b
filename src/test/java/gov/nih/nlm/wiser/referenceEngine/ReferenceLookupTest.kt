/*
 * Checks, under Robolectric, the reference lookups against the installed database: documents and
 * topics found by file name, title, oid or type, the Spanish-over-base fallback, children in
 * display order, serialization to lookup keys, root-topic ordering, the topic list screen and
 * refEngine link reading. Every test begins from installDatabase and the "mremm" type it resolves.
 * addSpanishRows writes extra rows and changes the process-wide default locale, which
 * restoreLocale puts back after each test. The screen test compares the rows a RefTopicFragment
 * shows with the list that findRootTopicsByType returns.
 */
package gov.nih.nlm.wiser.referenceEngine

import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import gov.nih.nlm.sis.mremm.Home
import com.google.gson.JsonParser
import gov.nih.nlm.sis.remm.R
import gov.nih.nlm.wiser.referenceEngine.guiLayer.RefTopicFragment
import gov.nih.nlm.sis.mremm.TestApp
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType
import gov.nih.nlm.wiser.referenceEngine.util.ReferenceEngineLinkInterpreter
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** The lookups that the screens rest on: the DAO queries, their locale fallback and link reading. */
@RunWith(RobolectricTestRunner::class)
class ReferenceLookupTest {

    /**
     * Captured when the test instance is built, before any test switches the locale, so
     * restoreLocale can put back the value the run started with.
     */
    private val defaultLocale = Locale.getDefault()
    private lateinit var mremm: ReferenceTopicType

    @Before
    fun installDatabase() {
        // Runs before every test, so each one looks up against the database as TestApp installs
        // it, and the !! below stops setup at once if the "mremm" type is absent.
        TestApp.installDatabase()
        mremm = ReferenceTopicType.find("mremm")!!
    }

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /** Adds Spanish rows: one root topic, and a copy of iodine131.html without its image. */
    private fun addSpanishRows() {
        // Opened read-write because the rows are inserted into the installed data; use closes the
        // connection before the lookups run.
        TestApp.openDatabase(SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.execSQL("insert into reference_document values (100, 2, 'iodine131.html', 'Yodo-131', 1, 'D16', ?)",
                arrayOf("<h1>Yodo-131</h1><img src=\"thyroid.png\">"))
            // This is the only Spanish topic added, so the Spanish root list below has exactly one
            // entry, while T11 has no Spanish row and still resolves to its base title.
            db.execSQL("insert into reference_topic values (100, 2, 'Unidades', 1, 100, null, 1, 'T10', 0, null, null)")
        }
        // Set after the inserts; from here on, lookups prefer Spanish rows wherever they exist.
        Locale.setDefault(Locale("es"))
    }

    @Test
    fun lookupsPreferTheDeviceLanguageAndFallBackToBaseRowByRow() {
        addSpanishRows()

        // The Spanish row shares the file name of the base document, so find returns the Spanish
        // copy for the same key.
        val iodine = ReferenceDocument.find("iodine131.html", mremm)!!
        assertEquals(UfLocale.SPANISH to "Yodo-131", iodine.locale to iodine.title)
        // The Spanish document has no image rows of its own, yet thyroid.png is still listed, so
        // images fall back to the base language apart from the document row.
        assertEquals(listOf("thyroid.png"), iodine.images.map { it.fileName })
        // starttriage.html has no Spanish row, so the base row comes back and carries the base
        // locale.
        assertEquals(UfLocale.base, ReferenceDocument.find("starttriage.html", mremm)!!.locale)
        assertEquals("Unidades", ReferenceTopic.retrieveByOid("T10")!!.topicTitle)
        assertEquals("Emergency Contacts", ReferenceTopic.retrieveByOid("T11")!!.topicTitle)
        // The root topics of one language are never mixed with the base ones.
        assertEquals(listOf("Unidades"), ReferenceTopic.findRootTopicsByType(mremm).map { it.displayTitle })
    }

    @Test
    fun topicsComeWithTheirDocumentsAndChildrenInDisplayOrder() {
        // A folder topic: it has no document of its own, only children.
        val algorithms = ReferenceTopic.retrieve(mremm, "Management Algorithms")!!
        assertNull(algorithms.refDoc)
        assertEquals(listOf("Contamination", "External Exposure", "Combined Injury"), algorithms.children.map { it.displayTitle })
        // Index 1 is "External Exposure" in the display order checked just above.
        assertEquals("mremmRadiationIcon", algorithms.children[1].iconResourceName)

        // Looks the topic up by the document it points at.
        val about = ReferenceTopic.retrieve(ReferenceDocument.find("aboutmremm.html", mremm)!!)!!
        // displayTitle is still filled when topicTitle is null.
        assertEquals(null to "About This App", about.topicTitle to about.displayTitle)
        assertEquals(ReferenceDocument.find("disclaimer.html", mremm)!!.content.substringBefore("</h1>"), "<h1>Disclaimer")
    }

    @Test
    fun topicsAndDocumentsAreSavedAsTheirLookupKeysAndRestoredFromThem() {
        val units = ReferenceDocument.find("radiationunits.html", mremm)!!
        val algorithms = ReferenceTopic.retrieve(mremm, "Management Algorithms")!!
        val about = ReferenceTopic.retrieve(ReferenceDocument.find("aboutmremm.html", mremm)!!)!!
        // Reads content, images, children and display title first, so the key sets below are
        // checked on objects that have already loaded them.
        units.content.length + units.images.size + algorithms.children.size + about.displayTitle!!.length
        // Returns the top-level key names of a JSON object.
        fun keys(json: String) = JsonParser.parseString(json).asJsonObject.keySet()

        // A document is saved only as its file name and type.
        assertEquals(setOf("fileName", "topicType"), keys(units.serialize()))
        assertEquals(setOf("topicTitle", "topicType"), keys(algorithms.serialize()))
        // A topic with no title (as "About This App" showed above) is saved through its document
        // instead.
        assertEquals(setOf("topicType", "refDoc"), keys(about.serialize()))
        assertEquals(units, ReferenceDocument.deserialize(units.serialize()))
        // Both kinds of topic, titled and untitled, come back equal to the originals.
        assertEquals(listOf(algorithms, about), listOf(algorithms, about).map { ReferenceTopic.deserialize(it.serialize()) })
    }

    @Test
    fun rootTopicsComeInDisplayOrderOrNewestFirstAndByOid() {
        // All thirteen root topics of "mremm" as installed, in display order.
        val titles = listOf("Management Algorithms", "Dose Estimator", "Scarce Resources Triage", "Isotopes of Interest",
            "Radiation Countermeasures", "Videos", "START Triage", "JumpSTART Triage", "SALT Triage", "Radiation Units",
            "Emergency Contacts", "About This App", "Disclaimer")
        assertEquals(titles, ReferenceTopic.findRootTopicsByType(mremm).map { it.displayTitle })
        // Newest first; only the first four are checked.
        assertEquals(listOf("Emergency Contacts", "Videos", "Dose Estimator", "Management Algorithms"),
            ReferenceTopic.findRootTopicsOrderByDate(mremm).take(4).map { it.displayTitle })
        assertEquals("disclaimer.html", ReferenceDocument.findByOid("D07")!!.fileName)
        // An unknown oid gives null rather than an error, for documents and for topics alike.
        assertNull(ReferenceDocument.findByOid("D99"))
        assertNull(ReferenceTopic.retrieveByOid("T99"))
    }

    /**
     * Gives a screen 1600dp tall, so the list can lay out every root row for screenText to read.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    fun aTopicListGivenOnlyATypeShowsTheRootTopicsOfThatType() {
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        // Only a type and a mediator are set, with no parent topic.
        val list = RefTopicFragment().apply { topicType = mremm; referenceMediator = ReferenceEngine() }
        home.supportFragmentManager.beginTransaction().replace(R.id.home_container, list).commit()
        // Lets the fragment commit and the list layout finish before the screen is read.
        TestApp.settle()

        assertEquals(home.getString(R.string.title_activity_reference_viewer), home.title)
        // The rows alternate between an icon placeholder and a title, so odd indices are titles
        // and even indices are icons.
        val rows = TestApp.screenText(home.findViewById<View>(R.id.reference_viewer))
        assertEquals(ReferenceTopic.findRootTopicsByType(mremm).map { it.displayTitle }, rows.filterIndexed { i, _ -> i % 2 == 1 })
        // The first two icons belong to "Management Algorithms" and "Dose Estimator".
        assertEquals(listOf("[folderclosedflat]", "[reports]"), rows.take(4).filterIndexed { i, _ -> i % 2 == 0 })
    }

    @Test
    fun linksNameATopicOrADocumentOfAKnownType() {
        fun topic(url: String) = ReferenceEngineLinkInterpreter.getTopic(Uri.parse(url))?.topicTitle
        fun document(url: String) = ReferenceEngineLinkInterpreter.getDocument(Uri.parse(url))?.title

        // A topic link needs both topicType and topic.
        assertEquals("Videos", topic("refEngine://ref?topicType=mremm&topic=Videos"))
        // The "#top" fragment does not stop the fileName from matching.
        assertEquals("START Triage", document("refEngine://ref?topicType=mremm&fileName=starttriage.html#top"))
        // No type, an unknown type, a file link asked for a topic, or an unknown file all give
        // null.
        assertNull(topic("refEngine://ref?topic=Videos"))
        assertNull(topic("refEngine://ref?topicType=other&topic=Videos"))
        assertNull(topic("refEngine://ref?topicType=mremm&fileName=starttriage.html"))
        assertNull(document("refEngine://ref?topicType=mremm&fileName=missing.html"))
    }
}
