/*
 * Groups alternative names for one field, each tagged with the version that introduced it.
 */
package gov.nih.nlm.wiser.utility.util

import java.util.ArrayList

data class VersionedSerializationKeySet(val keys: ArrayList<VersionedSerializationKey>)
