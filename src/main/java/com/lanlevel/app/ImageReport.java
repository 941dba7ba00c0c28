/*
 * Abstract report type that adds a file name and a delete flag.
 */
package com.lanlevel.app;

public abstract class ImageReport extends Report {
    public String filename;
    public boolean delete;
}
