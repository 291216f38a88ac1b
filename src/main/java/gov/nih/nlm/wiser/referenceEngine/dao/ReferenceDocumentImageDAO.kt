package gov.nih.nlm.wiser.referenceEngine.dao

import android.database.Cursor
import android.util.Log
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocumentImage
import gov.nih.nlm.wiser.utility.dataAccess.dao.AbstractDAO
import gov.nih.nlm.wiser.utility.dataAccess.dao.UtilityQueryBuilder
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale
import gov.nih.nlm.wiser.utility.dataAccess.util.DatabaseHelper

/**
 * Purpose: DAO to get to images for reference docs.
 */
class ReferenceDocumentImageDAO : AbstractDAO<ReferenceDocumentImage>() {

    companion object {

        //help guard against column name conflicts later on
        private const val ALIAS_DOC_TABLE = "rd."
        /**
         * Column names carry table aliases because both joined tables have reference_document_id
         * and file_name columns.
         */
        private const val ALIAS_DOC_IMAGE_TABLE = "rdi."

        /**
         * The trailing space keeps the alias separate from the join text appended after it.
         */
        private const val TABLE_REFERENCE_DOCUMENT_IMAGE = "reference_document_image rdi "
        private const val TABLE_REF_DOC = "reference_document rd"

        private const val COL_ID = ALIAS_DOC_IMAGE_TABLE +"reference_document_image_id"
        private const val COL_DOC_ID = ALIAS_DOC_IMAGE_TABLE + "reference_document_id"
        private const val COL_FILE_NAME = ALIAS_DOC_IMAGE_TABLE + "file_name"
        private const val COL_IMAGE = ALIAS_DOC_IMAGE_TABLE + "image"
        private const val COL_LOCALE_ID = ALIAS_DOC_IMAGE_TABLE + "locale_id"

        //COLS for the relationship
        private const val REF_DOC_COL_DOC_ID = ALIAS_DOC_TABLE +"reference_document_id"
        private const val REF_DOC_COL_FILE_NAME = ALIAS_DOC_TABLE +"file_name"

        private val COLUMNS = arrayOf(
            COL_ID,
            COL_FILE_NAME,
            COL_IMAGE)
    }

    override val tableName: String
        get() = TABLE_REFERENCE_DOCUMENT_IMAGE

    override val pkName: String
        get() = COL_ID

    override val columnNames: Array<String>
        get() = COLUMNS

    override fun cursorToObject(cursor: Cursor): ReferenceDocumentImage {
        val pk = cursor.getInt(cursor.getColumnIndex(COL_ID))
        val fileName = cursor.getString(cursor.getColumnIndex(COL_FILE_NAME))
        val image = cursor.getBlob(cursor.getColumnIndex(COL_IMAGE))

        return ReferenceDocumentImage(pk, fileName, image)
    }

    fun findByDoc(doc: ReferenceDocument): Collection<ReferenceDocumentImage> {
        //first find by locale
        val queryBuilder = UtilityQueryBuilder("$TABLE_REFERENCE_DOCUMENT_IMAGE inner join $TABLE_REF_DOC on $COL_DOC_ID = $REF_DOC_COL_DOC_ID", columnNames)
        queryBuilder.addParameter(REF_DOC_COL_FILE_NAME, doc.fileName)
        // Images are matched through the owning document's file name, so each locale's copy of the
        // document contributes its own images.
        queryBuilder.addParameter(COL_LOCALE_ID, UfLocale.preferred.dbId)

        val docImages = find(queryBuilder)
        // Keyed by image file name so base images can fill only the names the preferred locale
        // lacks; a duplicate name keeps the last row.
        val docImagesMap = docImages.associate {
            it.fileName to it
        }.toMutableMap()

        //now handle base (will get all base w/fallback below)
        if (UfLocale.preferred != UfLocale.base) {
            try {
                val queryBuilderFallback = UtilityQueryBuilder("$TABLE_REFERENCE_DOCUMENT_IMAGE inner join $TABLE_REF_DOC on $COL_DOC_ID = $REF_DOC_COL_DOC_ID", columnNames)
                queryBuilderFallback.addParameter(REF_DOC_COL_FILE_NAME, doc.fileName)
                queryBuilderFallback.addParameter(COL_LOCALE_ID, UfLocale.base.dbId)

                // The base rows are always scanned, since equal counts can still hold other names;
                // use closes the cursor on every path.
                queryBuilderFallback.query(DatabaseHelper.getInstance().GetConnection()).use { cursor -> // add the missing images from base
                    while (cursor.moveToNext())
                    {
                        val cursorFileName = cursor.getString(cursor.getColumnIndex(COL_FILE_NAME))
                        if (!docImagesMap.containsKey(cursorFileName)) {
                            // If this image wasn't in the current locale, it will be added to the map!
                            // This is a fall back so if a foreign language doesn't have an image, we can get the base one...
                            docImagesMap.put(cursorFileName, cursorToObject(cursor))
                        }
                    }
                }

            } catch (ex: Exception) {
                // A failure in the base fallback is logged and the preferred-locale images are
                // still returned.
                Log.e(this::class.toString(), "Error getting document images for doc file name ${doc.fileName}")
            }
        }
        return docImagesMap.values
    }

}
