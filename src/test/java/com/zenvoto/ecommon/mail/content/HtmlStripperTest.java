package com.zenvoto.ecommon.mail.content;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.zenvoto.ecommon.text.Text;

import org.testng.annotations.Test;

public class HtmlStripperTest {

    @Test
    public void stripsTagsUnlessTextIsMarkup() throws Exception {
        HtmlStripper stripper = new HtmlStripper();
        Text html = new Text("<p>Hello <b>World</b></p>");
        assertEquals(stripper.process(html).getContent().trim(), "Hello World");

        MimeText markup = new MimeText("<p>Hello</p>", MimeText.TEXT_HTML);
        assertSame(stripper.process(markup), markup);
    }
}
