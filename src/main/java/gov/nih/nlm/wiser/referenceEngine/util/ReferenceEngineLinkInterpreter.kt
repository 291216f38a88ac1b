package gov.nih.nlm.wiser.referenceEngine.util

import android.net.Uri

import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType
import gov.nih.nlm.wiser.utility.logic.formatters.HtmlFormatter

import java.util.Dictionary

/** A utility to provide information about Reference Engine urls. */
class ReferenceEngineLinkInterpreter {
    companion object {
        // The link parameter names reference engine urls carry.
        private const val REF_TOPIC_TYPE_PARAM = "topicType"

        private const val REF_TOPIC_PARAM = "topic"

        private const val REF_FILE_NAME_PARAM = "fileName"

        /** Returns a ReferenceTopic based on the provided url. */
        fun getTopic(url: Uri): ReferenceTopic? {
            // Parse the value of the URL to determine which reference item will be shown
            val wiserLinkArgs: Dictionary<String, String> =
                HtmlFormatter.parseWiserLinkArgs(url.toString())
            // Both the type and the topic must be present; if either is missing, or the type is
            // unknown, the result is null.
            val topicTypeName = wiserLinkArgs[REF_TOPIC_TYPE_PARAM]
            val topic = wiserLinkArgs[REF_TOPIC_PARAM]
            if (topicTypeName != null && topic != null) {
                val topicType = ReferenceTopicType.find(topicTypeName)
                if (topicType != null) {
                    // retrieve may itself return null, and the caller then falls back to a
                    // document lookup.
                    return ReferenceTopic.retrieve(topicType, topic)
                }
            }
            return null
        }

        /** Returns a ReferenceDocument based on the provided url. */
        fun getDocument(url: Uri): ReferenceDocument? {
            val wiserLinkArgs: Dictionary<String, String> =
                HtmlFormatter.parseWiserLinkArgs(url.toString())
            // A document link uses the same topicType parameter as a topic link, plus fileName;
            // the result is null if either is missing or the type is unknown.
            wiserLinkArgs[REF_TOPIC_TYPE_PARAM]?.let { topicTypeName ->
                ReferenceTopicType.find(topicTypeName)?.let { topicType ->
                    wiserLinkArgs[REF_FILE_NAME_PARAM]?.let { fileName ->
                        return ReferenceDocument.find(fileName, topicType)
                    }
                }
            }
            return null
        }
    }
}
