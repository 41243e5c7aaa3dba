package com.zenvoto.ecommon.files;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.SCPClient;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to copy files or to transfer them over an encrypted
 * connection between hosts with SCP.
 *
 */
public class ScpTransferHelper {

    /**
     * Transfers are logged at debug level, and the command-line variant logs its whole command at
     * info level.
     */
    private static final Log logger = LogFactory.getLog(ScpTransferHelper.class);
    
    /** the current directory on the remote host. */
    private static final String CURRENTDIR = ".";
    
    /**
     * known hosts file relative to user's home-directory. 
     */
    public static final String DEFAULT_KNOWN_HOSTS = ".ssh/known_hosts";

    /**
     * Connection settings are fixed at construction, so each transfer reuses the same host, port,
     * user and key.
     */
    private String host;
    private Integer port;
    private String user;
    /**
     * A null value means getIdentityFile searches the default keys in the user directory.
     */
    private String identityFile;
    /**
     * This is resolved against getUserDir, not the working directory, unlike identityFile.
     */
    private String knownhosts;

    /**
     * Enumeration of implementations for SCP-Transfers.
     */
    public enum Implementation {
        /**
         * Start the system's native SCP-Version as a Process.
         */
        CMD_LINE, 
        
        /**
         * Use TrileadAG's SCP-transfer-implementation.
         */
        TRILEAD_SSH2_JAVA;
    }
    
    /**
     * Enumeration of default private-keys.
     * 
     * @description private-keys can be found in the user's directory 
     */
    public enum DefaultPrivateKeyFile {
        // order is important here !
        DEFAULT_IDENT_PRIVATE(".ssh/identity"), //
        DEFAULT_RSA_PRIVATE(".ssh/id_rsa"), //
        DEFAULT_DSA_PRIVATE(".ssh/id_dsa");
        
        private String file;
        
        private DefaultPrivateKeyFile(String file) {
            this.file = file;
        }
        
        public String getFile() {
            return this.file;
        }
    }

