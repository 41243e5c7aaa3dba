/*
 * Checks the typed accessors of GenericSetting, which parse its string value. Lists split on
 * commas with surrounding spaces trimmed, booleans accept a case-insensitive true and treat
 * anything else, null included, as false, and dates use a year-month-day pattern unless another
 * pattern is given.
 */
package com.zenvoto.ecommon.prefs.config;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.testng.annotations.Test;

public class GenericSettingTest {

  @Test
  public void convertsValues() throws Exception {
    assertEquals(new GenericSetting("n", "a, b ,c").getListValues(), Arrays.asList("a", "b", "c"));
    assertEquals(new GenericSetting("n", "42").getIntValue(), 42);
    assertEquals(new GenericSetting("n", "9000000000").getLongValue(), 9000000000L);
    assertEquals(new GenericSetting("n", "1.5").getDoubleValue(), 1.5);
    assertTrue(new GenericSetting("n", "TRUE").getBooleanValue());
    assertFalse(new GenericSetting("n", "yes").getBooleanValue());
    assertFalse(new GenericSetting("n", null).getBooleanValue());
    assertEquals(new GenericSetting("n", "2024-02-29").getDateValue(),
        new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29"));
    assertEquals(new GenericSetting("n", "29.02.2024").getDateValue("dd.MM.yyyy"),
        new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29"));
  }

  @Test
  public void rejectsMalformedValues() {
    try {
      // Numbers are not trimmed the way list entries are, so a leading space makes parsing fail.
      new GenericSetting("n", " 5").getIntValue();
      fail("int");
    } catch (NumberFormatException expected) {}
    try {
      // Without an explicit pattern the day-first text is rejected with ParseException.
      new GenericSetting("n", "29.02.2024").getDateValue();
      fail("date");
    } catch (ParseException expected) {}
  }
}
