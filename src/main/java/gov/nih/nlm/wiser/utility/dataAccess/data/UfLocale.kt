package gov.nih.nlm.wiser.utility.dataAccess.data

import java.util.Locale

/**
 * The languages of the database's content, as its locale_id column names them.
 *
 * @property dbId The value of locale_id for this language.
 * @property isoLang The ISO 639 code of the language.
 */
enum class UfLocale(val dbId: Int, val isoLang: String) {
    /**
     * These dbId values must match locale_id in the database. valueOf(Int) maps any other id to
     * ENGLISH.
     */
    ENGLISH(1, "en"),
    SPANISH(2, "es");

    /**
     * valueOf(Int) overloads the enum's own valueOf(String), which still throws for an unknown
     * name.
     */
    companion object {
        /** The language that all content has. */
        val base: UfLocale = ENGLISH

        /** The device's language, where the content has it; otherwise [base]. */
        val preferred: UfLocale
            get() = values().firstOrNull { it.isoLang == Locale.getDefault().language } ?: base

        /** The locale of a locale_id, or [base] for an unknown one. */
        fun valueOf(dbId: Int): UfLocale = values().firstOrNull { it.dbId == dbId } ?: base
    }
}