    /**
     * 
     * @param host
     *            host to SCP a file to
     * @param port
     *            port destination host listens to
     * @param user
     *            username on destination host
     */
    public ScpTransferHelper(String host, Integer port, String user) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.identityFile = null;
        // This is relative, so it ends up as <user dir>/.ssh/known_hosts.
        this.knownhosts = DEFAULT_KNOWN_HOSTS;
    }

    /**
     * 
     * @param host
     *            host to SCP a file to
     * @param port
     *            port destination host listens to
     * @param user
     *            username on destination host
     * @param identityfile
     *            private key file
     */
    public ScpTransferHelper(String host, Integer port, String user, String identityfile) {
        // The identity file may be null here, which falls back to the default key search.
        this(host, port, user);
        this.identityFile = identityfile;
    }

    /**
     * 
     * @param host
     *            host to SCP a file to
     * @param port
     *            port destination host listens to
     * @param user
     *            username on destination host
     * @param identityfile
     *            private key file
     * @param knownHostsFile
     *            Name of known_hosts file
     */
    public ScpTransferHelper(String host, Integer port, String user, String identityfile, String knownHostsFile) {
        this(host, port, user);
        this.identityFile = identityfile;
        this.knownhosts = knownHostsFile;
    }

    /**
     * Transfers a file to a directory to the remote-host (where 'remote-host'
     * is set in the constructor ScpTransferHelper().
     * 
     * @param implementation
     *            how the transfer is done
     * @param path
     *            path where filoe is located on local host
     * @param filename
     *            file to transfer
     * @throws ScpTransferException
     */
    public void transferFile(Implementation implementation, String path, String filename) throws ScpTransferException {
        // With "." scp places the file in the remote user's login directory.
        transferFile(implementation, path, filename, CURRENTDIR);
    }

    /**
     * Transfers a file to a directory to the remote-host (where 'remote-host'
     * is set in the constructor ScpTransferHelper().
     * 
     * @param implementation
     *            how the transfer is done
     * @param path
     *            path where filoe is located on local host
     * @param filename
     *            file to transfer
     * @param target
     *            directory on remote-host to store the file (when null, the
     *            current directory).
     * @throws ScpTransferException
     */
    public void transferFile(Implementation implementation, String path, String filename, String target)
            throws ScpTransferException {
        // A null implementation throws NullPointerException from the switch before any transfer
        // starts.
        switch (implementation) {
        case CMD_LINE:
            if (!transferFileWithCmdLineScp(path, filename, target)) {
                throw new ScpTransferException("scp exited with a non-zero code");
            }
            break;
        case TRILEAD_SSH2_JAVA:
            transferFileWithTrileadJavaScp(path, filename, target);
            break;
        default:
            // This is reached only by an enum constant that has no case here.
            throw new IllegalArgumentException("Implementation " + implementation.name() + " not implemented!");
        }
    }

    /**
     * Transfers a file to the remote-host (where 'remote-host' is set in the
     * constructor ScpTransferHelper().
     *
     * @param path
     *            path to the local file
     * @param filename
     *            file to transfer
     * @throws ScpTransferException
     * @deprecated use transferFile(Implementation, String, String) instead
     */
    @Deprecated
    public void transferFileWithTrileadJavaScp(String path, String filename) throws ScpTransferException {
        transferFileWithTrileadJavaScp(path, filename, CURRENTDIR);
    }

    /**
     * Tranfers a file to the remote-host using an external command-line scp
     * command.
     * 
     * @param path
     *            where file is located
     * @param filename file to transfer
     * @throws ScpTransferException 
     * @deprecated use transferFile(Implementation, String, String) instead
     */
    @Deprecated
    public void transferFileWithCmdLineScp(String path, String filename) throws ScpTransferException {
        transferFile(Implementation.CMD_LINE, path, filename);
    }

    /**
     * Transfers a file to a directory to the remote-host (where 'remote-host'
     * is set in the constructor ScpTransferHelper!
     * 
     * @param path
     *            path where filoe is located on local host
     * @param filename
     *            file to transfer
     * @param target
     *            directory on remote-host to store the file (when null, the
     *            current directory).
     * @throws ScpTransferException
     * @deprecated use transferFile(Implementation, String, String, String) instead
     */
    @Deprecated
    public void transferFileWithTrileadJavaScp(String path, String filename, String target) throws ScpTransferException {
        Connection connection = null;

        try {

            if (target == null) {
                target = CURRENTDIR;
            }

            /**
             * load known_hosts-entries and check them against the given hostname.
             */
            KnownHosts database = new KnownHosts();

            // An absolute knownHostsFile is still placed under the user directory by File(File,
            // String).
            File knownHosts = new File(getUserDir(), knownhosts);
            if (!knownHosts.exists()) {
                // This is thrown inside the try, but it is not an IOException, so it passes out
                // unwrapped and connection is still null.
                throw new ScpTransferException("Known-Hosts-File " + knownHosts.getAbsolutePath() + " does not exist!");
            }

            // An unreadable or malformed file raises IOException, which is wrapped below.
            database.addHostkeys(knownHosts);

            // Create a connection instance
            connection = new Connection(host, port);

            // connect, accepting only host keys from the known_hosts file
            connection.connect(new AcceptOnlyKnownHosts(database));

            // A null password means the key file must not be passphrase-protected. A missing key
            // aborts here with ScpTransferException.
            boolean isAuthenticated = connection.authenticateWithPublicKey(user, getIdentityFile(), null);

            if (isAuthenticated == false) {
                throw new ScpTransferException("Authentication failed: " + user);
            }

            SCPClient scp = connection.createSCPClient();
            String file = getFilePath(path, filename);
            logger.debug("Transfering file " + file + " to " + target);
            // The target names a remote directory, and the remote file keeps the local file name.
            scp.put(file, target);
        } catch (IOException io) {
            throw new ScpTransferException("exception during transfer", io);
        } finally {
            // This closes on success and on every failure after the connection was created.
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Tranfers a file to the remote-host using an external command-line scp
     * command.
     * 
     * @param path
     *            path to the local file
     * @param filename
     *            File to transfer
     * @param target on remote host
     * @return true when the scp process exited with code 0
     * @throws ScpTransferException
     *             when transfer fails.
     * @deprecated use transferFile(Implementation, String, String, String) instead
     */
    @Deprecated
    public boolean transferFileWithCmdLineScp(String path, String filename, String target) throws ScpTransferException {

        try {

            // where scp is located
            List<String> command = new ArrayList<String>();
            // scp is looked up on the PATH. A null port fails on the unboxing below and surfaces
            // as ScpTransferException through the catch-all.
            command.add("scp");
            
            // only when port is different from the default port, set -P <port> option.
            if (port.intValue() != 22) {
                command.add("-P");
                command.add(String.valueOf(port));
            }

            if (identityFile != null) {
                // The path is handed over unchanged and resolved by scp against the process
                // working directory. Without it, scp chooses its own key and no default search
                // happens here.
                command.add("-i");
                command.add(identityFile);
            }

            // if directory is null, we use the current-dir of remote host.
            if (target == null) {
                target = CURRENTDIR;
            }

            // arguments are passed directly to scp, without a shell interpreting them
            command.add(getFilePath(path, filename));
            // For example, user "u", host "h" and target "." give "u@h:.".
            command.add(user + "@" + host + ":" + target);

            // Each argument is logged on its own line, including the identity file path.
            logger.info("Running: ");
            for (int i = 0; i < command.size(); i++) {
                logger.info(command.get(i));
            }

            Runtime runtime = Runtime.getRuntime();
            Process scp = runtime.exec(command.toArray(new String[command.size()]));
            // This blocks until scp exits. Its output is not read, and an interruption is wrapped
            // by the catch below.
            scp.waitFor();

            // A non-zero exit returns false instead of throwing.
            return (scp.exitValue() == 0);

        } catch (Exception x) {
            // This catches everything, so an IllegalArgumentException from getFilePath is wrapped
            // here, while the Trilead path lets it through unwrapped.
            throw new ScpTransferException("exception during transfer", x);
        }
    }

    /**
     * Returns the configured identity-file, or else the first default private-key
     * file existing in the user-directory.
     * 
     * @return identity-file
     * @throws ScpTransferException
     *             if no identity-file was set and no default one exists.
     */
    private File getIdentityFile() throws ScpTransferException {
        if (identityFile != null) {
            // This is resolved against the working directory, not the user directory, and
            // existence is not checked here.
            return new File(identityFile).getAbsoluteFile();
        }

        File path = getUserDir();

        // values() iterates in declaration order, so identity wins over id_rsa, which wins over
        // id_dsa.
        for (DefaultPrivateKeyFile key : DefaultPrivateKeyFile.values()) {
            File ident = new File(path, key.getFile());
            if (ident.exists()) {
                return ident;
            }
        }

        throw new ScpTransferException("No identity-file found in user-directory: " + path);
    }

    /**
     * Get the directory where the known_hosts and identity-file lies.
     * 
     * @return user-directory
     */
    private File getUserDir() {
        // With a home of "/home/build" and user "deploy" this yields "/home/deploy", so the
        // configured user's directory is assumed to sit beside the local home.
        return new File(FileSystemView.getFileSystemView().getHomeDirectory().getParentFile(), user);
    }

    /**
     * constructs the absolute path of the file in the given directory.
     * 
     * @param path
     *            path where filename is located
     * @param fileName
     *            name of file
     * @return absolute-path.
     * @throws IllegalArgumentException
     *             if path is not a directory.
     */
    private String getFilePath(String path, String fileName) {
        // Only the directory is trimmed and fileName is kept as given. For example, " /tmp/out "
        // and "a.csv" give "/tmp/out/a.csv". A null path throws NullPointerException.
        File dir = new File(path.trim());
        if (dir.isDirectory()) {
            return new File(dir, fileName).getAbsolutePath();
        }

        // A missing path and a path to a regular file both end up here.
        throw new IllegalArgumentException("given path is not a directory: " + path);
    }

    /**
     * Exception thrown during transfer-process.
     */
    public class ScpTransferException extends Exception {
        /**
         * This is a non-static inner class, so outside code creates it through a helper instance,
         * as helper.new ScpTransferException(...).
         */
        private static final long serialVersionUID = 1L;

        public ScpTransferException() {
            super();
        }

        public ScpTransferException(String message, Throwable cause) {
            super(message, cause);
        }

        public ScpTransferException(String message) {
            super(message);
        }

        public ScpTransferException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Host-key verifier accepting only hosts with a known, unchanged key.
     */
    public class AcceptOnlyKnownHosts implements ServerHostKeyVerifier {

        private KnownHosts database;

        public AcceptOnlyKnownHosts(KnownHosts database) {
            // The verifier cannot work without a database, so it fails at construction rather than
            // at connect time.
            if (database == null) {
                throw new IllegalArgumentException();
            }

            this.database = database;
        }

        public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey)
                throws Exception {
            // The hostname is the one passed to Connection, so it must match the known_hosts entry
            // as written.
            int result = database.verifyHostkey(hostname, serverHostKeyAlgorithm, serverHostKey);

            switch (result) {
            case KnownHosts.HOSTKEY_IS_OK:
                return true;

            // An unknown host is rejected rather than learned, so its key must be in known_hosts
            // beforehand.
            case KnownHosts.HOSTKEY_IS_NEW:
                return false;

            // A changed key is rejected, which makes connect fail and surface as
            // ScpTransferException.
            case KnownHosts.HOSTKEY_HAS_CHANGED:
                return false;

            default:
                // Any other result code from KnownHosts aborts the connect.
                throw new IllegalStateException();
            }
        }
    }
}
