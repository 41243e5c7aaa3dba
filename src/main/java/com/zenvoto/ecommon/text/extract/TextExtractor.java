package com.zenvoto.ecommon.text.extract;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextFactory;
import com.zenvoto.ecommon.text.TextProcessingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The text extractor interface.
 * 
 * @param <T>
 */
public abstract class TextExtractor<T> {

  private static final Log log = LogFactory.getLog(TextExtractor.class);

  private T textHolder;

  /**
   * Factory method to get an instance of the extractor passed by the class name parameter. The
   * content to extract the text from is passed by the textHolder parameter. The type of the content
   * is defined by the generic type T.
   * 
   * @param <T> content type
   * @param clazz text extractor class
   * @param textHolder content
   * @return text extractor inst
   * @exception TextProcessingException if the extractor isn't instantiable
   */
  public static <T> TextExtractor<T> getInstance(Class<? extends TextExtractor<T>> clazz, T textHolder)
      throws TextProcessingException {
    // The null check comes before instantiation, so no instance is created for a missing holder.
    if (textHolder == null) {
      throw new NullPointerException("Text holder is is null");
    }
    TextExtractor<T> instance = null;
    try {
      // The extractor class needs an accessible no-argument constructor. Any failure here,
      // including a constructor exception, is logged and rethrown as TextProcessingException.
      instance = clazz.newInstance();
    }
    catch (Exception e) {
      String msg = "Cannot instantiate text extractor of class " + clazz;
      log.warn(msg, e);
      throw new TextProcessingException(msg, e);
    }
    // The holder is set only after construction, so a subclass constructor still sees it as null.
    instance.textHolder = textHolder;
    return instance;
  }

  /**
   * Returns the content to extract text from.
   * 
   * @return textHolder
   */
  public T getTextHolder() {
    return this.textHolder;
  }

  /**
   * Standard interface method to extract the text. The real extraction is done by the extractors
   * implementing the methods.
   * 
   * @return the extracted text
   * 
   * @exception TextProcessingException if there is a problem caused by the text to be extracted or
   *              get somehow wrong while extracting the text
   */
  public abstract Text getText() throws TextProcessingException;

  /**
   * Standard interface method to extract the text. The real extraction is done by the extractors
   * implementing the methods.
   * 
   * @param factory {@link TextFactory} to use
   * @return the extracted text
   * 
   * @exception TextProcessingException if there is a problem caused by the text to be extracted or
   *              get somehow wrong while extracting the text
   */
  public abstract Text getText(TextFactory factory) throws TextProcessingException;
}
