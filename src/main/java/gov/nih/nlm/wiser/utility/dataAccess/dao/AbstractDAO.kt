package gov.nih.nlm.wiser.utility.dataAccess.dao

import android.database.Cursor
import gov.nih.nlm.wiser.utility.dataAccess.util.DatabaseHelper

/**
 * The base of the Data Access Objects: runs their queries on the app's database and turns the
 * rows into objects with [cursorToObject].
 */
abstract class AbstractDAO<T> {

    abstract val tableName: String

    abstract val pkName: String

    abstract val columnNames: Array<String>

    /** Makes an object of the cursor's current row. */
    abstract fun cursorToObject(cursor: Cursor): T

    /** Runs the query and hands its cursor to [read], closing it afterwards. */
    private fun <R> query(queryBuilder: UtilityQueryBuilder, read: (Cursor) -> R): R =
        queryBuilder.query(DatabaseHelper.getInstance().GetConnection()).use(read)

    /** The first row of the query, or null when there is none. */
    fun retrieve(queryBuilder: UtilityQueryBuilder): T? =
        query(queryBuilder) { cursor -> if (cursor.moveToFirst()) cursorToObject(cursor) else null }

    /** All rows of the query. */
    fun find(queryBuilder: UtilityQueryBuilder): List<T> = query(queryBuilder) { cursor ->
        val objects = ArrayList<T>(cursor.count)
        // A fresh cursor sits before the first row, so moveToNext visits every row. An empty
        // result gives an empty list.
        while (cursor.moveToNext()) {
            objects.add(cursorToObject(cursor))
        }
        objects
    }

    /** [transform] of the first row of the query, or null when there is none. */
    fun retrieveCustom(queryBuilder: UtilityQueryBuilder, transform: (Cursor) -> Any?): Any? =
        query(queryBuilder) { cursor -> if (cursor.moveToFirst()) transform(cursor) else null }
}
