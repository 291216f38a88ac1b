package gov.nih.nlm.wiser.utility.dataAccess.util;

import gov.nih.nlm.wiser.utility.dataAccess.dao.UtilityQueryBuilder;
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains utility methods for processing a search string.
 */
public class SearchStringUtil {

    /**
     * Prepare a string to be searched using SQL like. The wildcard will
     * be pre-pended and appended.
     *
     * @param pString The search string to prepare.
     * @return The string with wildcard wrapped around it.
     */
    public static String prepareWithWrappedWildcard(String pString) {
        // For example, "*ben" becomes "%ben%". The leading "%" from the user's "*" is kept, and no
        // second one is added.
        String result = prepareWithEndingWildcard(pString);
        if (!result
                .startsWith(UtilityQueryBuilder.DATABASE_WILD_CARD)) {
            result =
                UtilityQueryBuilder.DATABASE_WILD_CARD + result;
        }
        return result;
    }

    /**
     * Prepare a string to be searched using SQL like. The wildcard will
     * be appended but NOT pre-pended.
     *
     * @param pString The string to process.
     * @return The prepared string.
     */
    public static String prepareWithEndingWildcard(String pString) {
        String result = prepare(pString);
        // An empty or null input gives just "%", which matches every row.
        if (!result.endsWith(
                UtilityQueryBuilder.DATABASE_WILD_CARD)) {
            result = result + UtilityQueryBuilder.DATABASE_WILD_CARD;
        }
        return result;
    }

    /**
     * Prepare a string to be searched using SQL like. This invokes the
     * basic processing of the string. No wildcards will be added.
     *
     * @param pString The string to process.
     * @return The prepared string.
     */
    public static String prepare(String pString) {
        // Null becomes "", so none of the prepare methods throw on null.
        String search = StringUtils.defaultString(pString);

        // This removes every character except ASCII letters and digits, the listed Latin accented
        // ranges, and "*". Spaces and punctuation are dropped too, so "a b" becomes "ab". Removal
        // happens before "*" is turned into "%", so the user's own wildcards survive.
        return search
                .replaceAll("[^0-9a-zA-Z\\u00C0-\\u00D6\\u00D8-\\u00DD\\u00E0-\\u00F6\\u00F8-\\u00FD\\u00FF" +
                                "\\u0100-\\u017E" +
                                "\\u01CD-\\u01ED" +
                                "\\u01F4\\u01F5\\u01F8-\\u01FF" +
                                "*]+",
                        "")
                .replace(UtilityQueryBuilder.WISER_WILD_CARD,
                        UtilityQueryBuilder.DATABASE_WILD_CARD)
                .toLowerCase(new Locale(UfLocale.Companion.getPreferred().getIsoLang()));
    }
}
