/*
 * Reads reference topic types by joining reference_topic_type with its locale table, so each
 * ReferenceTopicType carries the name and title of one locale. Both lookups filter on locale_id
 * and retry once in UfLocale.base when the requested locale has no row.
 */
package gov.nih.nlm.wiser.referenceEngine.dao

import android.database.Cursor

import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType
import gov.nih.nlm.wiser.utility.dataAccess.dao.AbstractDAO
import gov.nih.nlm.wiser.utility.dataAccess.dao.UtilityQueryBuilder
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale
import gov.nih.nlm.wiser.utility.util.getInt
import gov.nih.nlm.wiser.utility.util.getString

class ReferenceTopicTypeDAO : AbstractDAO<ReferenceTopicType>() {

    companion object {
        private const val COL_ID = "reference_topic_type_id"
        private const val TABLE_TOPIC_TYPE = "reference_topic_type"
        private const val TABLE_TOPIC_TYPE_LOCALE = "reference_topic_type_locale"
        /**
         * This join string serves as tableName, so every query built from tableName runs over the
         * join rather than over a single table.
         */
        private const val TABLES = """
                $TABLE_TOPIC_TYPE 
                    inner join $TABLE_TOPIC_TYPE_LOCALE on 
                        $TABLE_TOPIC_TYPE.$COL_ID = $TABLE_TOPIC_TYPE_LOCALE.$COL_ID
            """

        private const val COL_NAME = "name"
        private const val COL_TITLE = "title"
        private const val COL_LOCALE_ID = "locale_id"

        /**
         * The id here and in pkName carries the table prefix because both joined tables have
         * reference_topic_type_id, and an unprefixed name would be ambiguous in SQL.
         */
        private val COLUMNS = arrayOf(
            "$TABLE_TOPIC_TYPE.$COL_ID",
            COL_NAME,
            COL_TITLE
        )
    }

    override val tableName: String = TABLES

    override val pkName: String = "$TABLE_TOPIC_TYPE.$COL_ID"

    override val columnNames: Array<String> = COLUMNS

    override fun cursorToObject(cursor: Cursor): ReferenceTopicType {
        return ReferenceTopicType(
            cursor.getInt(COL_ID),
            cursor.getString(COL_NAME),
            cursor.getString(COL_TITLE)
        )
    }

    /**
     * A miss in a non-base locale is retried once in base, and a miss in base returns null.
     */
    fun retrieve(topicTypeName: String, locale: UfLocale = UfLocale.preferred) : ReferenceTopicType? {
        val qb = UtilityQueryBuilder(TABLES, columnNames)
        qb.addParameter(COL_NAME, topicTypeName)
        qb.addParameter(COL_LOCALE_ID, locale.dbId)
        return retrieve(qb) ?: if(locale != UfLocale.base)
            retrieve(topicTypeName, UfLocale.base)
        else
            null
    }

    fun retrieve(id: Int, locale: UfLocale = UfLocale.preferred) : ReferenceTopicType? {
        val qb = UtilityQueryBuilder(TABLES, columnNames)
        qb.addParameter(pkName, id)
        qb.addParameter(COL_LOCALE_ID, locale.dbId)
        return retrieve(qb) ?: if(locale != UfLocale.base)
            retrieve(id, UfLocale.base)
        else
            null
    }

}
