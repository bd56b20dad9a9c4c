/*
 * Prints a trace message to standard output behind a "Trace > " prefix.
 */
package cn.valnevel.app;

public final class Logger {

    public Logger() {
    }

    public static void log(String trace) {
        System.out.print("Trace > ");
        System.out.println(trace);
    }
}
