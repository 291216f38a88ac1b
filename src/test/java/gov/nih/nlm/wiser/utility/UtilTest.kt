/*
 * Plain JUnit checks, with no Robolectric: Version parsing and ordering, reading the newest
 * versioned key present in a Gson object, element-by-element equality with elementsEqual, and
 * enumValueOfOrNull.
 */
package gov.nih.nlm.wiser.utility

import com.google.gson.JsonParser
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale
import gov.nih.nlm.wiser.utility.util.Version
import gov.nih.nlm.wiser.utility.util.VersionedSerializationKey
import gov.nih.nlm.wiser.utility.util.VersionedSerializationKeySet
import gov.nih.nlm.wiser.utility.util.elementsEqual
import gov.nih.nlm.wiser.utility.util.enumValueOfOrNull
import gov.nih.nlm.wiser.utility.util.get
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilTest {

    @Test
    fun versionsParseThreePartsAndOrderPartByPart() {
        assertEquals("1.10.0", Version("1.10.0").toString())
        // A two-part string is not rejected; it becomes 0.0.0.
        assertEquals("0.0.0", Version("1.2").toString())
        // Parts compare as numbers, so 10 beats 9 even though "1.10" sorts before "1.9" as text.
        assertTrue(Version("1.10.0") > Version("1.9.5"))
        assertTrue(Version("2.0.0") > Version(1, 99, 99))
        assertTrue(Version("1.2.3") < Version(1, 2, 4))
        assertEquals(0, Version("3.1.4").compareTo(Version(3, 1, 4)))
        // A part that is not a number throws NumberFormatException, unlike the short string above.
        assertTrue(runCatching { Version("1.x.0") }.exceptionOrNull() is NumberFormatException)
    }

    @Test
    fun theNewestVersionedKeyPresentIsRead() {
        val keys = VersionedSerializationKeySet(arrayListOf(
            VersionedSerializationKey("title", Version("2.1.0")),
            VersionedSerializationKey("name", Version("1.0.0"))))
        // The get extension returns null when none of the keys is present.
        fun read(json: String) = JsonParser.parseString(json).asJsonObject.get(keys)?.asString

        // When both keys are present, "title" (2.1.0) is read over "name" (1.0.0).
        assertEquals("new", read("""{"name": "old", "title": "new"}"""))
        assertEquals("old", read("""{"name": "old"}"""))
        assertNull(read("""{"other": "x"}"""))
    }

    @Test
    fun collectionsAreEqualElementByElementInOrder() {
        var compared = 0
        // The sizes differ, so the answer is false and the comparator is never called, which
        // leaves compared at 0.
        assertFalse(listOf(1, 2).elementsEqual(listOf(1, 2, 3)) { _, _ -> compared++; true })
        assertEquals(0, compared)
        // A list and a set compare by iteration order, using the given comparator.
        assertTrue(listOf("a", "B").elementsEqual(linkedSetOf("A", "b")) { x, y -> x.equals(y, ignoreCase = true) })
        assertFalse(listOf(1, 2).elementsEqual(listOf(2, 1)) { x, y -> x == y })
    }

    @Test
    fun anUnknownEnumNameGivesNull() {
        assertEquals(UfLocale.SPANISH, enumValueOfOrNull<UfLocale>("SPANISH"))
        assertNull(enumValueOfOrNull<UfLocale>("FRENCH"))
    }
}
