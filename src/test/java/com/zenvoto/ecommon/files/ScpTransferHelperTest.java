/*
 * Runs ScpTransferHelper against a local ThrowawaySshd started once for the class. Each transfer
 * copies a generated source file into a remote folder using both implementations and compares the
 * contents. Before each test the fake user's .ssh folder is rebuilt with a known_hosts entry for
 * the server and the server's authorized client key as id_rsa, and the remote folder is emptied.
 * Tests that delete or rewrite one of these files therefore never affect each other. user.home is
 * redirected for the whole class and restored afterwards. The refusal tests search the whole cause
 * chain of the thrown exception for their expected text.
 */
package com.zenvoto.ecommon.files;

import static com.zenvoto.ecommon.files.ScpTransferHelper.Implementation.CMD_LINE;
import static com.zenvoto.ecommon.files.ScpTransferHelper.Implementation.TRILEAD_SSH2_JAVA;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import com.zenvoto.ecommon.files.ScpTransferHelper.ScpTransferException;

/**
 * Copies a file to a throwaway sshd with both implementations. ScpTransferHelper looks for
 * known_hosts and the default identity under {@code <parent of user.home>/<user>}, so user.home
 * points into target/scp for the run.
 */
public class ScpTransferHelperTest {

    private static final String HOST = "127.0.0.1";
    private static final File SYSTEM_KNOWN_HOSTS = new File("/etc/ssh/ssh_known_hosts");

    private final String user = System.getProperty("user.name");
    private final File base = new File("target/scp").getAbsoluteFile();
    /**
     * Worked path: user.home becomes base/home/local, its parent is base/home, and adding the
     * login name gives base/home/<user>. That is why this .ssh folder is the one the helper reads.
     */
    private final File userSsh = new File(base, "home/" + user + "/.ssh");
    private final File src = new File(base, "src");
    private final File remote = new File(base, "remote");
    private ThrowawaySshd sshd;
    private String userHome;

    @BeforeClass
    public void startServer() throws Exception {
        sshd = new ThrowawaySshd(new File(base, "sshd"));
        userHome = System.getProperty("user.home");
        // The original value is saved first so stopServer can put it back. Only the parent of this
        // path matters to the helper, not the path itself.
        System.setProperty("user.home", new File(base, "home/local").getPath());
        FileUtils.writeStringToFile(new File(src, "a.txt"), "SCP payload " + System.nanoTime() + "\n", "UTF-8");
    }

    @AfterClass(alwaysRun = true)
    public void stopServer() throws Exception {
        // userHome is null only when the sshd constructor threw before it was saved, and in that
        // case user.home was never changed. alwaysRun makes this cleanup run even after such a
        // failure.
        if (userHome != null) {
            System.setProperty("user.home", userHome);
        }
        if (sshd != null) {
            sshd.stop();
        }
    }

    @BeforeMethod
    public void layUserDir() throws Exception {
        // Deleting the whole folder first undoes a previous test's removal or rewrite of
        // known_hosts or id_rsa, so every test starts from both files present.
        FileUtils.deleteDirectory(userSsh);
        writeKnownHosts(HOST);
        FileUtils.copyFile(sshd.getClientKey(), new File(userSsh, "id_rsa"));
        FileUtils.deleteDirectory(remote);
        remote.mkdirs();
    }

    private void writeKnownHosts(String host) throws Exception {
        // The entry is the host pattern followed by the key type and base64 key. A pattern other
        // than HOST leaves the server's key unknown when the helper connects.
        FileUtils.writeStringToFile(new File(userSsh, "known_hosts"), host + " " + sshd.getHostKey() + "\n", "UTF-8");
    }

    private void transfer(ScpTransferHelper helper, ScpTransferHelper.Implementation implementation)
            throws ScpTransferException {
        helper.transferFile(implementation, src.getPath(), "a.txt", remote.getPath());
    }

    private void assertArrived() throws Exception {
        assertEquals(FileUtils.readFileToString(new File(remote, "a.txt"), "UTF-8"),
                FileUtils.readFileToString(new File(src, "a.txt"), "UTF-8"));
    }

