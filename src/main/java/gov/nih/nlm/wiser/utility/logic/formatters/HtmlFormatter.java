package gov.nih.nlm.wiser.utility.logic.formatters;

import android.content.Context;

import gov.nih.nlm.sis.remm.R;
import gov.nih.nlm.wiser.utility.dataAccess.data.UfLocale;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML format utility
 *
 */
public class HtmlFormatter {
    public static final String DEFAULT_MIME_TYPE = "text/html";
    public static final String DEFAULT_ENCODING = "utf-8";
    public static final String DEFAULT_CSS_FILE = "file:///android_asset/main.css";
    public static final String ASSET_BASE_URL = "file:///android_asset/";

    private static final String URL_PARAM_SEP_TOKEN_FOR_CREATE = "?";
    private static final String URL_PARAMETERS_REGEX = "\\?(.+?)(#.+)?$";
    private static final String PARAM_SEP_TOKEN = "&";
    private static final String PARAM_VALUE_SEP_TOKEN = "=";
    public static final String PROTOCOL_SEPARATOR = "://";
    public static final String REF_ENGINE_PROTOCOL = "refEngine";
    public static final String WISER_PROTOCOL = "wiser";
    public static final String ANDROID_DATA_FORM_CLASS = "dataFormAndroid";
    private static final String LINKNAME_DATA_ELEMENT = "dataElement";
    private static final String LINKPARAM_ELEMENTCAT_ID = "catId";

    public static String formatSnippet(Context context, String content){
        return formatSnippet(context, content, null);
    }

    public static String formatSnippet(Context context, String content, String cssFile){
        return formatSnippet(context, content, cssFile, null);
    }

    public static String formatSnippet(Context context, String content, String cssFile, String title){
        // The language code of the preferred locale becomes the first template argument.
        String regionIso = UfLocale.Companion.getPreferred().getIsoLang();
        // The argument order must match the template's placeholders: language, title, CSS file,
        // then content.
        return context.getResources().getString(R.string.Html_StandardHtml, regionIso, (title == null ? "" : title), (cssFile == null ? "" : cssFile), content);
    }

    public static String createDiv(Context context, String text, String cssClass){
        return context.getResources().getString(R.string.Html_Div, (cssClass == null ? "" : cssClass), text);
    }

    public static void appendDiv(Context context, StringBuilder content, String text, String cssClass){
        content.append(context.getResources().getString(R.string.Html_Div, (cssClass == null ? "" : cssClass), text));
    }

    public static void appendSpan(Context context, StringBuilder content, String text, String cssClass){
        content.append(context.getResources().getString(R.string.Html_Span, (cssClass == null ? "" : cssClass), text));
    }

    public static void appendAnchor(Context context, StringBuilder content, String text){
        content.append(context.getResources().getString(R.string.Html_Anchor, text));
    }

    public static String createAnchorLink(Context context, String url, String body) {
        return context.getResources().getString(R.string.Html_AnchorLink, url, body);
    }

    public static void appendAnchorLink(Context context, StringBuilder content, String url, String body) {
        content.append(context.getResources().getString(R.string.Html_AnchorLink, url, body));
    }

    public static String createExternalLink(Context context, String url, String body, String text) {
        // The template takes body before url, so the order here differs from the parameter order.
        return context.getResources().getString(R.string.Html_ExternalLink, body, url, text);
    }

    public static String createWiserLink(Context context, String url, String body, String text) {
        return context.getResources().getString(R.string.Html_StandardLink, body, WISER_PROTOCOL + PROTOCOL_SEPARATOR + url, text);
    }

    public static String createWiserLink(Context context, String linkName, String paramName, String paramValue, String body, String text) {
        StringBuilder linkUrl = new StringBuilder(linkName);

        // The pair is added only when both name and value are non-null; otherwise the link is the
        // bare name.
        if (paramName != null && paramValue != null) {
            linkUrl.append(URL_PARAM_SEP_TOKEN_FOR_CREATE);
            linkUrl.append(paramName).append(PARAM_VALUE_SEP_TOKEN).append(paramValue);
        }

        return createWiserLink(context, linkUrl.toString(), body, text);
    }

    public static String createWiserLink(Context context, String linkName, HashMap<String, String> params, String body, String text) {
        StringBuilder linkUrl = new StringBuilder(linkName);

        // A null or empty map gives the link name with no "?".
        if (params != null && params.size() > 0) {
            linkUrl.append(URL_PARAM_SEP_TOKEN_FOR_CREATE);

            int i = 0;
            Set<String> paramNameSet = params.keySet();
            // Parameters follow HashMap iteration order. A null value is appended as the text
            // "null".
            for(String paramName : paramNameSet) {
                // The "&" goes before every pair except the first, so {a=1, b=2} can give
                // "a=1&b=2".
                if (i > 0) linkUrl.append(PARAM_SEP_TOKEN);
                linkUrl.append(paramName)
                .append(PARAM_VALUE_SEP_TOKEN)
                .append(params.get(paramName));
                i++;
            }
        }

        return createWiserLink(context, linkUrl.toString(), body, text);
    }

    public static String createWiserLink(Context context, int elementCatId, String body) {
        return createWiserLink(context, LINKNAME_DATA_ELEMENT, LINKPARAM_ELEMENTCAT_ID, String.valueOf(elementCatId), "", body);
    }

    public static Dictionary<String, String> parseWiserLinkArgs(String linkUrl) {
        String paramName;
        String paramValue;
        String[] param;

        Dictionary<String, String> params = new Hashtable<String, String>();

        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(URL_PARAMETERS_REGEX);
        Matcher matcher = pattern.matcher(linkUrl);

        // find() searches the whole string, so a URL without "?" returns an empty table.
        if (matcher.find()) {
            String urlParams = matcher.group(1);
            if (urlParams != null) {
                // The split arguments are regexes, but "&" and "=" have no special meaning there.
                String[] paramArray = urlParams.split(PARAM_SEP_TOKEN);
                for(String paramString : paramArray) {
                    param = paramString.split(PARAM_VALUE_SEP_TOKEN);
                    // A piece without a value is skipped: "a=" splits to ["a"] because trailing
                    // empty strings are dropped. In "a=1=2" only "1" is kept, and a repeated name
                    // keeps its last value.
                    if (param.length > 1) {
                        paramName = param[0];
                        paramValue = param[1];

                        params.put(paramName, paramValue);
                    }

                }
            }
        }

        return params;
    }
}
