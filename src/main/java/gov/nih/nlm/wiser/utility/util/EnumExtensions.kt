/*
 * Maps enum constants to and from localized text kept in string resources, each named after the
 * enum class and the constant.
 */
package gov.nih.nlm.wiser.utility.util

import android.content.Context

fun Enum<*>.toLocalString(context: Context): String {
    // For example, constant RED of enum Color looks up the resource named Color_RED.
    val resourceName = this::class.simpleName + "_" + this.name
    val resID = context.resources.getIdentifier(resourceName, "string", context.packageName)
    return context.getString(resID)
}

inline fun <reified T>fromLocalString(context: Context, enumStr: String): T? where T: Enum<T> {
    return enumValues<T>().firstOrNull { it.toLocalString(context) == enumStr }
}

inline fun <reified T: Enum<T>> enumValueOfOrNull(name: String): T? {
    return try {
        enumValueOf<T>(name)
    } catch (exception: Exception) {
        null
    }
}
