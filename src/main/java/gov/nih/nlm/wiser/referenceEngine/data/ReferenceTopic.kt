package gov.nih.nlm.wiser.referenceEngine.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import gov.nih.nlm.wiser.referenceEngine.dao.ReferenceTopicDAO
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale
import gov.nih.nlm.wiser.utility.dataAccess.util.DataAccessException

import java.lang.reflect.Type
import java.util.Objects

/**
 * This class contains the definitions for all of the reference topics.
 *
 * @property referenceTopicId This field is the ID of the topic as it is stored in the database. This
 * value should be retreived from the database and is used for comparisons when overriding equals().
 * @property topicTitle String containing the topic title, shown in the navigational headers and the
 * table of contents.
 * @property topicType The topic type associated with the reference topic. This value is required
 * and should always be filled in.
 * @property refDoc A reference document associated with this topic. If one is associated, then this
 * value is filled in. If not, this value is null.
 * @property oId OID of the reference topic.
 * @property displayWithChildren A boolean indicating whether the contents of the topic's child
 * topics should be shown along with the parent topic.
 * @property parentReferenceTopicId Value containing the reference topic ID of the next higher topic.
 * If this topic is itself a top-level topic, then its value is null.
 * @property iconResourceName Name of an image resource to be shown for this topic.
 * @property locale UfLocale of the reference topic.
 */

