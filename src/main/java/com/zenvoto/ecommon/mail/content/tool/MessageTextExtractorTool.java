/*
 * Command-line tool that takes exactly one path and prints the text of the mail stored there. A
 * directory is walked recursively, and each regular file is read as a MIME message, reduced to
 * text by MessageTextUtil and printed between BEGIN and END marker lines. The first exception
 * stops the whole walk and is reported on standard error.
 */
package com.zenvoto.ecommon.mail.content.tool;

import com.zenvoto.ecommon.mail.MessageUtil;
import com.zenvoto.ecommon.mail.content.MessageTextUtil;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.util.Assertions;

import java.io.File;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public class MessageTextExtractorTool {

    private String filename;

    public static void main(String[] args) {
        MessageTextExtractorTool tool = new MessageTextExtractorTool(args);
        tool.run();
    }

    public MessageTextExtractorTool(String[] args) {
        // With any other argument count the JVM exits with status 1 here, so main never reaches
        // run without a filename.
        if (args.length != 1) {
            printUsage();
            System.exit(1);
        }
        filename = args[0];
    }

    private void printUsage() {
        System.err.println("usage: java MessageTextExtractorTool <path-to-mime-sourec>");
    }

    protected void printMail(File file) throws IllegalArgumentException, IOException, MessagingException,
            TextProcessingException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                printMail(child);
            }
        } else if (file.isFile()) {
            System.out.println("\n*** BEGIN " + file.getName() + " ***");

            MimeMessage mail = MessageUtil.readMimeMessage(file);
            String content = MessageTextUtil.getTextualContent(mail);
            System.out.println(content);

            System.out.println("*** END " + file.getName() + " ***\n ");
        } else {
            // Reached for a path that is neither a directory nor a regular file, such as one that
            // does not exist.
            Assertions.fail();
        }
    }

    public void run() {
        try {
            printMail(new File(filename));
        } catch (Exception e) {
            System.err.println("error during text extraction: " + e);
            e.printStackTrace();
        }
    }

}
