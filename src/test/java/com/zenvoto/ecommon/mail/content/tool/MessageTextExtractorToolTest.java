/*
 * Runs the tool's main on a temporary folder holding one mail at the top and one in a subfolder,
 * with standard output captured. Each mail's body must be printed between BEGIN and END markers
 * named after its file. The nested mail appearing shows that subfolders are walked too.
 */
package com.zenvoto.ecommon.mail.content.tool;

import static org.testng.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.testng.annotations.Test;

public class MessageTextExtractorToolTest {

    @Test
    public void printsTextOfEachMailUnderFolder() throws Exception {
        File dir = Files.createTempDirectory("mails").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        // The .eml files are plain mail sources with a text/plain body.
        write(new File(dir, "plain.eml"), "Subject: one\nContent-Type: text/plain\n\nFirst body.\n");
        write(new File(sub, "nested.eml"), "Subject: two\nContent-Type: text/plain\n\nNested body.\n");

        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is redirected into a buffer so the printed text can be searched afterwards.
        System.setOut(new PrintStream(out, true));
        try {
            MessageTextExtractorTool.main(new String[] { dir.getPath() });
        }
        finally {
            // Restoring in finally keeps a failing main from leaving later tests printing into the
            // buffer.
            System.setOut(stdout);
        }
        String printed = out.toString();
        // The body must follow directly on the line after its BEGIN marker.
        assertTrue(printed.contains("*** BEGIN plain.eml ***\nFirst body.\n"), printed);
        assertTrue(printed.contains("*** END plain.eml ***"), printed);
        assertTrue(printed.contains("*** BEGIN nested.eml ***\nNested body.\n"), printed);
        assertTrue(printed.contains("*** END nested.eml ***"), printed);
    }

    private static void write(File file, String content) throws Exception {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        // Each file is marked for deletion when the JVM exits.
        file.deleteOnExit();
    }
}