    /**
     * Always uses the TRILEAD_SSH2_JAVA implementation. It passes only if ScpTransferException is
     * thrown with the text somewhere in its cause chain, and if nothing was written into the
     * remote folder.
     */
    private void assertRefused(String message) {
        try {
            transfer(new ScpTransferHelper(HOST, sshd.getPort(), user), TRILEAD_SSH2_JAVA);
            fail("transfer was not refused");
        } catch (ScpTransferException e) {
            String messages = "";
            // The expected text may sit on a wrapped cause rather than the outer exception, so
            // every message down the chain is joined before searching.
            for (Throwable t = e; t != null; t = t.getCause()) {
                messages += t.getMessage() + " / ";
            }
            assertTrue(messages.contains(message), messages);
        }
        // remote always exists here because layUserDir recreates it, so list() returns an array
        // rather than null.
        assertTrue(remote.list().length == 0);
    }

    @Test
    public void trileadCopiesFileToRemoteFolder() throws Exception {
        transfer(new ScpTransferHelper(HOST, sshd.getPort(), user), TRILEAD_SSH2_JAVA);
        assertArrived();
    }

    @Test
    public void cmdLineCopiesFileToRemoteFolder() throws Exception {
        // The system's scp checks the host key against the system's known hosts: add ours for the run.
        String entry = "[" + HOST + "]:" + sshd.getPort() + " " + sshd.getHostKey();
        // The entry uses the bracketed host:port form because the server runs on a non-default
        // port. Whether the file existed is recorded so the finally block can delete it again if
        // the test alone created it.
        boolean existed = SYSTEM_KNOWN_HOSTS.exists();
        List<String> lines = existed ? FileUtils.readLines(SYSTEM_KNOWN_HOSTS, "UTF-8") : new ArrayList<String>();
        lines.add(entry);
        FileUtils.writeLines(SYSTEM_KNOWN_HOSTS, "UTF-8", lines);
        // The four-argument constructor takes the client key path explicitly for the command-line
        // transfer.
        ScpTransferHelper helper = new ScpTransferHelper(HOST, sshd.getPort(), user, sshd.getClientKey().getPath());
        try {
            transfer(helper, CMD_LINE);
            try {
                // The target subfolder does not exist, so scp fails. The helper must report that
                // failure as ScpTransferException rather than return normally.
                helper.transferFile(CMD_LINE, src.getPath(), "a.txt", new File(remote, "no/such").getPath());
                fail("scp failed, but the transfer passed");
            } catch (ScpTransferException expected) {
            }
        } finally {
            // The file is re-read rather than reusing lines, so exactly the one added entry is
            // taken out of whatever the file now holds.
            lines = FileUtils.readLines(SYSTEM_KNOWN_HOSTS, "UTF-8");
            lines.remove(entry);
            // A file that did not exist before and now holds nothing is deleted, leaving the
            // system as it was found.
            if (!existed && lines.isEmpty()) {
                SYSTEM_KNOWN_HOSTS.delete();
            } else {
                FileUtils.writeLines(SYSTEM_KNOWN_HOSTS, "UTF-8", lines);
            }
        }
        assertArrived();
    }

    @Test
    public void refusesWithoutKnownHostsFile() {
        // Only known_hosts is removed and id_rsa stays, so the refusal can only come from the
        // missing file.
        new File(userSsh, "known_hosts").delete();
        assertRefused("does not exist");
    }

    @Test
    public void refusesUnknownHostKey() throws Exception {
        writeKnownHosts("otherhost");
        assertRefused("hostkey was not accepted");
    }

    @Test
    public void refusesWithoutIdentityFile() {
        new File(userSsh, "id_rsa").delete();
        assertRefused("No identity-file found");
    }

    /**
     * The source argument must be a folder. Passing the file itself must fail with
     * IllegalArgumentException whose message starts with the given text.
     */
    @Test(expectedExceptions = IllegalArgumentException.class, expectedExceptionsMessageRegExp = "given path is not a directory.*")
    public void refusesSourceThatIsNotAFolder() throws Exception {
        new ScpTransferHelper(HOST, sshd.getPort(), user).transferFile(TRILEAD_SSH2_JAVA,
                new File(src, "a.txt").getPath(), "a.txt", remote.getPath());
    }
}
