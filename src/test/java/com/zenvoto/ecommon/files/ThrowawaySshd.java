package com.zenvoto.ecommon.files;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.io.FileUtils;

/**
 * A throwaway OpenSSH server for the SCP tests: /usr/sbin/sshd on 127.0.0.1 and a free port, with
 * its own sshd_config, RSA host key and authorized client key (PEM form, as Trilead reads them) in
 * a folder of its own. The config adds the older algorithms Trilead speaks and the sftp subsystem
 * that OpenSSH 9's scp client uses.
 */
class ThrowawaySshd {

    private static final String HOST = "127.0.0.1";

    /** sshd refuses to start as root without its privilege-separation directory. */
    private static final File PRIVSEP_DIR = new File("/run/sshd");

    private final File dir;
    private final int port;
    private final Process process;
    private final boolean madePrivsepDir;

    ThrowawaySshd(File folder) throws Exception {
        dir = folder.getAbsoluteFile();
        FileUtils.deleteDirectory(dir);
        dir.mkdirs();
        keygen("ssh_host_rsa_key");
        keygen("client_rsa_key");
        FileUtils.copyFile(new File(dir, "client_rsa_key.pub"), new File(dir, "authorized_keys"));

        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(HOST));
        port = free.getLocalPort();
        free.close();

        File config = new File(dir, "sshd_config");
        FileUtils.writeStringToFile(config, "Port " + port + "\nListenAddress " + HOST
                + "\nHostKey " + new File(dir, "ssh_host_rsa_key")
                + "\nPidFile " + new File(dir, "sshd.pid")
                + "\nAuthorizedKeysFile " + new File(dir, "authorized_keys")
                + "\nStrictModes no\nUsePAM no\nPasswordAuthentication no\nKbdInteractiveAuthentication no"
                + "\nKexAlgorithms +diffie-hellman-group14-sha1\nHostKeyAlgorithms +ssh-rsa"
                + "\nPubkeyAcceptedAlgorithms +ssh-rsa\nSubsystem sftp internal-sftp\n", "UTF-8");

        madePrivsepDir = !PRIVSEP_DIR.isDirectory() && PRIVSEP_DIR.mkdirs();
        File log = new File(dir, "sshd.log");
        process = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 100; i++) {
            try {
                new Socket(HOST, port).close();
                return;
            } catch (IOException notYet) {
                if (!process.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        }
        stop();
        throw new IllegalStateException("sshd did not start: " + FileUtils.readFileToString(log, "UTF-8"));
    }

    private void keygen(String name) throws Exception {
        Process keygen = new ProcessBuilder("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "",
                "-f", new File(dir, name).getPath()).inheritIO().start();
        if (keygen.waitFor() != 0) {
            throw new IllegalStateException("ssh-keygen failed for " + name);
        }
    }

    int getPort() {
        return port;
    }

    /** @return the private key whose public half is authorized. */
    File getClientKey() {
        return new File(dir, "client_rsa_key");
    }

    /** @return the host key as a known_hosts entry takes it: type and base64 key. */
    String getHostKey() throws IOException {
        String[] fields = FileUtils.readFileToString(new File(dir, "ssh_host_rsa_key.pub"), "UTF-8").split(" ");
        return fields[0] + " " + fields[1];
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
        if (madePrivsepDir) {
            PRIVSEP_DIR.delete();
        }
    }
}
