/*
 * Gets a JSON value under the most recently introduced key of the set that the object contains.
 */
package gov.nih.nlm.wiser.utility.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonObject.get(keySet: VersionedSerializationKeySet): JsonElement? {
    return keySet.keys.sortedByDescending {
        it.versionIntroduced
    }.firstOrNull {
        this.has(it.key)
    }?.let {
        this[it.key]
    }
}
