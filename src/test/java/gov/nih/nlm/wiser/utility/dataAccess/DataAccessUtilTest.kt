/*
 * Checks, under Robolectric, the data-access helpers: UtilityQueryBuilder clauses run against the
 * installed reference_topic table, search string preparation, ZipUtil inflation, the nullable
 * Cursor readers, dbUtil and FormatUtil stream, date and pixel helpers, and which setup dialog
 * DbHelperDialog shows for each DbInitStatus.
 */
package gov.nih.nlm.wiser.utility.dataAccess

import android.app.Dialog
import android.database.Cursor
import android.database.MatrixCursor
import gov.nih.nlm.sis.mremm.TestApp
import gov.nih.nlm.wiser.referenceEngine.guiLayer.ReferenceEngineActivity
import gov.nih.nlm.wiser.utility.dataAccess.dao.UtilityQueryBuilder
import gov.nih.nlm.wiser.utility.dataAccess.util.DatabaseHelper
import gov.nih.nlm.wiser.utility.dataAccess.util.DbHelperDialog
import gov.nih.nlm.wiser.utility.dataAccess.util.FormatUtil
import gov.nih.nlm.wiser.utility.dataAccess.util.SearchStringUtil
import gov.nih.nlm.wiser.utility.dataAccess.util.ZipUtil
import gov.nih.nlm.wiser.utility.dbUtil
import gov.nih.nlm.wiser.utility.util.getBoolean
import gov.nih.nlm.wiser.utility.util.getNullableDouble
import gov.nih.nlm.wiser.utility.util.getNullableInt
import gov.nih.nlm.wiser.utility.util.getNullableString
import gov.nih.nlm.wiser.utility.util.getUnzippedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.Deflater

@RunWith(RobolectricTestRunner::class)
class DataAccessUtilTest {

