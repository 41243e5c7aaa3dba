/*
 * Sends mails through the standard Transport using the mock properties and reads them back from
 * MockMailbox, which is static and cleared before each test. One send to two recipients must give
 * each INBOX its own copy, in send order. A plain session must keep the default providers, while a
 * mock session gets MockTransport and MockStore.
 */
package com.zenvoto.ecommon.mail.mock;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.zenvoto.ecommon.mail.JMailFactory;
import com.zenvoto.ecommon.mail.JMailProperties;

import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class MockTransportTest {

  @BeforeMethod
  public void clearMailboxes() {
    // The mailboxes are static, so clearing them keeps mails from other tests out of the counts.
    MockMailbox.clearAll();
  }

  @Test
  public void sendDeliversOwnCopyToEachRecipientsInbox() throws Exception {
    JMailProperties props = JMailProperties.getMockInstance();
    for (int i = 1; i <= 3; i++) {
      // The second recipient carries a display name, yet its mailbox is still looked up by the
      // bare address.
      Transport.send(JMailFactory.getInstance(props).setFrom("carol@example.com")
          .addTOs("alice@example.com, Bob <bob@example.com>").setSubject("mail " + i)
          .setText("text " + i).getMessage());
    }
    List<Message> alice = MockMailbox.get("alice@example.com").getFolder("INBOX");
    List<Message> bob = MockMailbox.get("bob@example.com").getFolder("INBOX");
    assertEquals(alice.size(), 3);
    assertEquals(bob.size(), 3);
    // Both inboxes must hold the mails in the order they were sent.
    for (int i = 0; i < 3; i++) {
      assertEquals(alice.get(i).getSubject(), "mail " + (i + 1));
      assertEquals(bob.get(i).getSubject(), "mail " + (i + 1));
    }
    // Flagging the first recipient's copy as deleted leaves the second recipient's copy unflagged,
    // which shows that each inbox got its own message object.
    alice.get(0).setFlag(Flags.Flag.DELETED, true);
    assertFalse(bob.get(0).isSet(Flags.Flag.DELETED));
  }

  @Test
  public void realProvidersStayDefaultWithoutMockProperties() throws Exception {
    Session plain = Session.getInstance(new Properties());
    // Without the mock properties, the smtp, imap and pop3 protocols must resolve to classes other
    // than the mocks.
    assertFalse(plain.getTransport("smtp") instanceof MockTransport);
    assertFalse(plain.getStore("imap") instanceof MockStore);
    assertFalse(plain.getStore("pop3") instanceof MockStore);
    Session mock = Session.getInstance(JMailProperties.getMockInstance());
    assertTrue(mock.getTransport("smtp") instanceof MockTransport);
    assertTrue(mock.getStore("pop3") instanceof MockStore);
  }
}
