package stubserver;

import java.io.File;
import java.nio.file.Files;

/**
 * Serves the request-for-assistance web app's files (stubs/server/rfa.bundle/, beside seed.json) under
 * /rfa.bundle/: the script that the app's interop screen adds to its page (BuildHelper.getRfaBundleUrl).
 */
public class RfaEndpoints {

    RfaEndpoints(StubServer server) {
        File folder = new File(new File(System.getProperty("stub.seed", "stubs/server/seed.json")).getAbsoluteFile().getParentFile(), "rfa.bundle");
        server.on("GET", "/rfa.bundle/{file}", r -> {
            File file = new File(folder, r.param("file"));
            if (!file.isFile()) return Reply.status(404, Reply.errors("no such file: " + r.param("file")));
            return Reply.bytes(file.getName().endsWith(".js") ? "application/javascript" : "text/html", Files.readAllBytes(file.toPath()));
        });
    }
}
