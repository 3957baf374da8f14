package com.cylatro.ddreader.ui.utils;

/**
 * Hands every uncaught exception of any thread to one handler instead of letting the default
 * handler end the process.
 */
public final class Cockroach {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    private Cockroach() {
    }

    public static synchronized void install(final ExceptionHandler exceptionHandler) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                exceptionHandler.handlerException(thread, throwable);
            }
        });
    }
}
