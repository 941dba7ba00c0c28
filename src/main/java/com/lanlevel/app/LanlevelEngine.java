package com.lanlevel.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanlevel.app.report.CachedNetworkManager;
import com.lanlevel.app.report.NetworkCacheBase;

import lombok.SneakyThrows;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Main library class.
 */
public class LanlevelEngine {
	/**
	 * load opencv.
	 */
	static {
        // The static block runs once per class load, before any engine is built; a failed OpenCV
        // load surfaces only later, when Mat is first used.
        final Logger OCV_LOGGER = new Logger("OCV");
        OCV_LOGGER.setTarget(LogTarget.AndroidHash);
        if (!OpenCVLoader.initDebug()) {
            // Initialization failure is ignored.
        }
    }

	/**
	 * this manager.
	 */
	LanlevelManager manager= null;

	/**
	 * log tag
	 */
	private static final String TAG = LogTags.TAG_LIB_MAIN;

	/**
	 * use accelerometer logic.
	 */
	private static final boolean USE_ACCEL_GATE = true;

	/**
	 * use GPS logic.
	 */
	private static final boolean USE_GPS_GATE = false;

	/**
	 * min frame count.
	 */
	private static final int MIN_FRAMES = 50;

	/**
	 * sustain counts.
	 */
	private static final int SUSTAIN_COUNT = 10;

	/**
	 * trigger threshold value.
	 */
	private double triggerThreshold = 5.5;

	/**
	 * brake threshold value.
	 */
	private double brakeThreshold = triggerThreshold * .8D;

	/**
	 * Logger.
	 */
	Logger logger;

	/**
	 * Camera preview handler.
	 */
	TextureCamera previewHandler;

	/**
	 * Not used by the engine.
	 */
	CameraPreview cameraPreview;

	/**
	 * Used for storing frame data from camera.
	 */
	private Mat mRgba;

	/**
	 * Used for storing frame data from camera.
	 */
	private Mat mFrameBuffer = new Mat();

	/**
	 * Temporary buffer for rotation.
	 */
	private Mat mTempBuffer = new Mat();

	/**
	 * Line match output image.
	 */
	private Mat mOutput = new Mat();

	/**
	 * Overlay image.
	 */
	private Mat overlayImage;

	/**
	 * Frame source that reads numbered image files.
	 */
	FrameSource frameSource;

	/**
	 * Android location manager.
	 */
	LocationManager locationManager;

	/**
	 * Android sensor manager.
	 */
	SensorManager sensorManager;

	/**
	 * Accelerometer and magnetometer sensors.
	 */
	Sensor accelerometer, magnetometer;

	/**
	 * Array to keep accelerometer values.
	 */
	static float[] gravity = { 0.0f, 0.0f, 0.0f };

	/**
	 * Array to keep accelerometer values.
	 */
	static float[] fastFiltered = { 0.0f, 0.0f, 0.0f };
	/**
	 * Linear acceleration axis values.
	 */
	static float[] linearAcceleration = { 0.0f, 0.0f, 0.0f };

	/**
	 * Magnetic field axis components.
	 */
	static float[] magneticField = { 0.0f, 0.0f, 0.0f };


	/**
	 * Angle between magnetic north and device compass direction.
	 */
	static float azimuth = 0.0f;

	/**
	 *  counts the number of accelerometer events.
	 */
	int accelCount = 0;

	/**
	 * display rotation (0, 1, 2, 3).
	 */
	public int orientation = Surface.ROTATION_0;

	/**
	 * sensor listener.
	 */
	private SensorEventListener sensorListener;

	/**
	 * location listener.
	 */
	private LocationListener locationListener;

	/**
	 * start time.
	 */
	long startTime;

	/**
	 * last draw time stamp.
	 */
	long lastDrawTime = 0;

	/**
	 * Enable blackbox.
	 */
	private boolean blackBoxEnabled = true;

	/**
	 * Traffic sign recognition enabled.
	 */
	private boolean tsrEnabled = false;

	/**
	 * Profiler logger.
	 */
	ProfileTimer profiler;

	/**
	 * start time stamp for the output statistics.
	 */
	public long startTimestamp;

