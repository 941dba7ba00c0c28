/*
 * Printer that writes each line to standard output without adding a newline, flushing at once.
 */
package com.lanlevel.core;

final class ConsolePrinter implements Printer {
    @Override
    public void print(String line) {
        System.out.print(line);
        System.out.flush();
    }
}
