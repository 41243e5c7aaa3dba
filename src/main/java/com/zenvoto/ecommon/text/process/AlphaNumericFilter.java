package com.zenvoto.ecommon.text.process;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;

import java.util.Properties;

/**
 * This class implements a {@link TextProcessor} that substitutes all non alnum characters in text
 * by space, or removes them where they are next to whitespace.
 */
public class AlphaNumericFilter implements TextProcessor {

  public static final char SPACE = ' ';

  @Override
  public void init(Properties props) {
  }

  @Override
  public Text process(Text text) throws TextProcessingException {
    StringBuilder content = new StringBuilder(text.getContent());

    for (int i = 0; i < content.length(); i++) {
      char c = content.charAt(i);

      // Whitespace counts as non-alphanumeric too. A whitespace character that has a whitespace
      // neighbour is deleted, so runs of whitespace shrink to one.
      if (!Character.isLetterOrDigit(c)) {
        // At either end the character is its own neighbour. A single "!" becomes a space.
        int preIdx = (i == 0) ? i: i - 1;
        int postIdx = (i == (content.length() - 1)) ? i : i + 1;
        char pre = content.charAt(preIdx);
        char post = content.charAt(postIdx);

        if (Character.isWhitespace(pre) || Character.isWhitespace(post)) {
          content.deleteCharAt(i);
          // Stepping back keeps the index on the character that moved into the deleted position.
          // For example, "a - b" becomes "a b" and "a-b" becomes "a b".
          --i;
        } else {
          content.setCharAt(i, SPACE);
        }
      }
    }

    return text.getFactory().getInstance(content.toString());
  }
}
