package com.zenvoto.ecommon.text.process;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;

import java.util.Properties;

/**
 * A common text processor interface. 
 * <p> 
 * All implementations have to guarantee 
 * that a call to the <code>processor.init(Properties)</code> method has to configure the processor
 * appropriately. Please assume that <code>init()</code> may successfully be called numerous times.
 * The method signature defines also that no exception may be thrown, excepting all kind of
 * {@link RuntimeException}. All checked exceptions have to be wrapped into
 * {@link TextProcessingException} and to be thrown. 
 * <p>
 * All implementations should ensure that the
 * {@link TextProcessor#process(Text)} method is thread safe.
 */
public interface TextProcessor {

  /**
   * Inistial method call into the processor. Properties are passed as an arbitrary map.
   * 
   * @param props key/value pairs
   * @exception TextProcessingException
   */
  void init(Properties props) throws TextProcessingException;

  /**
   * Methods processes text an (semantically) returns the resulting text.
   * 
   * @param text
   * @return processed text
   * @exception TextProcessingException if the text can't be processed due to unrecoverable
   *              problems. Implementations should ensure thread safety of this method.
   */
  Text process(Text text) throws TextProcessingException;
}
