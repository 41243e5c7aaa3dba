package com.zenvoto.ecommon.db;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;

/**
 * Test helper: the database tests extend it to share one throwaway PostgreSQL server per suite. It
 * listens on 127.0.0.1 and a free port, with its data directory and sockets in target/pgdata and
 * trust authentication for the user postgres. When the build runs as root, initdb and pg_ctl run
 * as the postgres user.
 */
public class PostgresServer {
    public static final String USER = "postgres";
    private static final File DATA = new File("target/pgdata").getAbsoluteFile();
    private static int port;
    private static File bin;

    @BeforeSuite(alwaysRun = true)
    public void startPostgres() throws Exception {
        if (port != 0) {
            return;
        }
        bin = findBin();
        FileUtils.deleteDirectory(DATA);
        DATA.mkdirs();
        if (isRoot()) {
            Files.setOwner(DATA.toPath(), DATA.toPath().getFileSystem().getUserPrincipalLookupService()
                .lookupPrincipalByName(USER));
        }
        pg("initdb", "-D", DATA.getPath(), "-U", USER, "-A", "trust", "-E", "UTF8", "--locale=C",
            "--no-sync");
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int free = socket.getLocalPort();
        socket.close();
        pg("pg_ctl", "-D", DATA.getPath(), "-l", new File(DATA, "server.log").getPath(), "-w", "-o",
            "-c listen_addresses=127.0.0.1 -p " + free + " -k '" + DATA.getPath() + "' -F", "start");
        port = free;
    }

    @AfterSuite(alwaysRun = true)
    public void stopPostgres() throws Exception {
        if (port != 0) {
            port = 0;
            pg("pg_ctl", "-D", DATA.getPath(), "-m", "fast", "-w", "stop");
        }
    }

    /**
     * @return the JDBC URL of a database on the throwaway server
     */
    public static String url(String database) {
        return "jdbc:postgresql://127.0.0.1:" + port + "/" + database;
    }

    /**
     * Writes the DDL file of a structure, name.sql, into the folder.
     */
    public static void writeStructure(File folder, String name, String sql) throws IOException {
        folder.mkdirs();
        Writer writer = new FileWriter(new File(folder, name + ".sql"));
        writer.write(sql);
        writer.close();
    }

    private static boolean isRoot() {
        return "root".equals(System.getProperty("user.name"));
    }

    /**
     * The folder of initdb on the PATH, else of the newest /usr/lib/postgresql/N/bin/initdb.
     */
    private static File findBin() throws IOException {
        List<File> candidates = new ArrayList<File>();
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            candidates.add(new File(dir, "initdb"));
        }
        File[] versions = new File("/usr/lib/postgresql").listFiles();
        if (versions != null) {
            Arrays.sort(versions);
            for (int index = versions.length - 1; index >= 0; index--) {
                candidates.add(new File(versions[index], "bin/initdb"));
            }
        }
        for (File initdb : candidates) {
            if (initdb.canExecute()) {
                return initdb.getCanonicalFile().getParentFile();
            }
        }
        throw new IllegalStateException("initdb not found on PATH nor in /usr/lib/postgresql/*/bin: "
            + "install PostgreSQL (bash .ci/run installs Debian's postgresql)");
    }

    private static void pg(String program, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        if (isRoot()) {
            command.addAll(Arrays.asList("runuser", "-u", USER, "--"));
        }
        command.add(new File(bin, program).getPath());
        command.addAll(Arrays.asList(args));
        File log = new File(DATA.getParentFile(), "pgdata-" + program + ".log");
        Process process = new ProcessBuilder(command).directory(DATA.getParentFile())
            .redirectErrorStream(true).redirectOutput(log).start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException(command + " failed: "
                + FileUtils.readFileToString(log, "UTF-8"));
        }
    }
}