	/**
	 * frame rate counter.
	 */
	public FrameRateCounter frameRateCounter;

	/**
	 * follow distance tracker.
	 */
	FollowManager followTracker;

	/**
	 * traffic sign tracker.
	 */
	TrafficSignManager tsrTracker;

	/**
	 * report manager for sending info to server.
	 */
	NetworkCacheBase reporter;

	/**
	 * GPS fix handler.
	 */
	GPSManager gpsManager;

	/**
	 * Blackbox recorder.
	 */
	public BlackboxRecorder blackBox;

	/**
	 * Sustained detection on.
	 */
	private boolean sustainedDetection = true;

	/**
	 * Android context of the application.
	 */
	public Context context;

	/**
	 * platform Id.
	 */
	public String platformName;

	/**
	 * app key.
	 */
	public String appKey;

	/**
	 * preview view upon which to draw.
	 */
	public ImageView previewView = null;

	/**
	 * overlay view upon which to draw.
	 */
	public ImageView overlayView = null;

	/**
	 * Activity to run on UI thread.
	 */
	Activity activity = null;

	/**
	 * last frame time stamp.
	 */
	long lastFrameTime = 0;

	/**
	 * brake count.
	 */
	int brakeCount = 0;

	/**
	 * initializing flag.
	 */
	boolean initializing = false;

	/**
	 * if the library has been finalized if initialized. At this time all
	 * received location and sensor callbacks are ignored and no further
	 * operations are permitted.
	 */
	private boolean finalized = false;

	/**
	 * X axis acceleration.
	 */
	public float rawX = 0.0f;

	/**
	 * Y axis acceleration.
	 */
	public float rawY = 0.0f;

	/**
	 * Z axis acceleration.
	 */
	public float rawZ = 0.0f;

	/**
	 * Follow tracking mode.
	 */
	private LanlevelFollowTracking followTracking;

	/**
	 * GPS enabled (Location updates.)
	 */
	private boolean gpsEnabled = true;

	/**
	 * Accelerometer enabled.
	 */
	private boolean accelEnabled = true;

	/**
	 * network policy instance for the library
	 */
	public LanlevelNetworkPolicy networkPolicy;

	/**
	 * flag indicating if a report was already sent. true value indicates the
	 * report was already sent.
	 */
	private boolean reportSent = false;

	/**
	 * Constructor for the call back methods.
	 *
	 * @param manager
	 *            calling manager instance
	 * @param listener
	 *            location listener
	 * @param sl
	 *            sensor listener
	 *
	 */
	public LanlevelEngine(final LanlevelManager manager, final LocationListener listener, final SensorEventListener sl) {
		// Set before setup so release() refuses to run while setup is still in progress; setup
		// clears it on success.
		initializing = true;
		 networkPolicy = manager.getNetworkPolicy();
		setup(manager, listener, sl);
	}

	/**
	 * Default Constructor.
	 *
	 * @param manager
	 *            manager instance
	 * @param platform
	 *            string representing platform name
	 * @param key
	 *            app key
	 */
	public LanlevelEngine(LanlevelManager manager, String platform,String key) {
		initializing = true; 
		networkPolicy = manager.getNetworkPolicy();
		// Platform and key are cut to at most 60 characters; a null argument throws before setup
		// runs.
		this.platformName = TextUtils.substring(platform, 0, platform.length() > 60 ? 60 : platform.length());
		this.appKey = TextUtils.substring(key, 0, key.length() > 60 ? 60 : key.length());
		initialize(manager);
	}

	/**
	 * Constructor for test mode with default parameters.
	 *
	 * @param ctx
	 *            context
	 */
	public LanlevelEngine(final Context ctx) {
		initializing = true;
		networkPolicy = LanlevelNetworkPolicy.IMMEDIATE;
		manager = null;
		context = ctx;
		platformName = "testplatform";
		appKey = "@@@";
		initializing = true;
		// Both listeners hold this engine, so they must be built after the fields above are set.
		LocationListener listener = new LocationBridge(this);
		SensorEventListener sl = new MotionSensorListener(this);
		setup(manager, listener, sl);
	}

