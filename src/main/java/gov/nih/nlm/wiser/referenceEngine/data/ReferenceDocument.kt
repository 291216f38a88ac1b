package gov.nih.nlm.wiser.referenceEngine.data

import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import gov.nih.nlm.wiser.referenceEngine.dao.ReferenceDocumentDAO
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale
import gov.nih.nlm.wiser.utility.dataAccess.util.DataAccessException

import java.lang.reflect.Type
import java.util.Objects

/**
 * This class contains the description of a reference document.
 *
 * @param referenceDocumentId Document ID in the database. This value should be retreived from the
 * database and is used for comparisons when overriding equals().
 */
class ReferenceDocument (
      @Transient var referenceDocumentId : Int,
      var fileName: String,
      var topicType: ReferenceTopicType,
      @Transient var title: String,
      @Transient var oid: String,
      @Transient var locale: UfLocale
    ) {
    /**
     * Array of images associated with this reference document. This is set lazily and will not
     * actually run until the first call to "get" the result.
     */
    @delegate:Transient val images by lazy { ReferenceDocumentImage.findByDoc(this) }

    /**
     * Content of the reference document. This value is set lazily and the query should not execute
     * until the first "get" call. The content for the given reference document is retrieved from
     * the database. If the query for the content of the doc ends up being null, then an error is
     * logged and an empty string is returned.
     */
    @delegate:Transient val content by lazy {
        // The lookup runs once, on first read; a missing row is logged and cached as an empty
        // string, so later reads neither retry nor log again.
        ReferenceDocumentDAO().findContentForDocument(this) ?: run {
            Log.e(Companion::class.java.simpleName,"Cannot find content for doc file name $fileName")
            ""
        }
    }

    /**
     * [serialize] converts this [ReferenceDocument] to its JSON representation.
     *
     * @return [String] serial object
     */
    fun serialize(): String {
        // A plain Gson skips the @Transient fields, so the JSON keeps only fileName and topicType.
        // Those are exactly the two keys that Deserializer uses to look the document up again.
        val gson = Gson()
        return gson.toJson(this)
    }

    /**
     * [equals] will return [true] if both objects have the same reference document id. Note that
     * references to [ReferenceDocument] will inherently be considered unique, since each
     * reference document has a unique reference document id.
     *
     * @param other Other [Any] to be compared against the current instance of
     * [ReferenceDocument].
     * @return Boolean stating whether the two objects are equal
     */
    override fun equals(other: Any?): Boolean{
        // Identity is checked first; otherwise only referenceDocumentId is compared, and title,
        // oid and locale play no part.
        return if (this === other) true
        else {
            // A null or a non-ReferenceDocument makes this a safe cast to null, so the comparison
            // yields false.
            (other as? ReferenceDocument)?.referenceDocumentId == this.referenceDocumentId
        }
    }

    /**
     * Calculates the hash code of a document. This is computed as the document ID, as [equals] is.
     * @return Hash code of the document ID.
     */
    override fun hashCode(): Int = Objects.hashCode(referenceDocumentId)

    /**
     * [Companion] object. Contains functions that are available without a class instance.
     */
    companion object {
        /**
         * [find] retrieves a [ReferenceDocument] by its file name and topic type.
         *
         * @param fileName [String] file name of the document, as present in the database.
         * @param topicType [ReferenceTopicType] the topic type associated with the [ReferenceDocument].
         *
         * @return [ReferenceDocument] found in the database, or null.
         */
        fun find(fileName: String, topicType: ReferenceTopicType): ReferenceDocument? {
            // Null means no row matched this file name and topic type.
            return ReferenceDocumentDAO().findRefDoc(fileName, topicType)
        }

        /**
         * [findByOid] retrieves a [ReferenceDocument] by its OID.
         *
         * @param oId [String] OID of the [ReferenceDocument], as present in the database.
         * @return [ReferenceDocument]
         */
        @Throws(DataAccessException::class)
        fun findByOid(oId: String): ReferenceDocument? {
            return ReferenceDocumentDAO().findByOid(oId)
        }

        /**
         * [deserialize] takes in a JSON representation of a reference document and converts it to a
         * [ReferenceDocument] object.
         *
         * @param json [String] the JSON object of the reference document to deserialize
         *
         * @return [ReferenceDocument] found in the database.
         */
        fun deserialize(json: String): ReferenceDocument {
            val builder = GsonBuilder()
            // Both adapters must be registered, because the document adapter hands the nested
            // topicType to the context for decoding.
            builder.registerTypeAdapter(ReferenceDocument::class.java, Deserializer())
            builder.registerTypeAdapter(ReferenceTopicType::class.java, ReferenceTopicType.Deserializer())
            val gson = builder.create()
            return gson.fromJson(json, ReferenceDocument::class.java)
        }
    }

    /**
     * Deserializes the reference document by looking it up through its file name and
     * [ReferenceTopicType].
     */
    class Deserializer : JsonDeserializer<ReferenceDocument> {
        /**
         * [deserialize] override
         *
         * @param json [JsonElement]
         * @param typeOfT [Type]
         * @param context [JsonDeserializationContext]
         *
         * @return [ReferenceDocument]
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ReferenceDocument {
            // Decoding only produces a key pair; the document itself is always fetched from the
            // database, so its id, title, oid and locale come from the stored row, not from the
            // JSON.
            json?.asJsonObject?.also { obj ->
                val topicType = obj["topicType"]?.let { context?.deserialize<ReferenceTopicType>(it, ReferenceTopicType::class.java) }
                // The document is looked up only when both the file name and the resolved topic
                // type are present.
                val refDoc = obj["fileName"]?.asString?.let {
                    topicType?.let { type ->
                        find(it, type)
                    }
                }
                // A successful lookup returns here; every other path falls through to the
                // exception below.
                refDoc?.also { return it }
            }
            // A missing object, an unknown topic type or no matching row all end up here, with the
            // raw JSON in the message.
            throw JsonParseException("Unable to deserialize reference document from JSON:\n$json")
        }
    }

}
