/*
 * Command-line tool that reads a file, builds a Text through a TextFactory and prints the text,
 * its words and its fingerprint under starred banners. getTool parses options that set the
 * factory's fingerprint class, tokenizer class and processor chain, and takes the first remaining
 * argument as the file name. main then prints these settings and the results, and any exception
 * ends with a stack trace and exit code 1. getText reads the file only once and caches the Text,
 * so main's three calls share one instance.
 */
package com.zenvoto.ecommon.text.tool;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextFactory;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.text.process.DynamicTextProcessorChain;
import com.zenvoto.ecommon.util.Assertions;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * This class implements a command line tool to analyze text by use of smart text fingerprinting.
 * The tool is configurable in many aspects.
 * 
 * 
 */
public class TextTool {

  private static final int LINE_LENGTH = 80;

  private TextFactory factory;
  private String content;
  private Text text;
  private String filename;

  public TextTool() {
    this.factory = new TextFactory();
    this.content = null;
    this.text = null;
    this.filename = null;
  }

  /**
   * The file named by filename is read in full on the first call, so filename must already be set
   * by getTool. Later calls return the cached Text without touching the file.
   */
  public Text getText() throws TextProcessingException, IOException {
    if (this.text == null) {
      File textFile = new File(this.filename);
      BufferedReader reader = new BufferedReader(new FileReader(textFile), 1024);
      String line = null;
      StringBuilder buf = new StringBuilder();
      try {
        do {
          line = reader.readLine();
          // readLine drops the line terminators, so each line gets its own back.
          buf.append((line != null) ? line + "\n" : "");
        } while (line != null);
      }
      finally {
        reader.close();
      }
      this.content = buf.toString();
      this.text = this.factory.getInstance(this.content);
    }
    return this.text;
  }

  public static void main(String[] args) {
    try {
      TextTool tool = getTool(args);

      printLine();
      System.out.println("Textual analysis of: " + tool.filename + " using ...");
      System.out.println(" * fingerprint:\t" + tool.factory.getFingerPrintClass().getSimpleName());
      System.out.println(" * tokenizer:\t" + tool.factory.getTokenizerClass().getSimpleName());
      System.out.println(" * processors:\t" + tool.factory.getProcessor());
      printLine();
      System.out.println();
      printObject("TEXT", tool.getText());
      System.out.println();
      printObject("WORDS", tool.getText().getWords());
      System.out.println();
      printObject("FINGERPRINT", tool.getText().getFingerprint());
      System.out.println();
    }
    catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  private static void printObject(String name, Object obj) {
    printLine();
    printLine(name);
    printLine();
    if (obj instanceof Text) {
      Text t = (Text) obj;
      System.out.println(t.getContent());
    }
    else {
      System.out.println(obj.toString());
    }
    printLine();
  }

  /**
   * With a title, prints 5 stars, the title with one space on each side, then the remaining stars,
   * so the line totals LINE_LENGTH. For "TEXT" that is 5 + 6 + 69 = 80. A title longer than 73
   * characters gives a negative remainder, and no trailing stars are printed.
   */
  private static void printLine(String title) {
    if (title != null && title.length() > 0) {
      int intro = 5;
      // the two spaces around the title are part of the line
      int remainder = LINE_LENGTH - intro - (title.length()) - 2;
      printLineElem(intro);
      System.out.print(" " + title + " ");
      printLineElem(remainder);
    }
    else {
      printLineElem(LINE_LENGTH);
    }
    System.out.println();
  }

  private static void printLine() {
    printLine(null);
  }

  private static void printLineElem(int times) {
    for (int i = 0; i < times; i++) {
      System.out.print('*');
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static TextTool getTool(String[] args)  throws Exception{
    TextTool tool = new TextTool();
    // Each of -f, -t and -p requires an argument, as marked by the colons in the option string.
    Getopt getopt = new Getopt("texttool", args, "f:t:p:");
    int c;

    while ((c = getopt.getopt()) != -1) {
      switch (c) {
      case 'f':
        tool.factory.setFingerPrintClass((Class) Class.forName(getopt
          .getOptarg()));
        break;
      case 't':
        tool.factory.setTokenizerClass((Class) Class.forName(getopt
          .getOptarg()));
        break;
      case 'p':
        // The -p value is a comma-separated list of processor class names. The chain loads and
        // initializes them at once, so a bad class name fails here, during option parsing.
        Properties props = new Properties();
        props.setProperty(DynamicTextProcessorChain.TEXT_PROCESSOR_CLASS_NAMES, getopt.getOptarg());
        DynamicTextProcessorChain processor = new DynamicTextProcessorChain();
        processor.init(props);
        tool.factory.setProcessor(processor);
        break;
      case '?':
        break; // getopt writes the error message
      default:
        Assertions.fail("getopt returned non specified option character: " + c);
        break;
      }
    }

    // getOptind points at the first argument after the options. Only that one is used as the file
    // name, and any later ones are ignored.
    int argIdx = getopt.getOptind();
    if (argIdx < args.length) {
      tool.filename = args[argIdx];
    }
    else {
      throw new IllegalArgumentException("no argument passed");
    }
    return tool;
  }
}
