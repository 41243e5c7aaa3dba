package com.zenvoto.ecommon.text.process;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;

import java.util.Properties;

/**
 * A mock processor that simply returns the text given and does nothing more.
 * 
 */
public class MockProcessor implements TextProcessor {

  /**
   * The properties are ignored, so repeated init calls have no effect.
   */
  @Override
  public void init(Properties props) {
  }

  @Override
  public Text process(Text text) throws TextProcessingException {
    // The same instance is returned unchanged, so this can stand in as a no-op chain member.
    return text;
  }
}
