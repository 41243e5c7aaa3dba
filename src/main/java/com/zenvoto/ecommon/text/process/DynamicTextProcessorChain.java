package com.zenvoto.ecommon.text.process;

import com.zenvoto.ecommon.text.TextProcessingException;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Text processor chain which configures it processors dynamically. The concrete processors are
 * defined by a property which holds the class names of the concrete processors (esp.
 * {@link TextProcessorChain#addProcessor(TextProcessor)} are used to add the pre-configured and
 * instantiated and initialized processors to the chain. By default the key
 * DynamicTextProcessorChain#TEXT_PROCESSOR_CLASS_NAMES is used to reference the property. The key
 * may be customized via
 * {@link DynamicTextProcessorChain#setTextProcessorClassNamesPropertyKey(String)}.
 * 
 * 
 */
public class DynamicTextProcessorChain extends TextProcessorChain {

  private static final Log log = LogFactory.getLog(DynamicTextProcessorChain.class);

  /**
   * The default key to get the text processor names from the properties
   */
  public static final String TEXT_PROCESSOR_CLASS_NAMES =
      "com.zenvoto.ecommon.text.processor.class.names";

  private String processorClassNamesPropertyKey = TEXT_PROCESSOR_CLASS_NAMES;

  @Override
  public void init(Properties props) throws TextProcessingException {

    // Class names are read and trimmed before anything is loaded, so " A , B " yields "A" and "B".
    List<String> processorClassNames = getProcessorClassNames(props);

    for (String className : processorClassNames) {
      try {

        @SuppressWarnings("unchecked")
        Class<? extends TextProcessor> clazz = (Class<? extends TextProcessor>) Class
          .forName(className);

        // Processors are appended in the listed order, which is also the order they run in. The
        // class needs an accessible no-argument constructor.
        this.addProcessor(clazz.newInstance());

      }
      catch (Exception e) {
        String msg = "error on initialzing dynamic text processor: " + e.getMessage();
        log.error(msg, e);
        throw new TextProcessingException(msg, e);
      }
    }

    // init the processors
    super.init(props);
  }

  /**
   * Hook to customize the key for accessing the processor class names from the properties.
   * 
   * @param key name
   */
  public void setTextProcessorClassNamesPropertyKey(String key) {
    this.processorClassNamesPropertyKey = key;
  }

  // helper method to retrieve property value and to split it inti the processor class names.
  // cut white space is important (using
  // the java doc case!)
  private List<String> getProcessorClassNames(Properties props) throws TextProcessingException {

    String value = props.getProperty(this.processorClassNamesPropertyKey);
    if (value == null) {
      throw new TextProcessingException("no text processor class names under " + this.processorClassNamesPropertyKey);
    }

    // Arrays.asList returns a fixed-size list. Replacing elements with set works, but adding or
    // removing would not.
    List<String> values = Arrays.asList(value.split(","));

    for (int i = 0; i < values.size(); i++) {
      values.set(i, values.get(i).trim());
    }

    return values;
  }
}
