/*
 * Drives JMailStorage over the mock mail store. Each test starts with three mails sent to two
 * mailboxes, and the storage is opened for one user with a list of folders, or null. The tests
 * cover iterating folders in order and removing the current mail. They also cover when a removal
 * is expunged over IMAP versus POP3, and how mailbox errors surface depending on the silent-errors
 * property. Finally, they check how handlers registered on the storage receive folder errors, and
 * how a swallowed folder error lets iteration move on.
 */
package com.zenvoto.ecommon.mail.storage;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.zenvoto.ecommon.exceptions.handling.ExceptionHandler;
import com.zenvoto.ecommon.mail.JMailFactory;
import com.zenvoto.ecommon.mail.JMailProperties;
import com.zenvoto.ecommon.mail.mock.MockMailbox;
import com.zenvoto.ecommon.mail.mock.MockStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;
import javax.mail.Transport;
import javax.mail.URLName;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JMailStorageTest {

  private MockMailbox alice;
  private MockMailbox bob;

  @BeforeMethod
  public void sendThreeMails() throws Exception {
    // MockMailbox is static, so clearing it keeps earlier tests' mails and error flags out.
    MockMailbox.clearAll();
    // Every mail goes to both addresses, so each INBOX holds mail 1 to mail 3, in that order.
    for (int i = 1; i <= 3; i++) {
      Transport.send(JMailFactory.getInstance(JMailProperties.getMockInstance())
          .addTOs("alice@example.com,bob@example.com").setSubject("mail " + i).setText("text")
          .getMessage());
    }
    alice = MockMailbox.get("alice@example.com");
    bob = MockMailbox.get("bob@example.com");
  }

  private static JMailProperties props(String url) {
    // The URL's protocol and user select the store type and the mailbox the storage opens.
    return JMailProperties.getMockInstance(new URLName(url));
  }

  private static List<String> subjects(List<Message> messages) throws MessagingException {
    List<String> subjects = new ArrayList<String>();
    for (Message message : messages) {
      subjects.add(message.getSubject());
    }
    return subjects;
  }

  @Test
  public void iteratesFoldersInOrderAndRemovesOnClose() throws Exception {
    // Archive gets one mail so the second folder has something to read after INBOX.
    alice.getFolder("Archive").add(JMailFactory.getInstance(JMailProperties.getMockInstance())
        .setSubject("archived").setText("text").getMessage());
    MailStorageFacade storage = JMailStorage.getInstance(props("imap://alice:pw@example.com"),
        Arrays.asList("INBOX", "Archive"));
    List<String> seen = new ArrayList<String>();
    List<String> folders = new ArrayList<String>();
    for (Message message : storage) {
      seen.add(message.getSubject());
      folders.add(storage.getCurrentFolder().getFolder().getName());
      // The second mail is removed during iteration, yet iteration still reaches mail 3 and the
      // Archive mail afterwards.
      if (seen.size() == 2) {
        storage.remove();
      }
    }
    // The INBOX check below runs after close, so by then the removal must have taken effect.
    storage.close();
    assertEquals(seen, Arrays.asList("mail 1", "mail 2", "mail 3", "archived"));
    assertEquals(folders, Arrays.asList("INBOX", "INBOX", "INBOX", "Archive"));
    assertEquals(subjects(alice.getFolder("INBOX")), Arrays.asList("mail 1", "mail 3"));
    // Only this user's mailbox loses the mail; the other recipient's copy stays.
    assertEquals(bob.getFolder("INBOX").size(), 3);
  }

  @Test
  public void removeNeedsACurrentMailAndReachesAFolderAlreadyLeft() throws Exception {
    MailStorageFacade storage = JMailStorage.getInstance(props("imap://alice:pw@example.com"),
        Arrays.asList("INBOX", "Archive"));
    // Before any next() there is no current mail, so remove must throw IllegalStateException.
    try {
      storage.remove();
      fail("remove() without next()");
    } catch (IllegalStateException expected) {
    }
    storage.next();
    storage.next();
    assertEquals(storage.next().getSubject(), "mail 3");
    assertFalse(storage.hasNext()); // INBOX is left for the empty Archive
    // The current mail stays removable even after hasNext has moved the storage past its folder.
    storage.remove();
    storage.close();
    assertEquals(subjects(alice.getFolder("INBOX")), Arrays.asList("mail 1", "mail 2"));
  }

  @Test
  public void expungesAtOnceOverImapButOnlyOnCloseOverPop() throws Exception {
    // With expunge-immediately set, an IMAP remove shrinks the mailbox at once, before close.
    MailStorageFacade imap = JMailStorage.getInstance(
        props("imap://alice:pw@example.com").setMailStorageExpungeImmediately(true), null);
    imap.next();
    assertTrue(imap.getCurrentFolder().supportsExpunge());
    imap.remove();
    assertEquals(alice.getFolder("INBOX").size(), 2);
    imap.close();

    // The same setting over POP3 cannot expunge, so each remove only marks its mail until close.
    MailStorageFacade pop = JMailStorage.getInstance(
        props("pop3://bob:pw@example.com").setMailStorageExpungeImmediately(true), null);
    Folder inbox = null;
    while (pop.hasNext()) {
      pop.next();
      inbox = pop.getCurrentFolder().getFolder();
      assertFalse(pop.getCurrentFolder().supportsExpunge());
      pop.remove();
    }
    // All three mails are still there after each one was removed.
    assertEquals(bob.getFolder("INBOX").size(), 3);
    try {
      // The folder itself refuses to expunge, in line with supportsExpunge returning false.
      inbox.expunge();
      fail("POP3 folders cannot expunge");
    } catch (MethodNotSupportedException expected) {
    }
    pop.close();
    // Close applies the pending removals, emptying the INBOX.
    assertEquals(bob.getFolder("INBOX").size(), 0);
  }

  @Test
  public void mailboxErrorsRaiseOrAreSilentOnClose() throws Exception {
    // With the mailbox in error state, the very first hasNext must raise MailStorageException.
    alice.setError(true);
    try {
      JMailStorage.getInstance(props("imap://alice:pw@example.com"), null).hasNext();
      fail("a mailbox error must raise");
    } catch (MailStorageException expected) {
    }

    MailStorageFacade silent = JMailStorage.getInstance(props("imap://bob:pw@example.com"), null);
    silent.next();
    bob.setError(true);
    silent.close(); // the folder stays open, but errors are silent by default

    bob.setError(false);
    JMailProperties loud = props("imap://bob:pw@example.com");
    // Turning silent errors off makes the same failing close raise instead.
    loud.setProperty(JMailProperties.MAIL_STORAGE_SILENT_ERRORS, "false");
    MailStorageFacade strict = JMailStorage.getInstance(loud, null);
    strict.next();
    bob.setError(true);
    try {
      strict.close();
      fail("a folder left open must raise when errors are not silent");
    } catch (MailStorageException expected) {
    }
  }

  @Test
  public void handlerRegisteredOnStorageReachesItsFolders() throws Exception {
    JMailStorage storage = (JMailStorage) JMailStorage.getInstance(
        props("imap://alice:pw@example.com").setMailStorageExpungeImmediately(true), null);
    final List<MessagingException> handled = new ArrayList<MessagingException>();
    // A handler for the remove-expunge scenario is registered on the storage, and the folder's
    // remove uses it. The error raised after setError therefore reaches the handler, and remove
    // returns normally.
    storage.registerExceptionHandler(JMailFolder.EXCEPTION_SCENARIO_REMOVE_EXPUNGE,
        new ExceptionHandler<MessagingException, MailStorageException>() {
          public void handleException(MessagingException e) {
            handled.add(e);
          }
        });
    storage.next();
    alice.setError(true);
    storage.remove();
    assertEquals(handled.size(), 1);
  }

  @Test
  public void swallowedFolderErrorSkipsToNextFolder() throws Exception {
    JMailStorage storage = (JMailStorage) JMailStorage.getInstance(props("imap://alice:pw@example.com"),
        Arrays.asList("Missing", "INBOX"));
    // Replacing the package-visible store field injects a store whose Missing folder throws
    // FolderNotFoundException, while other names behave as usual.
    storage.store = new MockStore(storage.getSession(), new URLName("imap://alice:pw@example.com")) {
      public Folder getFolder(String name) throws MessagingException {
        if (name.equals("Missing")) {
          throw new FolderNotFoundException();
        }
        return super.getFolder(name);
      }
    };
    // An empty handler for the folder-next scenario swallows that error, so iteration goes on to
    // INBOX instead of failing.
    storage.registerExceptionHandler(JMailStorage.EXCEPTION_SCENARIO_FOLDER_NEXT,
        new ExceptionHandler<MessagingException, MailStorageException>() {
          public void handleException(MessagingException e) {
          }
        });
    List<Message> read = new ArrayList<Message>();
    for (Message message : storage) {
      read.add(message);
    }
    // Only INBOX's three mails are read; the missing folder contributes none.
    assertEquals(subjects(read), Arrays.asList("mail 1", "mail 2", "mail 3"));
  }
}
