package com.zenvoto.ecommon.text.token;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple tokenizer for some text.
 * 
 * @param <T>
 * 
 */
public abstract class TextTokenizer<T extends Text> implements Serializable {

  private static final long serialVersionUID = 1L;

  private static Log log = LogFactory.getLog(TextTokenizer.class);

  protected T text = null;

  /**
   * Factory method to get an instance of the given tokenizer
   * 
   * @param <T> type of {@link Text} to use here
   * @param clazz name of the implementation
   * @param text instance
   * @return a tokenizer
   * @throws TextProcessingException if instantiation fails
   */
  public static <T extends Text> TextTokenizer<T> getInstance(Class<? extends TextTokenizer<T>> clazz, T text)
    throws TextProcessingException {
    // The null check runs before instantiation, so no tokenizer object is created for null text.
    if (text == null) {
      throw new NullPointerException("The text passed to the tokenizer is null");
    }
    TextTokenizer<T> instance = null;
    try {
      instance = clazz.newInstance();
    }
    catch (Exception e) {
      String msg = "Cannot instantiate tokenizer of class " + clazz;
      log.warn(msg, e);
      throw new TextProcessingException(msg, e);
    }
    // This assignment replaces whatever the constructor stored, such as the empty Text set by the
    // no-argument WhiteSpaceTokenizer constructor.
    instance.text = text;
    return instance;
  }

  /**
   * Returns the actual {@link Text} in use
   * 
   * @return the text
   */
  public T getText() {
    return this.text; 
  }

  /**
   * Method returns all extracted tokens.
   * @return the tokens
   */
  public abstract List<String> getTokens() throws TextProcessingException;
}
