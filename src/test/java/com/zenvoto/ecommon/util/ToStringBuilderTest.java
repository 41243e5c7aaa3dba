/*
 * Pins the output format of ToStringBuilder and CollectionToStringBuilder: append writes a
 * delimiter before each item while add writes text with none, and the collection builder brackets
 * its own output and each nested iterable.
 */
package com.zenvoto.ecommon.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.util.Arrays;

import org.testng.annotations.Test;

public class ToStringBuilderTest {

	@Test
	public void delimitsItemsButNotAddedText() {
		assertEquals(ToStringBuilder.getDefaultInstance(this).append("a", 1).append(null, '/').add("!").toString(),
				"ToStringBuilderTest:a:1/null!");
		assertEquals(new ToStringBuilder('-').add("x").appendAll(Arrays.asList("y", "z")).toString(), "x-y-z");
	}

	@Test
	public void collectionBuilderBracketsNestedIterables() {
		ToStringBuilder builder = ToStringBuilder.getBestFitInstance(Arrays.asList(1));
		assertTrue(builder instanceof CollectionToStringBuilder);
		builder.append("a").append(Arrays.asList(1, 2)).append(Arrays.asList());
		assertEquals(builder.toString(), "[a,[1,2],[]]");
		// Items passed to add are written without the ';' delimiter, so p and q run together
		// inside two pairs of brackets.
		assertEquals(new CollectionToStringBuilder(';').add(Arrays.asList("p", "q")).toString(), "[[pq]]");
	}
}
