package gov.nih.nlm.wiser.utility

import gov.nih.nlm.wiser.utility.logic.formatters.HtmlFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HtmlFormatterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun snippetsAreWholePagesInThePreferredLanguageWithTitleAndBodyClass() {
        // With the default test locale the page is marked lang "en".
        val page = HtmlFormatter.formatSnippet(context, "<p>x</p>", "refContentAndroid", "Units")
        assertTrue(page, page.startsWith("<!DOCTYPE html><html lang=\"en\">"))
        assertTrue(page, page.contains("<title>Units</title>") && page.endsWith("<body class=\"refContentAndroid\"><p>x</p></body></html>"))
        // Missing title and class are left empty, never "null".
        assertEquals(HtmlFormatter.formatSnippet(context, "<p>x</p>", null, null), HtmlFormatter.formatSnippet(context, "<p>x</p>"))
        // A class alone leaves the title element empty.
        assertTrue(HtmlFormatter.formatSnippet(context, "<p>x</p>", "c").contains("<title></title>"))
    }

    @Test
    fun elementsAndLinksTakeTheirArgumentsInOrder() {
        // One builder collects four appends in call order.
        val content = StringBuilder()
        // A null class still writes the attribute, as class="".
        HtmlFormatter.appendDiv(context, content, "text", null)
        HtmlFormatter.appendSpan(context, content, "word", "em")
        HtmlFormatter.appendAnchor(context, content, "top")
        HtmlFormatter.appendAnchorLink(context, content, "top", "Back to top")
        assertEquals("<div class=\"\">text</div><span class=\"em\">word</span><a name=\"top\"></a><a href=\"#top\">Back to top</a>", content.toString())
        assertEquals("<div class=\"box\">text</div>", HtmlFormatter.createDiv(context, "text", "box"))
        assertEquals("<a href=\"#top\">Top</a>", HtmlFormatter.createAnchorLink(context, "top", "Top"))
        // Attributes come in the order title, href, then rel="external".
        assertEquals("<a title=\"Agency\" href=\"https://example.org\" rel=\"external\">site</a>",
            HtmlFormatter.createExternalLink(context, "https://example.org", "Agency", "site"))
    }

    @Test
    fun wiserLinksCarryTheirParametersForParseWiserLinkArgs() {
        // Without a parameter the href is the bare page.
        assertEquals("<a title=\"b\" href=\"wiser://page\">t</a>", HtmlFormatter.createWiserLink(context, "page", "b", "t"))
        assertEquals("<a title=\"b\" href=\"wiser://page?id=4\">t</a>", HtmlFormatter.createWiserLink(context, "page", "id", "4", "b", "t"))
        // A null value drops the parameter entirely, giving the same link as having none.
        assertEquals("<a title=\"b\" href=\"wiser://page\">t</a>", HtmlFormatter.createWiserLink(context, "page", "id", null, "b", "t"))
        // The numeric form builds a dataElement link with a catId parameter and an empty title.
        assertEquals("<a title=\"\" href=\"wiser://dataElement?catId=7\">Cat</a>", HtmlFormatter.createWiserLink(context, 7, "Cat"))

        // A HashMap gives no fixed parameter order, so the link is parsed back and compared as a
        // map rather than as a string.
        val link = HtmlFormatter.createWiserLink(context, "page", hashMapOf("a" to "1", "b" to "2"), "", "t")
        val args = HtmlFormatter.parseWiserLinkArgs(link.substringAfter("href=\"").substringBefore("\""))
        assertEquals(mapOf("a" to "1", "b" to "2"), args.keys().toList().associateWith { args[it] })
        // An empty map adds no "?" at all.
        assertEquals("<a title=\"\" href=\"wiser://page\">t</a>", HtmlFormatter.createWiserLink(context, "page", hashMapOf(), "", "t"))
    }

    @Test
    fun parsingKeepsPairsWithValuesAndIgnoresTheFragment() {
        // For a=1 and a=2 the later value wins; "b=" and "c" have no value and are dropped;
        // "d=x=y" keeps only "x"; the "#part" fragment is ignored.
        val args = HtmlFormatter.parseWiserLinkArgs("refEngine://ref?a=1&b=&c&a=2&d=x=y#part")
        assertEquals(mapOf("a" to "2", "d" to "x"), args.keys().toList().associateWith { args[it] })
        // A trailing "?" with nothing after it, or no query at all, both give an empty result.
        assertTrue(HtmlFormatter.parseWiserLinkArgs("refEngine://ref?").isEmpty)
        assertTrue(HtmlFormatter.parseWiserLinkArgs("refEngine://ref").isEmpty)
    }
}