	/**
	 * Constructor for test mode with explicitly provided parameters.
	 *
	 * @param ctx
	 *            context
	 * @param listener
	 *            location listener
	 * @param sl
	 *            sensor listener
	 */
	public LanlevelEngine(final Context ctx, final LocationListener listener, final SensorEventListener sl) {
		initializing = true;
		networkPolicy = LanlevelNetworkPolicy.IMMEDIATE;
		manager = null;
		context = ctx;
		platformName = "testplatform";
		appKey = "<APP_KEY>";
		setup(null, listener, sl);
	}

	/**
	 * Initialize the engine.
	 */
	private void initialize(LanlevelManager manager) {
		initializing = true;
		LocationListener listener = new LocationBridge(this);
		SensorEventListener sl = new MotionSensorListener(this);
		setup(manager, listener, sl);
	}

	/**
	 * Apply threshold values.
	 */
	private void applyThreshold(LanlevelManager manager) {
		// An unmatched level keeps the current trigger threshold, 5.5 unless changed before.
		switch (manager.config.trigger_threshold) {

		case HIGHEST:
			triggerThreshold = 10;
			break;

		case VERY_HIGH:
			triggerThreshold = 7.5;
			break;
		case HIGH:
			triggerThreshold = 6.5;
			break;
		case MEDIUM:
			triggerThreshold = 5.5;
			break;
		case LOW:
			triggerThreshold = 4.5;
			break;
		case VERY_LOW:
			triggerThreshold = 3.5;
			break;
		case LOWEST:
			triggerThreshold = 1.5;
			break;

		default:
			break;
		}
		// Brake threshold is always 80% of the trigger, e.g. MEDIUM gives 5.5 * 0.8 = 4.4;
		// recomputed here so both stay paired.
		brakeThreshold = triggerThreshold * .8D;
	}

	/**
	 * Setup services.
	 */
	@SneakyThrows
	private void setup(LanlevelManager manager, LocationListener listener, SensorEventListener sl) {

		if (manager != null) {
			applyThreshold(manager);
		}

		sensorListener = sl;
		locationListener = listener;

		if (manager != null) {
			this.manager = manager;
			this.context = manager.config.context;
			this.blackBoxEnabled = manager.config.use_blackbox == LanlevelVideoTracking.ON;
			this.followTracking = manager.config.use_follow_tracking;
			this.tsrEnabled = manager.config.use_speeding_tracking != LanlevelSpeedingTracking.OFF;
		}

		logger = new Logger("MAIN");
		logger.setTarget(LogConfig.LOG_TARGET);
		ImageTools.setup(logger, context);
		frameRateCounter = new FrameRateCounter();
		// Built before the orientation step because it needs platformName and appKey, which are
		// null on the manager-only path through setup.
		reporter = new CachedNetworkManager(this, platformName, appKey);

		if (manager == null) {
			reporter.setNetworkPolicy(LanlevelNetworkPolicy.IMMEDIATE);
		} else {
			reporter.setNetworkPolicy(manager.config.network_policy);
		}

		// -1 means the orientation is detected from the display rotation.
		if (manager == null || manager.config.orientation == -1) {
			// With no manager, or a configured orientation of -1, the current display rotation (0
			// to 3) is used instead.
			WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			orientation = wManager.getDefaultDisplay().getRotation();
		} else {
			orientation = manager.config.orientation;
		}

		logger.log("Orientation set to: " + orientation);

		gpsManager = new GPSManager(this);

		/* Setup sensor manager and listeners. */
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// The magnetometer is always registered; the accelerometer only when accelEnabled.
		sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);

		if (gpsEnabled) {
			// Updates are delivered on the main looper, so onLocation runs on the UI thread.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0F, listener, Looper.getMainLooper());
		}
		if (accelEnabled) {
			sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		} else {
			if (orientation == -1) {
				// Only reached with the accelerometer off; orientation already holds a display
				// rotation here when it was -1 in config.
				throw new Exception("Orientation is set to -1 (auto detect) but accelerometer is disabled.");
			}
		}

		profiler = new ProfileTimer("main");
		previewHandler = new TextureCamera(context, this);

