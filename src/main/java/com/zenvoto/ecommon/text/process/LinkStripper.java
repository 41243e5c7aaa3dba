package com.zenvoto.ecommon.text.process;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;

import java.util.Properties;

/**
 * This class implements an {@link TextProcessor} that takes a text and removes all elements that
 * look like hyperlinks from it. The actual detection of hyperlinks is done via regex.
 */
public class LinkStripper implements TextProcessor {

  public static final String LINK_REGEX = "https?:\\/\\/[^\"<\\s]*";

  @Override
  public void init(Properties props) {
  }

  @Override
  public Text process(Text text) throws TextProcessingException {
    String content = text.getContent();
    content = content.replaceAll(LINK_REGEX, " ");
    return text.getFactory().getInstance(content);
  }
}
