/*
 * Tests JSMSSender against an Smsc started in the same JVM, whose printed output the tests search
 * for delivered messages. One Smsc serves the whole class and writes into a shared buffer that is
 * cleared before every test, so each test reads back only what it caused. The tests cover a send
 * to two recipients, a refused bind, a session kept by init across two sends, and closing the
 * connection after a failed submit.
 */
package com.zenvoto.ecommon.sms;

import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.mail.MessagingException;

import org.apache.commons.lang.StringUtils;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import com.logica.smpp.Connection;

import smsc.Smsc;

public class JSMSSenderTest {

  /**
   * Holds the Smsc output as UTF-8 so the accented text in one test can be matched.
   */
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

  private Smsc smsc;

  @BeforeClass
  public void startSmsc() throws Exception {
    // Port 0 is passed here, and senders connect to whatever port getPort reports.
    smsc = new Smsc(0, "esme", "secret", new PrintStream(printed, true, "UTF-8"));
  }

  @AfterClass(alwaysRun = true)
  public void stopSmsc() throws Exception {
    smsc.close();
  }

  @BeforeMethod
  public void clearPrinted() {
    printed.reset();
  }

  /**
   * The password decides whether the bind succeeds; only the one given to the Smsc is expected to
   * be accepted.
   */
  private JSMSSender sender(String password) {
    JSMSSender sender = new JSMSSender("127.0.0.1", smsc.getPort());
    sender.setSystemId("esme");
    sender.setPassword(password);
    sender.setFrom("+3600000");
    return sender;
  }

  @Test
  public void sendsTextToEachRecipient() throws Exception {
    JSMSSender sender = sender("secret");
    // addTOs takes a comma-separated list, and each number gets its own message.
    sender.addTOs("+3611111,+3622222");
    sender.setText("Hello there");
    sender.send();
    String out = printed.toString("UTF-8");
    assertTrue(out.contains("From +3600000 to +3611111: Hello there"), out);
    assertTrue(out.contains("From +3600000 to +3622222: Hello there"), out);
  }

  @Test
  public void rejectedBindFailsWithItsStatus() {
    JSMSSender sender = sender("wrong");
    sender.addTO("+3611111");
    sender.setText("never");
    try {
      sender.send();
      fail("sent with a wrong password");
    }
    catch (MessagingException e) {
      // The error is expected to carry the bind status reported by the Smsc.
      assertTrue(e.getMessage().contains("Couldn't bind. Status=13"), e.getMessage());
    }
    finally {
      sender.close();
    }
    // The bind failed before any submit, so the text never reaches the Smsc output.
    assertFalse(printed.toString().contains("never"), printed.toString());
  }

  @Test
  public void initKeepsSessionForSeveralSends() throws Exception {
    JSMSSender sender = sender("secret");
    sender.init();
    try {
      sender.addTO("+3611111");
      sender.setText("first");
      sender.send();
      // Non-ASCII characters are expected to arrive unchanged.
      sender.setText("second őű");
      sender.send();
    }
    finally {
      sender.close();
    }
    String out = printed.toString("UTF-8");
    assertTrue(out.contains("+3611111: first"), out);
    assertTrue(out.contains("+3611111: second őű"), out);
  }

  /**
   * getDeclaredField does not search superclasses, so the caller names the class that declares the
   * field.
   */
  private static Object field(Object object, Class<?> declaring, String name) throws Exception {
    Field field = declaring.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(object);
  }

  @Test
  public void failedSendClosesTheConnectionItOpened() throws Exception {
    JSMSSender sender = sender("secret");
    sender.addTO("+3611111");
    sender.setText("first");
    sender.send();
    // A short message holds at most 254 octets, so this submit fails after the bind.
    sender.setText(StringUtils.repeat("x", 300));
    try {
      sender.send();
      fail("sent an overlong text");
    }
    catch (MessagingException expected) {
    }
    Object conn = field(sender, JSMSSender.class, "conn");
    // Passes when the sender dropped its connection or the connection's open field is null, which
    // the test takes as closed.
    assertTrue(conn == null || field(conn, Connection.class, "open") == null, "connection left open");
  }
}
