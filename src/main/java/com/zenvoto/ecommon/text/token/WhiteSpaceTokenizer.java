/*
 * Splits a Text into tokens: getTokens first runs its content through AlphaNumericFilter, then
 * walks the filtered string from one whitespace character to the next and collects each non-empty
 * piece in order.
 */
package com.zenvoto.ecommon.text.token;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.text.process.AlphaNumericFilter;
import com.zenvoto.ecommon.text.process.TextProcessor;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple text tokenizer which returns a list of non whitespace separated parts. All characters
 * recognized to be a whitespace in term of {@link Character#isWhitespace(char) } are recognized.
 * 
 * 
 */
public class WhiteSpaceTokenizer extends TextTokenizer<Text> {

  private static final long serialVersionUID = 1L;

  public WhiteSpaceTokenizer() {
    // Starts with an empty text; the parent's getInstance assigns its own text to this field after
    // calling this constructor.
    this.text = new Text("");
  }

  public WhiteSpaceTokenizer(Text text) {
    this.text = text; 
  }

  @Override
  public List<String> getTokens() throws TextProcessingException {
    TextProcessor filter = new AlphaNumericFilter();
    Text t = filter.process(text);
    String content = t.getContent();
    List<String> tokens = new LinkedList<String>();

    int start = 0;
    int end = -1;
    int len = content.length();

    // Each pass starts just after the previous whitespace, and end reaching len stops the loop.
    // For "ab cd", the passes give "ab" (end 2) and then "cd" (end 5). Empty content gives one
    // empty piece, which is dropped.
    while (end < len) {
      start = end + 1;
      end = indexOfNextWhitespaceInString(content, start);
      if (end == -1) {
        end = len;
      }
      String tok = content.substring(start, end).trim();
      if (tok.length() > 0) {
        tokens.add(tok);
      }
    }
    return tokens;
  }

  /**
   * The end of the string is detected by charAt throwing, and that case is reported as -1.
   */
  private static int indexOfNextWhitespaceInString(String string, int start) {
    int index = start;
    try {
      while (true) {
        char ch = string.charAt(index);
        if (Character.isWhitespace(ch)) {
          break;
        }
        index++;
      }
    }
    catch (IndexOutOfBoundsException e) {
      return -1;
    }
    return index;
  }
}
