/*
 * Exercises the text processing pipeline through its public entry points: the alphanumeric filter
 * and whitespace tokenizer on single Text values, a fixed TextProcessorChain, a
 * DynamicTextProcessorChain built from class names in Properties, and the TextFactory that carries
 * a processor and fingerprint class into each Text it creates. The chain test relies on processors
 * editing the given Text in place, so its word list changes after process. The factory test checks
 * that freezeConfig blocks later setters, while a clone starts unfrozen and can be reconfigured.
 */
package com.zenvoto.ecommon.text.process;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.zenvoto.ecommon.exceptions.ImmutableObjectException;
import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextFactory;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.text.atsa.AlphaNumericTriageTable;
import com.zenvoto.ecommon.text.token.TextTokenizer;
import com.zenvoto.ecommon.text.token.WhiteSpaceTokenizer;

import java.util.Arrays;
import java.util.Properties;

import org.testng.annotations.Test;

public class TextProcessingTest {

  @Test
  public void alphaNumericFilterAndTokenizer() throws Exception {
    // Each run of characters other than letters and digits is expected to collapse to one space.
    // The trailing '!' therefore leaves a trailing space, and an input made only of punctuation
    // becomes a single space.
    assertEquals(new AlphaNumericFilter().process(new Text("a - b,c!")).getContent(), "a b c ");
    assertEquals(new AlphaNumericFilter().process(new Text("!")).getContent(), " ");
    Text text = new Text("  Hello,\tworld!  foo-bar ");
    // Tabs, commas, hyphens and the surrounding blanks all act as separators here, and leading or
    // trailing blanks yield no empty tokens.
    assertEquals(TextTokenizer.getInstance(WhiteSpaceTokenizer.class, text).getTokens(),
        Arrays.asList("Hello", "world", "foo", "bar"));
    assertEquals(new WhiteSpaceTokenizer(new Text("")).getTokens().size(), 0);
    // getInstance must fail with NullPointerException on a null Text rather than return a
    // tokenizer.
    expectThrows(NullPointerException.class, () -> TextTokenizer.getInstance(WhiteSpaceTokenizer.class, null));
  }

  @Test
  public void chainProcessesInPlaceInOrder() throws Exception {
    TextProcessorChain chain = new TextProcessorChain();
    chain.addProcessor(new LinkStripper());
    chain.addProcessor(new AlphaNumericFilter());
    Text text = new Text("go http://x.org/p?q=1, now!");
    // Before processing, getWords splits the link into its alphanumeric pieces; the assertion
    // after process contrasts with this baseline.
    assertEquals(text.getWords(), Arrays.asList("go", "http", "x", "org", "p", "q", "1", "now"));
    // process hands back the very Text it was given, so its content is changed in place.
    assertSame(chain.process(text), text);
    // The stripper runs first, so the filter never sees the link's pieces, and each punctuation
    // run becomes one space.
    assertEquals(text.getContent(), "go now ");
    assertEquals(text.getWords(), Arrays.asList("go", "now"));
    // A link alone is replaced by one space and the spaces on either side stay, so three spaces
    // separate the words.
    assertEquals(new LinkStripper().process(new Text("go https://x.org/p now")).getContent(), "go   now");
  }

  @Test
  public void dynamicChainLoadsProcessorsByName() throws Exception {
    Properties props = new Properties();
    // The class list is comma separated with blanks around the names, which init is expected to
    // trim before loading.
    props.setProperty("procs", " " + LinkStripper.class.getName() + " , " + MockProcessor.class.getName());
    DynamicTextProcessorChain chain = new DynamicTextProcessorChain();
    chain.setTextProcessorClassNamesPropertyKey("procs");
    chain.init(props);
    assertEquals(chain.getProcessors().size(), 2);
    assertTrue(chain.getProcessors().get(0) instanceof LinkStripper);
    assertEquals(chain.process(new Text("a http://b c")).getContent(), "a   c");

    // A fresh chain has no custom key set, so it reads TEXT_PROCESSOR_CLASS_NAMES; a class that
    // cannot be loaded makes init throw TextProcessingException.
    props.setProperty(DynamicTextProcessorChain.TEXT_PROCESSOR_CLASS_NAMES, "no.such.Processor");
    expectThrows(TextProcessingException.class, () -> new DynamicTextProcessorChain().init(props));
  }

  @Test
  public void factoryConfiguresAndFreezes() throws Exception {
    // The empty Text only serves to obtain a factory that carries its fingerprint and tokenizer
    // classes.
    TextFactory factory = new Text("", AlphaNumericTriageTable.class, WhiteSpaceTokenizer.class).getFactory();
    factory.setProcessor(new LinkStripper());
    Text text = factory.getInstance("a http://b c");
    assertEquals(text.getContent(), "a   c");
    assertSame(text.getFingerPrintClass(), AlphaNumericTriageTable.class);

    factory.freezeConfig();
    // After freezeConfig each setter tried here throws ImmutableObjectException, even when given
    // null.
    expectThrows(ImmutableObjectException.class, () -> factory.setProcessor(null));
    expectThrows(ImmutableObjectException.class, () -> factory.configure(new Text("")));
    // The clone is not frozen. Configuring it from a default Text resets the fingerprint class to
    // DEF_FINGER_PRINT_CLASS but keeps the link stripper, as the two assertions below show.
    TextFactory copy = (TextFactory) factory.clone();
    assertFalse(copy.isConfigFrozen());
    copy.configure(new Text(""));
    assertEquals(copy.getInstance("x http://y").getContent(), "x  ");
    assertSame(copy.getInstance("x").getFingerPrintClass(), Text.DEF_FINGER_PRINT_CLASS);
  }
}
