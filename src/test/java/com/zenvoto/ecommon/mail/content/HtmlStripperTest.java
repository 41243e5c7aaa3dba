/*
 * Checks that HtmlStripper removes tags from a plain Text and from a MimeText typed as HTML,
 * including one with a charset parameter. A MimeText typed as plain text must come back untouched.
 */
package com.zenvoto.ecommon.mail.content;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.zenvoto.ecommon.text.Text;

import org.testng.annotations.Test;

public class HtmlStripperTest {

    @Test
    public void stripsTagsUnlessTextIsKnownNotToBeMarkup() throws Exception {
        HtmlStripper stripper = new HtmlStripper();
        Text html = new Text("<p>Hello <b>World</b></p>");
        assertEquals(stripper.process(html).getContent().trim(), "Hello World");

        assertEquals(stripper.process(new MimeText("<p>Hello</p>", MimeText.TEXT_HTML)).getContent().trim(), "Hello");
        assertEquals(stripper.process(new MimeText("<p>Hi</p>", "text/html; charset=UTF-8")).getContent().trim(), "Hi");
        MimeText plain = new MimeText("a <b> c", MimeText.TEXT_PLAIN);
        // assertSame proves that known plain text is returned as the very same object, not
        // stripped or copied.
        assertSame(stripper.process(plain), plain);
    }
}
