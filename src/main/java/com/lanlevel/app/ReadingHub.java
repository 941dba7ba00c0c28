/*
 * Fans LocationSnapshot objects out to registered SnapshotListener objects through one
 * process-wide instance created on the first getInstance call. The listener list is static and
 * created on the first addListener call, so notifyListeners and removeListener do nothing before
 * then.
 */
package com.lanlevel.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadingHub {

    private static ReadingHub instance = null;
    private static List<SnapshotListener> listeners = null;


    private ReadingHub() {
    }

    public static ReadingHub getInstance() {
        if (instance == null) {
            instance = new ReadingHub();
        }
        return instance;
    }

    public void addListener(SnapshotListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<SnapshotListener>();
        }
        // Duplicates are kept: a listener added twice is notified twice, and one remove drops only
        // one copy.
        listeners.add(listener);
    }

    public void removeListener(SnapshotListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    void notifyListeners(LocationSnapshot snapshot) {
        if (listeners == null) {
            return;
        }
        // Walks the live list, so a listener that adds or removes listeners inside onSnapshot
        // makes the iterator throw ConcurrentModificationException.
        Iterator<SnapshotListener> i = listeners.iterator();
        while (i.hasNext()) {
            SnapshotListener l = i.next();
            l.onSnapshot(snapshot);
        }
    }


}
