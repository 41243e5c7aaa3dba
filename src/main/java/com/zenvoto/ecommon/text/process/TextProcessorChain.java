package com.zenvoto.ecommon.text.process;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.util.ToStringBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * A text processor that processes other {@link TextProcessor}s. Processors can be added and the
 * chain processor calls them all from first to last.  All processors are initialized via the
 * text processor chain's init method. 
 * <p>
 * After passing the text through 
 * all transformers, the result is returned and can be used as an input for another text processor.
 * <p>
 * Thread safety of the chain depends (fully) on the thread safety of the underlying processors. The
 * chain doesn't implement explicit synchronization.
 */
public class TextProcessorChain implements TextProcessor {

  private List<TextProcessor> processors;

  public TextProcessorChain() { }

  public TextProcessorChain(List<TextProcessor> processors) {
    // The given list is used as-is, not copied, so later changes to it also change the chain.
    this.processors = processors; 
  }

  public List<TextProcessor> getProcessors() {
    // The list is created lazily, so a chain built with the no-argument constructor starts empty
    // instead of null.
    if (this.processors == null) {
      this.processors = new LinkedList<TextProcessor>();
    }
    return this.processors;
  }

  public boolean addProcessor(TextProcessor processor) {
    return getProcessors().add(processor);
  }

  public boolean removeProcessor(TextProcessor processor) {
    return getProcessors().remove(processor);
  }

  @Override
  public void init(Properties props) throws TextProcessingException {
    // Processors are initialised in list order. If one throws, the ones after it stay
    // uninitialised.
    for (TextProcessor processor : getProcessors()) {
      processor.init(props);
    }
  }

  @Override
  public Text process(Text text) throws TextProcessingException {
    // Every processor receives the same Text instance, and that instance is what gets returned.
    for (TextProcessor p : getProcessors()) {
      // TODO think about other then in-place transformations. At the moment the outterMost text
      // element is passed to the processor and the turned text is a direct replacement of the
      // original one. The Text implementations don't maintain past states (i.e. char offsets and
      // transformations)
      text.processBy(p);
    }
    return text;
  }

  @Override
  public String toString() {
    ToStringBuilder buf = ToStringBuilder.getDefaultInstance(this);
    for (TextProcessor proc : getProcessors()) {
      buf.append(proc.toString());
    }
    return buf.toString();
  }
}
