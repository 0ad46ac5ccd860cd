package org.lorbevel.bongocube.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lorbevel.bongocube.Bongocube;

public final class ModExecutor {
    /**
     * One daemon thread, so image decoding stays off the client thread and never holds up the exit.
     */
    public static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, Bongocube.MOD_ID + "-download");
        thread.setDaemon(true);
        return thread;
    });

    private ModExecutor() {
    }
}