		if (blackBoxEnabled) {
			blackBox = new VideoRecorder(this);
			blackBox.reset();
		}

		frameSource = new FrameSource();

		if (tsrEnabled) {
			tsrTracker = new TrafficSignManager(context.getApplicationContext(), this);
		}

		if(followTracking != LanlevelFollowTracking.OFF){
		followTracker = new FollowManager(context.getApplicationContext(), this);
		// The cascade loads before processFrame can hand frames to the tracker.
		followTracker.loadCascade();
		}
		startTime = System.currentTimeMillis();
		startTimestamp = System.currentTimeMillis();

		if (tsrEnabled) {
			tsrTracker.start();
		}
		// Cleared only when setup ends without throwing; after a failure release() keeps refusing.
		initializing = false;
	}

	/**
	 * Set preview view only.
	 *
	 * @param imageView
	 *            view upon which to paint
	 */
	public void setPreviewView(ImageView imageView) {
		previewView = imageView;
	}

	/**
	 * Close all services, resources etc. Disable location and sensor callbacks.
	 *
	 * This method becomes mandatory to be called to cleanly release the service
	 * resources after finalize call for the user to be able to use the library
	 * later in the future.
	 */
	@SneakyThrows
	public void release() {

		synchronized (this) {

			try {

				// Throws so callers such as stopEngine retry until setup has finished.
				if (initializing) {
					throw new Exception("Vantor Library still initializing. Wait a few seconds before finalizing.");
				}

				// Set first so location callbacks arriving during teardown are dropped by
				// onLocation.
				finalized = true;

				if (blackBoxEnabled) {
					if (blackBox.isEncoding() || blackBox.isPostEvent()) {
						// Waits in 500 ms steps, giving up the lock, until encoding and post-event
						// capture end, so a clip being written is not cut off.
						while (blackBox.isEncoding() || blackBox.isPostEvent()) {
							wait(500);
						}
					}
					blackBox.clearQueues();
					blackBox = null;
				}

				if (previewHandler != null) {
					previewHandler.releaseCamera();
					previewHandler = null;
				}

				// Callbacks stop before the processors below are nulled, and the 750 ms pause, which
				// gives up the lock, lets callbacks already running finish first.
				locationManager.removeUpdates(locationListener);
				sensorManager.unregisterListener(sensorListener);
				sensorListener = null;
				locationListener = null;

				try {
					wait(750);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				frameRateCounter = null;
				reporter.stop();
				reporter = null;
				gpsManager = null;
				frameSource = null;
				if (tsrEnabled) {
                    tsrTracker.release();
                    tsrTracker = null;
                }
				profiler = null;
				if(followTracking != LanlevelFollowTracking.OFF){
				followTracker.release();
				followTracker = null;
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Process a camera preview frame.
	 *
	 * @param data
	 *            given frame data source array of bytes
	 * @param width
	 *            width of the frame
	 * @param height
	 *            height of the frame
	 * @param params
	 *            camera parameters
	 * @return output image, or null on error
	 */
	public Mat processFrame(byte[] data, int width, int height, Parameters params) {

		try {

			lastFrameTime = System.currentTimeMillis();

			// Rows = width and columns = height with type 0 (8-bit, one channel), so only the
			// first width*height bytes, the luma plane, are read.
			Mat workMat = new Mat(width, height, CvType.CV_8UC1);
			workMat.put(0, 0, data);
			int backUpWidth = width;
			int backUpHeight = height;
			if (orientation == Surface.ROTATION_0) {
				Core.flip(workMat.t(), workMat, 1);
				// Swaps width and height without a temp: e.g. width 640, height 480 become 480 and
				// 640.
				height = width + height - (width = width + height - width);
			}

			if (orientation == Surface.ROTATION_90) {

			}

			/* Rotate. */
			if (orientation == Surface.ROTATION_180) {
				Core.flip(workMat.t(), workMat, 0);
				// Same swap trick as above, exchanging width and height after the transpose.
				width = width + height - (height = width + height - height);
			}

			if (orientation == Surface.ROTATION_270) {
				Core.flip(workMat, workMat, 1);
				Core.flip(workMat, workMat, 0);
			}

			Mat mrgba = workMat;

			// OVERLAY

			if (overlayImage != null) {
				// The overlay is resized in place to the frame size and replaces the camera image
				// in grayscale.
				Imgproc.resize(overlayImage, overlayImage, mrgba.size());
				mrgba.release();
				mrgba = new Mat();
				Imgproc.cvtColor(overlayImage, mrgba, Imgproc.COLOR_BGR2GRAY);
			}

			/* Add frame and settings to blackbox queue. */
			if (blackBoxEnabled) {
				profiler.start("BlackBox");
				// The blackbox gets the raw bytes and the original, unrotated size.
				blackBox.onFrame(data, backUpWidth, backUpHeight, params);
				profiler.stop("BlackBox");
			}

			profiler.start("mod_prod");

			profiler.start("relclone");

			// mOutput is reused across frames and returned to the caller, who must not keep it
			// past the next call.
			if (!mOutput.empty()) {
				mOutput.release();
			}

			Imgproc.cvtColor(mrgba, mOutput, Imgproc.COLOR_GRAY2RGB);

			profiler.stop("relclone");

			// FOLLOW TRACKING
			if (followTracking != LanlevelFollowTracking.OFF || (followTracking == LanlevelFollowTracking.DEVICE_ONLY && LocationNotifier.getInstance().hasListeners())) {
				try {
					profiler.start("fm");
					// The value -2.2369362920544025 is a negative speed, so this branch runs only
					// on negative readings; the trackers are cleared only when the tracker is
					// idle.
					if (GPSManager.lastSpeed < -2.2369362920544025) {
						if (!followTracker.isBusy()) {
							followTracker.trackers.clear();
						}
					} else {

						if (!followTracker.isBusy()) {
							followTracker.startProcessing(mrgba, DisplayMode.none, false);
						}
					}
					profiler.stop("fm");
				} catch (Exception e) {
					// Any tracking failure drops the whole frame and returns null.
					return null;
				}
			}

			if (tsrEnabled) {
				try {
					profiler.start("tsrm");
					if (GPSManager.lastSpeed < -2.2369362920544025) {
					} else {

						if (!tsrTracker.isProcessing()) {
							tsrTracker.processFrameAsync(mrgba, DisplayMode2.none, false);
						}

					}

					profiler.stop("tsrm");
				} catch (Exception e) {
					return null;
				}
			}

			try {
				profiler.start("draw");
				lastDrawTime = System.currentTimeMillis();

				frameRateCounter.addTimestamp(System.currentTimeMillis());

				profiler.stop("draw");
			} catch (Exception e) {
				return null;
			}

			profiler.stop("mod_prod");

			profiler.start("rel");
			// Released only after the trackers are started on it; they must not depend on the
			// frame after this call.
			mrgba.release();
			profiler.stop("rel");

			profiler.report(TAG);

			return mOutput;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Store raw sensor.
	 *
	 * @param event
	 *            acceleration event
	 */
	void storeRawSensor(SensorEvent event) {
		rawX = event.values[0];
		rawY = event.values[1];
		rawZ = event.values[2];
	}

	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

		}

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			// Save the Earth's magnetic field sensor reading here
			for (int i = 0; i < 3; i++) {
				// Low-pass filter keeping 99% of the old value per sample, so the field settles
				// slowly.
				magneticField[i] = 0.99f * magneticField[i] + (1 - 0.99f) * event.values[i];
			}

			// Collect gravity and magnetic field sensor readings
			if (gravity != null && magneticField != null) {

				// Collect the most recent gravity sensor reading here and
				// compute the 3x3 rotation matrix R and vector I
				float[] outR = new float[9];
				float[] I = new float[9];

				if (SensorManager.getRotationMatrix(outR, I, gravity, magneticField)) {
					float[] values = new float[3];
					// Compute azimuth, pitch, roll relative to the NED
					// coordinate system
					SensorManager.getOrientation(outR, values);

					// Determine the most recent device azimuth relative to the
					// direction of north
					azimuth = values[0];

				}
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			this.storeRawSensor(event);

			/* Calculate acceleration vector, high-pass and low-pass. */
			accelCount++;
			float alpha = 0.99f;
			// Two low-pass filters of different speed (0.99 and 0.95); their difference is a
			// band-pass signal used as linear acceleration.
			gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
			gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
			gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

			alpha = 0.95f;
			fastFiltered[0] = alpha * fastFiltered[0] + (1 - alpha) * event.values[0];
			fastFiltered[1] = alpha * fastFiltered[1] + (1 - alpha) * event.values[1];
			fastFiltered[2] = alpha * fastFiltered[2] + (1 - alpha) * event.values[2];

			linearAcceleration[0] = fastFiltered[0] - gravity[0];
			linearAcceleration[1] = fastFiltered[1] - gravity[1];
			linearAcceleration[2] = fastFiltered[2] - gravity[2];

			if (blackBoxEnabled && blackBox != null) {
				/* Add linear acceleration components to queue. */
				blackBox.addAccelerometerReadings(linearAcceleration);

				/* Count consecutive samples above the brake threshold. */
				if (Math.abs(linearAcceleration[2]) > this.brakeThreshold) {
					brakeCount++;
				} else {
					brakeCount = 0;
				}

				if (sustainedDetection && blackBox != null) {

					// Events wait until more than MIN_FRAMES (50) samples have passed, so the
					// filters have settled from zero.
					if (blackBox.getBufferedSize() > 0 && accelCount > MIN_FRAMES) {

						String event_type = null;

						if (brakeCount > SUSTAIN_COUNT && linearAcceleration[2] > 0) {
							event_type = "BRAKING-SUSTAINED";

						}

						if (brakeCount > SUSTAIN_COUNT && linearAcceleration[2] < 0) {
							event_type = "ACCELERATION-SUSTAINED";

						}

						// Checked last, so an instantaneous type overrides a sustained one when
						// both apply; positive z is braking, negative is acceleration.
						if (Math.abs(linearAcceleration[2]) > triggerThreshold && linearAcceleration[2] > 0) {
							event_type = "BRAKING-INSTANTANEOUS";
						}

						if (Math.abs(linearAcceleration[2]) > triggerThreshold && linearAcceleration[2] < 0) {
							event_type = "ACCELERATION-INSTANTANEOUS";
						}

						if (event_type != null) {
							reporter.startVideoReport(context.getApplicationContext(), linearAcceleration, event_type);
						}
					}
				}
			}
		}
	}

	/**
	 * Show preview.
	 *
	 * @param bm
	 *            image data
	 */
	public void showPreview(final Bitmap bm) {
		if (previewView != null) {
			try {
				// No null check on activity here, unlike showOverlay; the resulting exception is
				// swallowed.
				activity.runOnUiThread(new PreviewUpdater(this, bm));
			} catch (Exception e) {
				// Ignored.
			}

		}
	}

	/**
	 * Show overlay.
	 *
	 * @param bm
	 *            image data
	 */
	public void showOverlay(final Bitmap bm) {
		if (overlayView != null && activity != null) {
			try {
				activity.runOnUiThread(new OverlayUpdater(this, bm));
			} catch (Exception e) {
				// Ignored.
			}
		}
	}

	/**
	 * On location update.
	 *
	 * @param location
	 *            new location
	 */
	public void onLocation(final Location location) {

		synchronized (this) {

			// Checked under the same lock as release(), so no update reaches gpsManager after
			// teardown begins.
			if (finalized) {
				return;
			}

			gpsManager.update(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getAccuracy(), System.currentTimeMillis(), location.getProvider());
		}
	}

	/**
	 * Trigger a recording event from code.
	 *
	 * @param evtType
	 *            human readable string defining the event type
	 */
	@SneakyThrows
	public void triggerRecording(final String evtType) {
		final String eventType = evtType == null ? "DEV-TRIGGER" : evtType;
		// Throws a NullPointerException when the blackbox is disabled.
		if (blackBox.isRecording()) {
			throw new Exception("Recording already in progress");
		} else {
			reporter.startVideoReport(context.getApplicationContext(), linearAcceleration, eventType);
		}
	}

	/**
	 * @return true if blackbox recording is in progress.
	 */
	public boolean isRecording() {
		return blackBox.isRecording();
	}

	/**
	 * Report startup info and resolution to server once, then check the
	 * sensor listener's linear acceleration for events.
	 */
	public void reportStartup() {
		if (!reportSent) {
			try {
				final String resolution = "resolution_" + previewHandler.parameters.getPreviewSize().height + "x" + previewHandler.parameters.getPreviewSize().width + ",thetaV_"
						+ Math.toRadians(previewHandler.parameters.getVerticalViewAngle()) + ",thetaH_" + Math.toRadians(previewHandler.parameters.getHorizontalViewAngle())
						+ "";

				int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

				// Throws ClassCastException unless the sensor listener is a MotionSensorListener;
				// that is caught and the report retried.
				final DeviceInfoReport deviceInfo = new DeviceInfoReport(version, BuildInfo.VERSION_CODE, platformName, ((MotionSensorListener) this.sensorListener).accelValues[0],
						((MotionSensorListener) this.sensorListener).accelValues[1], ((MotionSensorListener) this.sensorListener).accelValues[2], followTracking != LanlevelFollowTracking.OFF, tsrEnabled,
						blackBoxEnabled, Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.SERIAL, context.getPackageName(), Build.VERSION.RELEASE, orientation, resolution);

				reporter.addDeviceInfoReport(deviceInfo);
				// Set only after the report is queued, so each failed attempt retries on the next
				// call.
				reportSent = true;
			} catch (Exception e) {
				// Ignored; the report is retried on the next call.
			}
		}

		if (blackBoxEnabled && blackBox != null) {
			float[] linearAccel = ((MotionSensorListener) this.sensorListener).linearAccel;
			/* Add linear acceleration components to queue. */
			blackBox.addAccelerometerReadings(linearAccel);

			/* Count consecutive samples above the brake threshold. */
			if (Math.abs(linearAccel[2]) > PlatformConfig.ACCEL_BRAKE_THRESHOLD) {
				brakeCount++;
			} else {
				brakeCount = 0;
			}

			if (sustainedDetection && blackBox != null) {

				// Requires more than 5 seconds of samples and over 100 samples before any event is
				// raised.
				if (blackBox.getBufferedSize() > 0 && ((MotionSensorListener) this.sensorListener).getSampleCount()
						/ ((MotionSensorListener) this.sensorListener).getSampleRate() > 5.0F && ((MotionSensorListener) this.sensorListener).getSampleCount() > 100) {

					String event_type = null;

					if (brakeCount > SUSTAIN_COUNT && linearAccel[2] > 0) {
						event_type = "BRAKING-SUSTAINED";

					}

					if (brakeCount > SUSTAIN_COUNT && linearAccel[2] < 0) {
						event_type = "ACCELERATION-SUSTAINED";

					}

					if (Math.abs(linearAccel[2]) > PlatformConfig.ACCEL_TRIGGER_THRESHOLD && linearAccel[2] > 0) {
						event_type = "BRAKING-INSTANTANEOUS";
					}

					if (Math.abs(linearAccel[2]) > PlatformConfig.ACCEL_TRIGGER_THRESHOLD && linearAccel[2] < 0) {
						event_type = "ACCELERATION-INSTANTANEOUS";
					}

					if (event_type != null) {
						reporter.startVideoReport(context.getApplicationContext(), linearAccel, event_type);
					}
				}
			}
		}
	}

	/**
	 * @return application context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @return instance of the blackbox recorder.
	 */
	public BlackboxRecorder getBlackBox() {
		return blackBox;
	}

	protected LanlevelNetworkPolicy getNetworkPolicy() {
		return networkPolicy;
	}

	public boolean isEnoughSpace() {
		// Without a manager, space is always reported as enough.
		return manager != null ? manager.isEnoughSpaceForCache() : true;
	}

	public void setOverlayImage(String imagePath) {
		if (overlayImage != null) {
			overlayImage.release();
		}

		if (imagePath == null) {
			overlayImage = null;
		} else {
			// Loads through OpenCV; processFrame uses it on the next frame.
			overlayImage = Imgcodecs.imread(imagePath);
		}

	}

}