class ReferenceTopic (
        @Transient val referenceTopicId: Int,
        val topicTitle: String? = null,
        val topicType: ReferenceTopicType,
        val refDoc: ReferenceDocument? = null,
        @Transient val oId: String? = null,
        @Transient val displayWithChildren: Boolean,
        @Transient val parentReferenceTopicId: Int? = null,
        @Transient val iconResourceName: String? = null,
        @Transient val locale: UfLocale){

    /**
     * Title to be displayed for the current topic. This value is set lazily and is only
     * set on the first "get" call.
     */
    @delegate:Transient val displayTitle by lazy {
        // An explicit topic title wins; otherwise the document's title is used. The result is null
        // when neither exists, and it is fixed after the first read.
        topicTitle ?: refDoc?.title
    }

    /**
     * children is a [List] of [ReferenceTopic] which represents the children
     * of the [ReferenceTopic]. If the [ReferenceTopic] has sub-topics, then it is the parent in
     * a parent-child relationship with its sub-topics.
     */
    @delegate:Transient val children by lazy {
        // This queries the database on first access only; later reads return the cached list, even
        // if the stored children change.
        ReferenceTopicDAO().findChildren(this)
    }

    /**
     * [hasChildren] indicates that this [ReferenceTopic] has children if the number of elements in
     * [children] is greater than zero. If [hasChildren] is false, then this is a leaf [ReferenceTopic].
     */
    @delegate:Transient val hasChildren by lazy {
        // Reading this forces the children query if it has not run yet.
        children.isNotEmpty()
    }

    /**
     * [Companion] object. Contains functions that are available without a class instance.
     */
    companion object {

        /**
         * [retrieve] searches the database for a reference topic and returns the object of type
         * [ReferenceTopic]
         * @param id The reference topic ID value to search.
         * @param locale The a [UfLocale] representing the desired topic locale.
         * @return a [ReferenceTopic] object.
         */
        fun retrieve(id: Int, locale: UfLocale) = ReferenceTopicDAO()
                .retrieve(id, locale)

        /**
         * [retrieve] retrieves reference topics by topic type and title from the database.
         * @param topicType a [ReferenceTopicType] to search by,
         * @param title the title of the reference topic, as found in the database.
         * @return a [ReferenceTopic] object,
         */
        fun retrieve(topicType: ReferenceTopicType, title: String) = ReferenceTopicDAO()
                .retrieve(topicType, title)

        /**
         * [retrieve] searches the database for a reference topic by the topic refDoc.
         * @param doc The [ReferenceDocument] to match.
         * @return a [ReferenceTopic] object.
         */
        fun retrieve(doc: ReferenceDocument, locale: UfLocale = doc.locale) = ReferenceTopicDAO()
                .retrieve(doc, locale)

        /**
         * [retrieveByOid] searches the database for a reference topic by the topic's OID.
         * @param oId [String] containing the topic to find the [ReferenceTopic] for
         * @return a [ReferenceTopic] object.
         */
        @Throws(DataAccessException::class)
        fun retrieveByOid(oId: String) = ReferenceTopicDAO()
                .retrieveByOid(oId)

        /**
         * [findRootTopicsByType] finds all the root reference topics by the specified [ReferenceTopicType].
         * @param topicType The specified [ReferenceTopicType] to match.
         * @param locale Locale for the topics.
         * @return a [List] of root [ReferenceTopic] instances. If nothing is found, then the list could be empty.
         */
        fun findRootTopicsByType(topicType: ReferenceTopicType, locale: UfLocale = UfLocale.preferred) = ReferenceTopicDAO()
                .findRootTopicsByType(topicType, locale)

        /**
         * [findRootTopicsOrderByDate] returns [List] of root [ReferenceTopic]'s by [ReferenceTopicType]
         * and orders by reference document date.
         * @param topicType The specified [ReferenceTopicType] to match.
         * @param locale Locale for the topics.
         * @return a [List] of [ReferenceTopic]'s by the specified [ReferenceTopicType]
         */
        @Throws(DataAccessException::class)
        fun findRootTopicsOrderByDate(topicType: ReferenceTopicType, locale: UfLocale = UfLocale.preferred)
                = ReferenceTopicDAO()
                .findRootTopicsOrderByDate(topicType, locale)

        /**
         * [deserialize] takes in a JSON representation of a reference topic and converts it to a
         * [ReferenceTopic] object.
         *
         * @param json [String] the JSON object of the reference topic to deserialize
         * @return [ReferenceTopic] found in the database.
         */
        fun deserialize(json: String, overrideSavedLocale: Boolean = false): ReferenceTopic {
            val builder = GsonBuilder()
            // All three adapters are needed, because the topic adapter decodes its nested refDoc
            // and topicType through the context.
            builder.registerTypeAdapter(ReferenceTopic::class.java, Deserializer(overrideSavedLocale))
            builder.registerTypeAdapter(ReferenceDocument::class.java, ReferenceDocument.Deserializer())
            builder.registerTypeAdapter(ReferenceTopicType::class.java, ReferenceTopicType.Deserializer())
            val gson = builder.create()
            return gson.fromJson(json, ReferenceTopic::class.java)
        }
    }

    /**
     * Deserializes the reference topic, either through its [ReferenceDocument] or through its
     * topic title and [ReferenceTopicType].
     */
    class Deserializer(private val overrideSavedLocale: Boolean = false) : JsonDeserializer<ReferenceTopic> {
        /**
         * [deserialize] override
         *
         * @param json [JsonElement]
         * @param typeOfT [Type]
         * @param context [JsonDeserializationContext]
         * @return [ReferenceTopic]
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ReferenceTopic {
            // The topic is rebuilt from the database, never from the JSON fields themselves. The
            // @Transient fields, such as the id and the locale, are not in the JSON at all.
            json?.asJsonObject?.also { obj ->
                val refDoc = obj["refDoc"]?.let { context?.deserialize<ReferenceDocument>(it, ReferenceDocument::class.java) }
                // A linked document takes priority, and the title with the topic type is only the
                // fallback route.
                var refTopic: ReferenceTopic? = if (refDoc != null) {
                    // collect the refTopic from the databaase with a refDoc
                    ReferenceTopicDAO().retrieve(refDoc)
                } else {
                    // Without a topicTitle key the title is null, and the exception below is thrown.
                    val title = obj["topicTitle"]?.asString
                    // seek out the topic type
                    val topicType = obj["topicType"]?.let { context?.deserialize<ReferenceTopicType>(it, ReferenceTopicType::class.java) }
                    // The title route needs both the title and a resolved topic type; if either is
                    // missing, the result is null.
                    title?.let {
                        topicType?.let { type ->
                            // collect the topic from the title and topic type
                            ReferenceTopic.retrieve(type, it)
                        }
                    }
                }
                // This is a reference comparison against UfLocale.preferred, not equals. A topic
                // that was found is then fetched again by its id in the preferred locale.
                if (overrideSavedLocale && refTopic?.locale !== UfLocale.preferred) {
                    // If no topic was found, refTopic stays null and the exception below is
                    // thrown.
                    refTopic = refTopic?.referenceTopicId?.let { ReferenceTopic.retrieve(it, UfLocale.preferred) }
                }
                refTopic?.also { return it }
            }
            // Any failure in either lookup route ends here, with the raw JSON in the message.
            throw JsonParseException("Unable to deserialize reference topic from JSON:\n$json")
        }
    }

    /**
     * [serialize] converts this [ReferenceTopic] to its JSON representation.
     *
     * @return [String] serial object
     */
    fun serialize(): String {
        // Only the fields that are not @Transient are written: topicTitle, topicType and refDoc,
        // each nested the same way. This is the form that Deserializer expects.
        val gson = Gson()
        return gson.toJson(this)
    }

    /**
     * [equals] will return [true] if both objects have the same reference topic id. Note that
     * references to [ReferenceTopic] will be considered unique, since each
     * reference topic has a unique reference topic id.
     *
     * @param other Other [Any] to be compared against the current instance of
     * [ReferenceTopic].
     *
     * @return Boolean stating whether the two objects are equal
     */
    override fun equals(other: Any?) = (this === other) ||
            (other as? ReferenceTopic)?.referenceTopicId == referenceTopicId

    /**
     * Calculates the hash code of a topic. This is computed as the topic ID.
     * @return Hash code of the topic ID.
     */
    override fun hashCode(): Int = Objects.hashCode(referenceTopicId)
}
