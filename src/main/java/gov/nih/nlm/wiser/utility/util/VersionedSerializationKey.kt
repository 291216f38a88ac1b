/*
 * Pairs a serialized field name with the version that introduced it.
 */
package gov.nih.nlm.wiser.utility.util

data class VersionedSerializationKey(
    val key: String,
    val versionIntroduced: Version
)
