/*
 * Checks HtmlUtils in both directions. Named entities must decode to characters, markup characters
 * and non-ASCII letters must encode to entities, and tag stripping must leave only text.
 * textFromHTML must also decode entities after stripping.
 */
package com.zenvoto.ecommon.html;

import static org.testng.Assert.assertEquals;

import org.testng.annotations.Test;

public class HtmlUtilsTest {

	@Test
	public void convertsEscapesAndStrips() {
		assertEquals(HtmlUtils.convertCharacterEntities("a &amp; b &lt;c&gt; &eacute;"), "a & b <c> \u00e9");
		assertEquals(HtmlUtils.escapeHTML("<b>x & y</b>"), "&lt;b&gt;x &amp; y&lt;/b&gt;");
		assertEquals(HtmlUtils.makeCharacterEntities("caf\u00e9 & \"q\""), "caf&eacute; &amp; &quot;q&quot;");
		assertEquals(HtmlUtils.stripHTMLTags("<p>Hello <b>world</b></p>"), "Hello world");
		assertEquals(HtmlUtils.textFromHTML("<p>Hello <b>world</b> &amp; you</p>"), "Hello world & you");
	}
}
