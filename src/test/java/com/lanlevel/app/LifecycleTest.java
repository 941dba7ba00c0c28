/*
 * Checks the manager's lifecycle. Start creates the engine's preview parameters, reporter and
 * black box. Stop is refused while INITIALIZATION_TIME has not passed since start, and succeeds
 * once that time is zero. Finalize clears the service. Further tests cover retrying a failed
 * start, a stop during a location callback, a stop after the engine was released, and a config
 * without a context.
 */
package com.lanlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifecycleTest extends DeviceTestBase {

    @Test
    public void startStopFinalize() throws Exception {
        startManager();
        assertTrue(manager.isRunning());
        assertNotNull(engine().previewHandler.parameters);
        assertNotNull(engine().reporter);
        assertNotNull(engine().blackBox);

        // 60 s cannot have elapsed since start, so stop throws with that message and the manager
        // keeps running.
        LanlevelManager.INITIALIZATION_TIME = 60000;
        Exception refused = assertThrows(Exception.class, manager::stop);
        assertEquals("Can not stop: LanlevelLib is initializing", refused.getMessage());
        assertTrue(manager.isRunning());

        LanlevelManager.INITIALIZATION_TIME = 0;
        manager.stop();
        assertFalse(manager.isRunning());
        manager.finalize();
        assertNull(manager.service);
    }

    @Test
    public void failedEngineStartIsThrownAndCanBeRetried() throws Exception {
        // A null platform ID makes start throw. The same manager then starts once the ID is set,
        // so the failure leaves nothing that blocks a retry.
        config.setPlatformID(null);
        manager = new LanlevelManager(config);
        assertThrows(Exception.class, manager::start);
        assertFalse(manager.isRunning());
        config.setPlatformID("P1");
        manager.start();
        assertTrue(manager.isRunning());
    }

    @Test
    public void stopLetsALocationCallbackInProgressFinish() throws Exception {
        startManager();
        LanlevelEngine engine = engine();
        // Stop runs on another thread. After 200 ms the test delivers a location itself, and the
        // callback must return within 300 ms while the stop is under way; the stop must then
        // finish.
        Thread stop = new Thread(manager::stop);
        stop.start();
        Thread.sleep(200);
        long start = System.currentTimeMillis();
        engine.onLocation(new android.location.Location("gps"));
        assertTrue(System.currentTimeMillis() - start < 300);
        stop.join();
        assertFalse(manager.isRunning());
    }

    @Test
    public void stopEndsWhenTheEngineWasAlreadyReleased() throws Exception {
        startManager();
        engine().release();
        Thread stop = new Thread(manager::stop);
        // The thread is a daemon so a hanging stop cannot keep the JVM alive; join gives it 5 s,
        // and the thread must be gone afterwards.
        stop.setDaemon(true);
        stop.start();
        stop.join(5000);
        assertFalse(stop.isAlive());
        assertFalse(manager.isRunning());
    }

    @Test
    public void constructorRefusesMissingContext() {
        assertThrows(Exception.class, () -> new LanlevelManager(new LanlevelConfig()));
    }
}