    /**
     * Installs the database, applies the caller's clauses to a query on reference_topic's title
     * column, and returns the titles in cursor order.
     */
    private fun titles(build: UtilityQueryBuilder.() -> Unit): List<String?> {
        TestApp.installDatabase()
        val query = UtilityQueryBuilder("reference_topic", arrayOf("title")).apply(build)
        // Reads rows until moveToNext fails; use closes the cursor afterwards.
        return query.query(DatabaseHelper.getInstance().GetConnection()).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }
    }

    @Test
    fun queryClausesBindTheirArgumentsInPlaceholderOrder() {
        assertEquals(listOf("Radiation Units", "Videos"), titles {
            // A null value matches rows whose parent is null, that is, root topics.
            addParameter("parent_reference_topic_id", null)
            addParameter("reference_topic_type_id", 1)
            // Several values for one column match any of them.
            addParameter("display_order", 6.0, 4.5)
            // Keeps titles ending in "s"; sorted descending, "Radiation Units" (6.0) comes before
            // "Videos" (4.5).
            addLikeParameter("title", "%s")
            setSortOrder("display_order desc")
        })
        assertEquals(listOf("External Exposure"), titles {
            addParameter("display_order", 2.0)
            // A null passed to the not-equal clause keeps only rows that do have a parent.
            addNotEqualParameter("title", "Dose Estimator")
            addNotEqualParameter("parent_reference_topic_id", null)
            setSortOrder("reference_topic_id")
            // The limit is given as a string.
            setLimit("1")
        })
        assertEquals(listOf("Contamination", "External Exposure"), titles {
            // A raw selection binds its arguments in placeholder order: parent 1, then display
            // order below 3.
            setSelection("parent_reference_topic_id = ? and display_order < ?")
            setSelectionArgs(arrayOf("1", "3"))
            setSortOrder("display_order")
        })
    }

    @Test
    fun searchStringsKeepLettersDigitsAndWildcards() {
        // Lowercases, keeps ś and the digits, drops the hyphen and space, and turns * into %.
        assertEquals("ceśium137%", SearchStringUtil.prepare("Ceśium-137 *"))
        assertEquals("", SearchStringUtil.prepare(null))
        assertEquals("iod%", SearchStringUtil.prepareWithEndingWildcard("Iod"))
        // An input already ending in * gets one %, not two.
        assertEquals("iod%", SearchStringUtil.prepareWithEndingWildcard("iod*"))
        // An empty input becomes the lone wildcard.
        assertEquals("%", SearchStringUtil.prepareWithEndingWildcard(""))
        // Wildcards are added at both ends, and a leading * is not doubled.
        assertEquals("%ben%", SearchStringUtil.prepareWithWrappedWildcard("*ben"))
        assertEquals("%ben%", SearchStringUtil.prepareWithWrappedWildcard("ben"))
    }

    @Test
    fun zippedTextIsInflatedAndBadDataGivesNull() {
        val text = "Décontamination ".repeat(200)
        // Builds zlib data with Deflater; copyOf trims the buffer to the byte count that deflate
        // returned.
        val deflater = Deflater().apply { setInput(text.toByteArray()); finish() }
        val buffer = ByteArray(4096)
        val zipped = buffer.copyOf(deflater.deflate(buffer))

        assertEquals(text, ZipUtil.decompressString(zipped))
        assertNull(ZipUtil.decompressString(null))
        // Bytes that are not a valid stream give null instead of throwing.
        assertNull(ZipUtil.decompressString(byteArrayOf(1, 2, 3, 4)))
        // The same data stored in a blob column is inflated by getUnzippedString.
        MatrixCursor(arrayOf("body")).use { cursor ->
            cursor.addRow(arrayOf<Any>(zipped))
            cursor.moveToFirst()
            assertEquals(text, cursor.getUnzippedString("body"))
        }
    }

    @Test
    fun cursorReadsTreatNullsZeroIdsAndFlagsAsTheirCommentsSay() {
        // The rows mix null, zero, negative and positive values in each column.
        val cursor: Cursor = MatrixCursor(arrayOf("id", "flag", "text", "number")).apply {
            addRow(arrayOf<Any?>(null, 0, null, null))
            addRow(arrayOf<Any?>(0, 2, "x", 1.5))
            addRow(arrayOf<Any?>(-3, -1, "", 0.0))
            addRow(arrayOf<Any?>(7, 1, "y", -2.5))
        }
        val rows = cursor.use { generateSequence { if (it.moveToNext()) it else null }.map {
            listOf(it.getNullableInt("id"), it.getBoolean("flag"), it.getNullableString("text"), it.getNullableDouble("number"))
        }.toList() }
        // An id that is null, 0 or -3 reads as null, and only 7 survives; flags 2 and 1 read true
        // while 0 and -1 read false; an empty string and 0.0 are kept as they are.
        assertEquals(listOf(
            listOf(null, false, null, null),
            listOf(null, true, "x", 1.5),
            listOf(null, false, "", 0.0),
            listOf(7, true, "y", -2.5)), rows)
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun streamsDatesAndPixels() {
        // Line breaks are dropped, so "a\nb\n" becomes "ab".
        assertEquals("ab", dbUtil.inputStreamToString(ByteArrayInputStream("a\nb\n".toByteArray())))
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        assertEquals(format.parse("2024-03-01 09:00:00"), dbUtil.parseDatabaseDateTime("2024-03-01 09:00:00"))
        // Text that does not fit the database pattern gives null.
        assertNull(dbUtil.parseDatabaseDateTime("March 1st"))
        assertEquals(format.parse("2021-09-09 09:00:00"), FormatUtil.formatDate("2021-09-09 09:00:00"))
        // A partial timestamp or a null gives null.
        assertNull(FormatUtil.formatDate("2021-09"))
        assertNull(FormatUtil.formatDate(null))
        // At hdpi (density 1.5), 3dp is 4.5 pixels, which comes out as 4.
        assertEquals(4, dbUtil.dpToPixel(RuntimeEnvironment.getApplication(), 3))
    }

    @Test
    fun setupDialogsShowForExtractionOnly() {
        val activity = Robolectric.buildActivity(ReferenceEngineActivity::class.java).setup().get()
        val dialogs = DbHelperDialog(activity)
        // Reads the text of the latest dialog only while it is showing; otherwise gives an empty
        // list.
        fun shownText(): List<String> = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
            ?.let { TestApp.screenText(it.window!!.decorView) } ?: emptyList()

        // A valid database shows no dialog.
        dialogs.showDialog(DatabaseHelper.DbInitStatus.VALID)
        assertEquals(emptyList<String>(), shownText())
        dialogs.showDialog(DatabaseHelper.DbInitStatus.FIRST_INIT)
        assertTrue(shownText().containsAll(listOf("Please Wait", "Installing the reference data…")))
        // Dismissing hides the dialog that was shown.
        dialogs.dismiss()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // An overwrite shows the update message instead of the install message.
        dialogs.showDialog(DatabaseHelper.DbInitStatus.OVERWRITE)
        assertTrue(shownText().contains("Updating the reference data…"))
    }
}
