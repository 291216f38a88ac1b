/*
 * Maps rows of the reference_document table to ReferenceDocument objects and looks them up by id,
 * by file name plus topic type, or by oid, always filtered by a locale. Each of the three lookups
 * first queries the given locale (preferred by default) and, if nothing matches and that locale is
 * not base, calls itself once more with base. findContentForDocument reads the HTML body in its
 * own query, keyed by the document's id and locale.
 */
package gov.nih.nlm.wiser.referenceEngine.dao

import android.database.Cursor
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType
import gov.nih.nlm.wiser.utility.dataAccess.dao.AbstractDAO
import gov.nih.nlm.wiser.utility.dataAccess.dao.UtilityQueryBuilder
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale
import gov.nih.nlm.wiser.utility.dataAccess.util.DataAccessException
import gov.nih.nlm.wiser.utility.util.getInt
import gov.nih.nlm.wiser.utility.util.getString

/**
 * Purpose: Data Access Object for reference docs - queries the database
 */
class ReferenceDocumentDAO : AbstractDAO<ReferenceDocument>() {
    companion object
    {
        private const val TABLE_REFERENCE_DOCUMENT: String = "reference_document"

        private const val COL_REFERENCE_DOCUMENT_ID = "reference_document_id"
        private const val COL_FILE_NAME = "file_name"
        private const val COL_TITLE = "title"
        private const val COL_TOPIC_TYPE_ID = "reference_topic_type_id"
        private const val COL_OID = "oid"
        private const val COL_CONTENT = "content"
        private const val COL_LOCALE_ID = "locale_id"
        private const val COL_HTML_BODY = "htmlbody"

        // The selected columns include htmlbody so findContentForDocument can read it from the
        // same column list, though cursorToObject never reads it; content is not selected.
        private val COLUMNS = arrayOf(
            COL_REFERENCE_DOCUMENT_ID,
            COL_TITLE,
            COL_FILE_NAME,
            COL_TOPIC_TYPE_ID,
            COL_OID,
            COL_LOCALE_ID,
            COL_HTML_BODY)
    }

    override val tableName: String
        get() = TABLE_REFERENCE_DOCUMENT

    override val pkName: String
        get() = COL_REFERENCE_DOCUMENT_ID

    override val columnNames: Array<String>
        get() = COLUMNS

    /**
     * Reads columns by name, so the order of COLUMNS does not matter here.
     */
    override fun cursorToObject(cursor: Cursor): ReferenceDocument {
        val pk = cursor.getInt(COL_REFERENCE_DOCUMENT_ID)
        val fileName = cursor.getString(COL_FILE_NAME)
        // A topic type id with no matching ReferenceTopicType makes the !! throw a
        // NullPointerException while the row is being mapped.
        val topicType = ReferenceTopicType.find(cursor.getInt(COL_TOPIC_TYPE_ID))!!
        val title = cursor.getString(COL_TITLE)
        val oid = cursor.getString(COL_OID)
        val ufLocale = UfLocale.valueOf(cursor.getInt(COL_LOCALE_ID))

        return ReferenceDocument(pk, fileName, topicType, title, oid, ufLocale)
    }

    /**
     * Recursion stops after one step because the second call passes base, which fails the locale
     * != base check. For example, with a non-base preferred locale and no row for it, the base row
     * is returned, or null if base has none either.
     */
    fun retrieve(referenceDocumentId: Int, locale: UfLocale = UfLocale.preferred ): ReferenceDocument? {
        val queryBuilder = UtilityQueryBuilder(tableName, columnNames)
        queryBuilder.addParameter(COL_REFERENCE_DOCUMENT_ID, referenceDocumentId)
        queryBuilder.addParameter(COL_LOCALE_ID, locale.dbId)
        val doc = retrieve(queryBuilder)

        if (doc == null) { // try base
            if (locale != UfLocale.base) {
                return retrieve(referenceDocumentId, UfLocale.base)
            }
        }

        return doc
    }

    fun findRefDoc(fileName: String?, topicType: ReferenceTopicType, locale: UfLocale = UfLocale.preferred): ReferenceDocument?
    {
        val queryBuilder = UtilityQueryBuilder(tableName, columnNames)
        queryBuilder.addParameter(COL_FILE_NAME, fileName)
        queryBuilder.addParameter(COL_TOPIC_TYPE_ID, topicType.referenceTopicTypeId)
        queryBuilder.addParameter(COL_LOCALE_ID, locale.dbId)

        var doc = retrieve(queryBuilder)


        if (doc == null) { // try base
            if (locale != UfLocale.base)
                return findRefDoc(fileName, topicType, UfLocale.base)
        }

        return doc
    }

    /**
     * The annotation only declares the exception for Java callers; the locale fallback works the
     * same as in retrieve.
     */
    @Throws(DataAccessException::class)
    fun findByOid(oId: String, locale: UfLocale = UfLocale.preferred) : ReferenceDocument?
    {
        val queryBuilder = UtilityQueryBuilder(tableName, columnNames)
        queryBuilder.addParameter(COL_OID, oId)
        queryBuilder.addParameter(COL_LOCALE_ID, locale.dbId)

        var doc = retrieve(queryBuilder)

        if (doc == null) { // try base
            if (locale != UfLocale.base)
                return findByOid(oId, UfLocale.base)
        }

        return doc
    }

    /**
     * Get content for the doc...
     */
    fun findContentForDocument(document:ReferenceDocument) : String
    {
        val queryBuilder = UtilityQueryBuilder(tableName, columnNames)
        queryBuilder.addParameter(COL_REFERENCE_DOCUMENT_ID, document.referenceDocumentId)
        queryBuilder.addParameter(COL_LOCALE_ID, document.locale.dbId)

        // The lambda reads only htmlbody; because of the cast to a non-null String, a null result
        // makes this call throw instead of returning null.
        return retrieveCustom(queryBuilder) { c -> c.getString(COL_HTML_BODY) } as String
    }

}
