/*
 * Reads typed values from the cursor's current row by column name, looking up the column index on
 * every call. The nullable variants turn a SQL NULL into null, and one variant decompresses a blob
 * into text.
 */
package gov.nih.nlm.wiser.utility.util

import android.database.Cursor
import gov.nih.nlm.wiser.utility.dataAccess.util.ZipUtil

fun Cursor.getInt(columnName: String): Int {
    val columnIndex = getColumnIndex(columnName)
    return this.getInt(columnIndex)
}

fun Cursor.getNullableInt(columnName: String): Int? {
    val columnIndex = getColumnIndex(columnName)
    // Zero and negative values also become null, so a stored 0 reads as null.
    return if (!isNull(columnIndex) && getInt(columnIndex) > 0) getInt(columnIndex) else null
}

fun Cursor.getDouble(columnName: String): Double {
    val columnIndex = getColumnIndex(columnName)
    return this.getDouble(columnIndex)
}

fun Cursor.getNullableDouble(columnName: String): Double? {
    val columnIndex = getColumnIndex(columnName)
    return if (!isNull(columnIndex)) getDouble(columnIndex) else null
}

fun Cursor.getString(columnName: String): String {
    val columnIndex = getColumnIndex(columnName)
    return this.getString(columnIndex)
}

fun Cursor.getNullableString(columnName: String): String? {
    val columnIndex = getColumnIndex(columnName)
    return if (!isNull(columnIndex)) getString(columnIndex) else null
}

fun Cursor.getBoolean(columnName: String): Boolean {
    val columnIndex = getColumnIndex(columnName)
    // Any positive stored integer reads as true, and 0 or a negative number reads as false.
    return this.getInt(columnIndex) > 0
}

fun Cursor.getUnzippedString(columnName: String): String {
    val columnIndex = getColumnIndex(columnName)
    return ZipUtil.decompressString(getBlob(columnIndex));
}
