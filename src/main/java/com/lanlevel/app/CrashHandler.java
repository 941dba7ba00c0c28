/*
 * Uncaught-exception handler that records the JVM's default handler when it is constructed and
 * passes every uncaught exception to it unchanged.
 */
package com.lanlevel.app;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    private static Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        defaultHandler.uncaughtException(thread, throwable);
    }

}
