/*
 * Runs TextTool's command-line entry point on a temporary file, with a link-stripping processor
 * named by -p, and captures standard output to check that the TEXT, WORDS and FINGERPRINT sections
 * are printed and the link is gone from the word list.
 */
package com.zenvoto.ecommon.text.tool;

import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.testng.annotations.Test;

public class TextToolTest {

  @Test
  public void printsTextWordsAndFingerprintWithoutLinks() throws Exception {
    File file = File.createTempFile("texttool", ".txt");
    file.deleteOnExit();
    FileWriter writer = new FileWriter(file);
    writer.write("Visit http://example.com/page today\nquick brown fox\n");
    writer.close();

    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // System.out is swapped for an in-memory stream and restored in finally, so a failure in main
    // cannot leave later tests writing into this buffer.
    System.setOut(new PrintStream(out, true));
    try {
      TextTool.main(new String[] { "-p", "com.zenvoto.ecommon.text.process.LinkStripper",
          file.getPath() });
    }
    finally {
      System.setOut(stdout);
    }
    String printed = out.toString();
    assertTrue(printed.contains("***** TEXT *"), printed);
    assertTrue(printed.contains("***** WORDS *"), printed);
    assertTrue(printed.contains("***** FINGERPRINT *"), printed);
    assertTrue(printed.contains("[Visit, today, quick, brown, fox]"), printed);
    assertFalse(printed.contains("example.com"), printed);
  }
}
