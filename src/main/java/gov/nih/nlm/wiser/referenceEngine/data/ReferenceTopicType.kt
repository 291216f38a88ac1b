package gov.nih.nlm.wiser.referenceEngine.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import gov.nih.nlm.wiser.referenceEngine.dao.ReferenceTopicTypeDAO
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale

import java.lang.reflect.Type

/**
 * This class contains the definitions for the generic terms that define a reference topic. Which
 * topic is chosen defines how the information to be shown is searched.
 *
 * @param referenceTopicTypeId This field is the ID of the topic type as it is stored in the database.
 * @param name The name of the topic type.
 * @param title The title of the topic type, shown on the navigational header and TOC.
 */
class ReferenceTopicType(
        @Transient val referenceTopicTypeId: Int,
        val name: String,
        @Transient val title: String
    ) {

    /**
     * Companion object. Contains functions that are available without a class instance.
     */
    companion object {

        /**
         * [find] returns a [ReferenceTopicType] by its ID.
         * @param topicTypeId the [Int] ID of the [ReferenceTopicType] to be found in the database
         * @return a [ReferenceTopicType] object corresponding to the [ReferenceTopicType] ID
         * provided.
         */
        fun find(topicTypeId: Int) = ReferenceTopicTypeDAO()
                .retrieve(topicTypeId, UfLocale.preferred)

        /**
         * [find] function returns a [ReferenceTopicType] object by name, as found in the database.
         * @param topicTypeName name of the [ReferenceTopicType] to be found.
         * @return a [ReferenceTopicType] object for the given name, if found.
         */
        fun find(topicTypeName: String) = ReferenceTopicTypeDAO()
                .retrieve(topicTypeName)

    }

    /**
     * Deserializes the reference topic type by looking it up through its name.
     */
    class Deserializer : JsonDeserializer<ReferenceTopicType> {
        /**
         * [deserialize] override
         *
         * @param json [JsonElement]
         * @param typeOfT [Type]
         * @param context [JsonDeserializationContext]
         * @return [ReferenceTopicType]
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ReferenceTopicType {
            // Only the name key is used, and the topic type is resolved from the database through
            // find.
            json?.asJsonObject?.also { obj ->
                val refTopicType: ReferenceTopicType? = obj["name"]?.asString?.let {
                    ReferenceTopicType.find(it)
                }
                // A match returns here; a missing name or an unknown name falls through to the
                // exception.
                refTopicType?.also { return it }
            }
            // The raw JSON is included in the message to show which input could not be resolved.
            throw JsonParseException("Unable to deserialize reference topic type from JSON:\n$json")
        }
    }
}
