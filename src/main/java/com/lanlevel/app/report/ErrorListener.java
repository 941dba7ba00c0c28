/*
 * Receives messages passed to NetworkCacheBase.notifyError.
 */
package com.lanlevel.app.report;

public interface ErrorListener {

    void onError(String s);
}
