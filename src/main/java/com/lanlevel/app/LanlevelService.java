package com.lanlevel.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.IBinder;

/**
 * Main Android service.
 */
public class LanlevelService extends Service {

	/**
	 * service instance.
	 */
	private static LanlevelService instance = new LanlevelService();

	/**
	 * Main engine.
	 */
	public LanlevelEngine engine;

	/**
	 * back ref to logger.
	 */
	Logger logger = null;

	/**
	 * if the service is running
	 */
	private boolean running = false;

	/**
	 * The static instance above is built with new, not by Android, so it is never attached to a
	 * context.
	 */
	public LanlevelService() {
		super();

		/* Activate logging. */
		logger = new Logger("AugS");

	}

	/**
	 * @return true if the service is running
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * intent binder.
	 */
	final private IBinder binder = new EngineBinder(this);

	/**
	 * Start the engine.
	 */
	public boolean startEngine(LanlevelManager manager, String platform,String key) {
		try {

			// Any exception from engine setup is caught here and reported as false.
			this.engine = new LanlevelEngine(manager, platform, key);
			running = true;

			return true;
		} catch (Exception e) {
			running = false;
			return false;
		}
	}

	/**
	 * Start the engine for direct testing purposes.
	 * 
	 * @param context
	 *            context
	 * @param locationListener
	 *            location listener
	 * @param sensorListener
	 *            sensor listener
	 */
	public boolean startEngine(final Context context, final LocationListener locationListener, final SensorEventListener sensorListener) {
		try {
			this.engine = new LanlevelEngine(context, locationListener, sensorListener);
		} catch (Exception E) {
			return false;
		}
		running = true;
		return true;
	}

	/**
	 * Service callback.
	 */
	@Override
	public void onCreate() {
	}

	/**
	 * @return the static service instance.
	 */
	static LanlevelService getInstance() {
		return instance;
	}

	/**
	 * Service callback.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	/**
	 * Service callback.
	 */
	public IBinder onBind(Intent intent) {
		return binder;
	};

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Stop the engine, retrying while the release is refused because the engine is initializing.
	 */
	public void stopEngine() {
		if (engine != null) {
			boolean stopped = false;
			// Any other failure ends the tries: release() has already begun the teardown and would
			// only fail again.
			while (!stopped) {
				try {
					engine.release();
					engine = null;
					stopped = true;
				} catch (Exception ex) {
					stopped = !engine.initializing;
				}
			}
		}
		this.running = false;
	}

	/**
	 * Service callback.
	 */
	@Override
	public void onDestroy() {
        // stopEngine already retries internally, so this outer loop repeats only on exceptions
        // that escape it.
        boolean done=false;
            while(!done) {
                try {
                    this.stopEngine();
                    done=true;
                } catch (Exception ex) {
                    // Ignored; retried.
                }
            }
	}

}
