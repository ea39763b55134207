package eu.zendalio.daikin.ecare.daikinecare.general;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work one task after another on a single thread, in the order it was handed in.
 */
public class SerialExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
