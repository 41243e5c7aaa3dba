/*
 * Tests UrlBuilder, which parses a URL's query into named parameters, lets callers add, remove and
 * read them, and rebuilds the URL with values encoded in the builder's charset. A builder gets its
 * URL through setUrl before parameters are touched; the tests cover parsing, encoding on output,
 * bean properties as parameters, and refusal of unknown charsets and malformed URLs.
 */
package com.zenvoto.ecommon.net;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.testng.annotations.Test;

public class UrlBuilderTest {

	/**
	 * Bean read by addBeanParams: a text that needs encoding, a non-String value and a null that
	 * the test expects to be skipped.
	 */
	public static class Query {
		public String getTerm() {
			return "caf\u00e9 & bar";
		}

		public Integer getPage() {
			return 2;
		}

		public String getSort() {
			return null;
		}
	}

	@Test
	public void parsesQueryAndEncodesAddedValues() throws Exception {
		// The test expects the comma to split lang and page just as an ampersand would.
		UrlBuilder builder = new UrlBuilder().setUrl("http://shop.example.com/search?lang=en,page=1");
		assertEquals(builder.getParam("lang"), "en");
		assertEquals(builder.getParam("page"), "1");
		builder.addParam("q", "red shoes&more").addParam("empty", "").removeParam("page");
		assertNull(builder.getParam("empty"));
		String url = builder.toString();
		assertTrue(url.startsWith("http://shop.example.com/search?"), url);
		assertTrue(url.contains("q=red+shoes%26more"), url);
		assertTrue(url.contains("lang=en"), url);
		// Comparing lengths rather than whole strings leaves the order of q and lang free while
		// still ruling out the empty and removed parameters.
		assertEquals(url.length(), "http://shop.example.com/search?q=red+shoes%26more&lang=en".length(), url);

		url = "http://shop.example.com/search?q=caf%C3%A9+%26+bar";
		assertEquals(new UrlBuilder().setUrl(url).toString(), url);
	}

	@Test
	public void addsBeanPropertiesInTheBuildersEncoding() throws Exception {
		UrlBuilder builder = new UrlBuilder("ISO-8859-1").setUrl("http://x.example.com/", false);
		builder.addBeanParams(new Query());
		// Under ISO-8859-1 the accented letter becomes one escaped byte, spaces become plus signs
		// and the ampersand is escaped, and getParam returns this encoded form.
		assertEquals(builder.getParam("term"), "caf%E9+%26+bar");
		assertEquals(builder.getParam("page"), "2");
		assertNull(builder.getParam("sort"));
	}

	@Test
	public void refusesBadEncodingsAndUrls() {
		try {
			new UrlBuilder("NO-SUCH-CHARSET");
			fail();
		}
		catch (UnsupportedEncodingException expected) {
		}
		for (String url : new String[] { "no url at all", "http://x.example.com/?a=1?b=2" }) {
			try {
				new UrlBuilder().setUrl(url);
				fail("accepted " + url);
			}
			catch (MalformedURLException expected) {
			}
		}
	}
}
