package stubs;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.nio.file.Paths;

/**
 * Starts the stand-ins of stubs/ for the tests and for the start command: the school server
 * (SchoolServer, ports 80 and 39322) and GreenMail as the SMTP server smtp.126.com (port 25).
 * stubs/hosts points the app's host names at this machine. Calling start again does no harm.
 */
public class Stubs {

    private static SchoolServer server;
    private static GreenMail mail;

    public static synchronized SchoolServer start() {
        try {
            if (server == null) {
                server = new SchoolServer(Paths.get("stubs/seed.txt"), Paths.get("src/main/AndroidManifest.xml"));
            }
            if (!server.isListening()) {
                server.listen(80);
                server.listen(39322);
            }
            if (mail == null || !mail.isRunning()) {
                mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                        .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
                mail.start();
            }
        } catch (BindException e) {
            throw new IllegalStateException("a port of the stand-ins is taken by another program", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    /** The SMTP stand-in, to read the mail it received. */
    public static synchronized GreenMail mail() {
        start();
        return mail;
    }
}
