/*
 * Reads rows of the reference_topic table and turns each into a ReferenceTopic, loading any linked
 * reference document through ReferenceDocumentDAO along the way. Each query method puts column
 * filters into a UtilityQueryBuilder and passes it to the inherited retrieve or find. Every lookup
 * that takes a locale, except findChildren, retries once in UfLocale.base when the requested
 * locale gives nothing, so untranslated topics come from base.
 */
package gov.nih.nlm.wiser.referenceEngine.dao

import android.database.Cursor

import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType
import gov.nih.nlm.wiser.utility.dataAccess.dao.AbstractDAO
import gov.nih.nlm.wiser.utility.dataAccess.dao.UtilityQueryBuilder
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale
import gov.nih.nlm.wiser.utility.dataAccess.util.DataAccessException
import gov.nih.nlm.wiser.utility.util.getBoolean
import gov.nih.nlm.wiser.utility.util.getInt
import gov.nih.nlm.wiser.utility.util.getNullableInt
import gov.nih.nlm.wiser.utility.util.getNullableString

class ReferenceTopicDAO : AbstractDAO<ReferenceTopic>() {

    companion object {
        private const val TABLE_REFERENCE_TOPIC = "reference_topic"

        private const val COL_REFERENCE_TOPIC_ID = "reference_topic_id"
        private const val COL_TOPIC_TITLE = "title"
        private const val COL_LOCALE_ID = "locale_id"
        private const val COL_REFERENCE_TOPIC_TYPE_ID = "reference_topic_type_id"
        private const val COL_DISPLAY_ORDER = "display_order"
        private const val COL_OID = "oid"
        private const val COL_DISPLAY_WITH_CHILDREN = "display_with_children"
        private const val COL_PARENT_REFERENCE_TOPIC_ID = "parent_reference_topic_id"
        private const val COL_REFERENCE_DOCUMENT_ID = "reference_document_id"
        private const val COL_ICON_RESOURCE_NAME = "icon_resource_name"
        private const val COL_DATE = "date"

        /**
         * display_order and date are not selected; they appear below only as sort keys.
         */
        private val COLUMNS = arrayOf(
            COL_REFERENCE_TOPIC_ID,
            COL_TOPIC_TITLE,
            COL_REFERENCE_TOPIC_TYPE_ID,
            COL_REFERENCE_DOCUMENT_ID,
            COL_OID,
            COL_DISPLAY_WITH_CHILDREN,
            COL_PARENT_REFERENCE_TOPIC_ID,
            COL_ICON_RESOURCE_NAME,
            COL_LOCALE_ID
        )
    }

    override val tableName: String = TABLE_REFERENCE_TOPIC

    override val pkName: String = "$TABLE_REFERENCE_TOPIC.$COL_REFERENCE_TOPIC_ID"

    override val columnNames: Array<String> = COLUMNS

    /**
     * The !! makes a row whose type id ReferenceTopicType.find cannot resolve throw rather than
     * yield a topic without a type. The row's own locale is passed on, so the linked document is
     * loaded in that locale. A null reference_document_id skips the document query, but every
     * other row costs one extra lookup.
     */
    override fun cursorToObject(cursor: Cursor) : ReferenceTopic {
        val topicType = ReferenceTopicType.find(cursor.getInt(COL_REFERENCE_TOPIC_TYPE_ID))
        val locale = UfLocale.valueOf(cursor.getInt(COL_LOCALE_ID))
        return ReferenceTopic(
            cursor.getInt(COL_REFERENCE_TOPIC_ID),
            cursor.getNullableString(COL_TOPIC_TITLE),
            topicType!!,
            cursor.getNullableInt(COL_REFERENCE_DOCUMENT_ID)?.let { refDocId -> ReferenceDocumentDAO().retrieve(refDocId, locale) },
            cursor.getNullableString(COL_OID),
            cursor.getBoolean(COL_DISPLAY_WITH_CHILDREN),
            cursor.getNullableInt(COL_PARENT_REFERENCE_TOPIC_ID),
            cursor.getNullableString(COL_ICON_RESOURCE_NAME),
            locale
        )
    }

    /**
     * On a miss in a non-base locale this calls itself once with UfLocale.base. That call cannot
     * recurse again, so a miss in base returns null. Example: if id 7 is absent in the preferred
     * locale but present in base, the base row comes back.
     */
    fun retrieve(id: Int, locale: UfLocale = UfLocale.preferred) : ReferenceTopic? {
        val qb = UtilityQueryBuilder(tableName, columnNames)
        qb.addParameter(pkName, id)
        qb.addParameter(COL_LOCALE_ID, locale.dbId)
        return retrieve(qb) ?: if(locale != UfLocale.base)
            retrieve(id, UfLocale.base)
        else
            null
    }

    /**
     * The topics are sorted by display_order ascending. Only an empty result triggers the fallback
     * to base, and the base result may itself be empty. A non-empty result in the requested locale
     * is returned as is, even if base holds more topics.
     */
    fun findRootTopicsByType(topicType: ReferenceTopicType, locale: UfLocale = UfLocale.preferred) : List<ReferenceTopic> {
        val qb = UtilityQueryBuilder(tableName, columnNames)
        qb.addParameter(COL_PARENT_REFERENCE_TOPIC_ID, null)
        qb.addParameter(COL_REFERENCE_TOPIC_TYPE_ID, topicType.referenceTopicTypeId)
        qb.addParameter(COL_LOCALE_ID, locale.dbId)
        qb.setSortOrder(COL_DISPLAY_ORDER)
        val topics = find(qb)
        return if(topics.isEmpty()) {
            if (locale != UfLocale.base) {
                findRootTopicsByType(topicType, UfLocale.base)
            } else {
                topics
            }
        } else {
            topics
        }
    }

    /**
     * This uses the same filters and fallback as findRootTopicsByType, but orders the topics
     * newest date first.
     */
    @Throws(DataAccessException::class)
    fun findRootTopicsOrderByDate(topicType: ReferenceTopicType, locale: UfLocale = UfLocale.preferred) : List<ReferenceTopic> {
        val qb = UtilityQueryBuilder(tableName, columnNames)
        qb.addParameter(COL_PARENT_REFERENCE_TOPIC_ID, null)
        qb.addParameter(COL_REFERENCE_TOPIC_TYPE_ID, topicType.referenceTopicTypeId)
        qb.addParameter(COL_LOCALE_ID, locale.dbId)
        qb.setSortOrder("$COL_DATE desc")
        val topics = find(qb)
        return if(topics.isEmpty()) {
            if (locale != UfLocale.base) {
                findRootTopicsOrderByDate(topicType, UfLocale.base)
            } else {
                topics
            }
        } else {
            topics
        }
    }

    /**
     * There is no locale filter, so rows in any locale can match. When several match, the
     * inherited retrieve decides which one is returned.
     */
    fun retrieve(topicType: ReferenceTopicType, title: String) : ReferenceTopic? {
        val qb = UtilityQueryBuilder(tableName, columnNames)
        qb.addParameter(COL_REFERENCE_TOPIC_TYPE_ID, topicType.referenceTopicTypeId)
        qb.addParameter(COL_TOPIC_TITLE, title)
        return retrieve(qb)
    }

    /**
     * The locale defaults to the document's own, with the same single fallback to base.
     */
    fun retrieve(doc: ReferenceDocument, locale: UfLocale = doc.locale) : ReferenceTopic? {
        val qb = UtilityQueryBuilder(tableName, columnNames)
        qb.addParameter(COL_REFERENCE_DOCUMENT_ID, doc.referenceDocumentId)
        qb.addParameter(COL_LOCALE_ID, locale.dbId)
        return retrieve(qb) ?: if(locale != UfLocale.base)
            retrieve(doc, UfLocale.base)
        else
            null
    }

    /**
     * Children are looked up only in the parent's locale, with no fallback. A parent that came
     * from base therefore lists base children.
     */
    fun findChildren(parent: ReferenceTopic) : List<ReferenceTopic> {
        val qb = UtilityQueryBuilder(tableName, columnNames)
        qb.addParameter(COL_PARENT_REFERENCE_TOPIC_ID, parent.referenceTopicId)
        qb.addParameter(COL_LOCALE_ID, parent.locale.dbId)
        qb.setSortOrder(COL_DISPLAY_ORDER)
        return find(qb)
    }

    /**
     * A miss by oid in a non-base locale is retried once in base.
     */
    @Throws(DataAccessException::class)
    fun retrieveByOid(oId: String, locale: UfLocale = UfLocale.preferred) : ReferenceTopic? {
        val qb = UtilityQueryBuilder(tableName, columnNames)
        qb.addParameter(COL_OID, oId)
        qb.addParameter(COL_LOCALE_ID, locale.dbId)
        return retrieve(qb) ?: if(locale != UfLocale.base)
            retrieveByOid(oId, UfLocale.base)
        else
            null
    }

}
