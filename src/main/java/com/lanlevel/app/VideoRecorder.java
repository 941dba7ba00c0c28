/*
 * Keeps a rolling window of JPEG-compressed camera frames, then on a trigger collects frames after
 * the event and writes both sets to a zip. States go PRE_EVENT, then POST_EVENT through
 * triggerEvent, then ENCODING once the post-event window fills, and back to PRE_EVENT after
 * writeZipFile. The inherited accelerometerQueues and gpsQueues hold one reading list per stored
 * frame. They are kept in step with the frame queues: each stored frame appends one list, and each
 * trimmed or written frame removes the first list.
 */
package com.lanlevel.app;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VideoRecorder extends BlackboxRecorder {

	Queue<ByteArrayOutputStream> preEventFrames;
	Queue<ByteArrayOutputStream> postEventFrames;
	Queue<Long> preEventTimes;
	Queue<Long> postEventTimes;
	long lastFrameTimeMs;
	ProfileTimer profiler;

	VideoRecorder(LanlevelEngine source) {
		super(source);
		profiler = new ProfileTimer("BBM");
	}

	@Override
	public void reset() {
		super.reset();
		// Each frame queue has a matching timestamp queue, and entries at the same position belong
		// together.
		preEventFrames = new LinkedList<ByteArrayOutputStream>();
		postEventFrames = new LinkedList<ByteArrayOutputStream>();
		preEventTimes = new LinkedList<Long>();
		postEventTimes = new LinkedList<Long>();
	}

	@Override
	public void clearQueues() {
		preEventFrames.clear();
		postEventFrames.clear();
		preEventTimes.clear();
		postEventTimes.clear();
	}

	public void startEncoding() {
		(new Thread(new EncodeTask(this), "Encode Video")).start();
	}

	public void addZipEntry(String entryName, ZipOutputStream zos,
			ByteArrayOutputStream baos) {
		ZipEntry zipEntry = new ZipEntry(entryName);
		try {
			zos.putNextEntry(zipEntry);
			zos.write(baos.toByteArray(), 0, baos.size());
			zos.closeEntry();
		} catch (IOException e) {
		}
	}

	public void writeZipFile() {
		FileOutputStream fos = null;
		try {
			// Runs on the encoding thread. Because state is ENCODING while it runs, onFrame adds
			// nothing to the shared queues in the meantime.
			String zipName = this.eventName;
			File zipDir = new File(cacheDir);
			File zipFile = new File(zipDir, zipName + ".zip");

			int frameIndex = 0;

			fos = new FileOutputStream(
					zipFile.getAbsolutePath());
			ZipOutputStream zos = new ZipOutputStream(fos);

			// Frames are separated by "|" and readings within one frame by ":". For example, two
			// frames, the first with x readings 1.0 and 1.5 and the second with none, give accelX
			// = "1.00:1.50|". extraInfo holds each frame's timestamp in milliseconds.
			accelX = "";
			accelY = "";
			accelZ = "";
			gpsLatitude = "";
			gpsLongitude = "";
			gpsSpeed = "";
			extraInfo = "";

			boolean first = true;

			while (preEventFrames.size() != 0) {
				if (!first) {
					accelX += "|";
					accelY += "|";
					accelZ += "|";
					gpsLatitude += "|";
					gpsLongitude += "|";
					gpsSpeed += "|";
					extraInfo += "|";
				}

				// This assumes one reading list per frame, added in onFrame when the frame was
				// stored.
				List<FloatTriple> accelReadings = accelerometerQueues.removeFirst();
				boolean firstAcceleration = true;
				for (FloatTriple ft : accelReadings) {
					if (!firstAcceleration) {
						accelX += ":";
						accelY += ":";
						accelZ += ":";
					}
					accelX += String.format(Locale.US, "%.2f", ft.x);
					accelY += String.format(Locale.US, "%.2f", ft.y);
					accelZ += String.format(Locale.US, "%.2f", ft.z);
					firstAcceleration = false;
				}
				accelReadings.clear();
				List<Vector3> gpsReadings = gpsQueues.removeFirst();
				boolean firstGPS = true;

				for (Vector3 pt : gpsReadings) {
					if (!firstGPS) {
						gpsSpeed += ":";
						gpsLongitude += ":";
						gpsLatitude += ":";
					}
					gpsLatitude += String.format(Locale.US, "%.6f", pt.x);
					gpsLongitude += String.format(Locale.US, "%.6f", pt.y);
					gpsSpeed += String.format(Locale.US, "%.2f", pt.z);
					firstGPS = false;
				}
				gpsReadings.clear();

				extraInfo += preEventTimes.remove();

				ByteArrayOutputStream ba = preEventFrames.remove();

				// getName keeps only "frame.0000.jpg"-style names, so entries sit at the zip root.
				// frameIndex carries on into the post-event loop, so numbering stays continuous.
				addZipEntry(
						new File(zipDir, "frame." + String.format("%04d", frameIndex)
								+ ".jpg").getName(), zos, ba);
				ba.close();
				frameIndex++;
				first = false;
			}
			while (postEventFrames.size() != 0) {
				// first stays false after the pre-event loop, so the first post-event frame
				// gets a "|" separator whenever any pre-event frame was written.
				if (!first) {
					accelX += "|";
					accelY += "|";
					accelZ += "|";
					gpsLatitude += "|";
					gpsLongitude += "|";
					gpsSpeed += "|";
					extraInfo += "|";
				}

				List<FloatTriple> accelReadings = accelerometerQueues.removeFirst();
				boolean firstAcceleration = true;
				for (FloatTriple ft : accelReadings) {
					if (!firstAcceleration) {
						accelX += ":";
						accelY += ":";
						accelZ += ":";
					}
					accelX += String.format(Locale.US, "%.2f", ft.x);
					accelY += String.format(Locale.US, "%.2f", ft.y);
					accelZ += String.format(Locale.US, "%.2f", ft.z);
					firstAcceleration = false;
				}
				accelReadings.clear();
				List<Vector3> gpsReadings = gpsQueues.removeFirst();
				boolean firstGPS = true;

				for (Vector3 pt : gpsReadings) {
					if (!firstGPS) {
						gpsSpeed += ":";
						gpsLongitude += ":";
						gpsLatitude += ":";
					}
					gpsLatitude += String.format(Locale.US, "%.6f", pt.x);
					gpsLongitude += String.format(Locale.US, "%.6f", pt.y);
					gpsSpeed += String.format(Locale.US, "%.2f", pt.z);
					firstGPS = false;
				}
				gpsReadings.clear();

				extraInfo += postEventTimes.remove();

				ByteArrayOutputStream ba = postEventFrames.remove();
				addZipEntry(
						new File(zipDir, "frame." + String.format("%04d", frameIndex)
								+ ".jpg").getName(), zos, ba);
				ba.close();
				frameIndex++;
				first = false;
			}

			// Closing the zip stream also closes fos. frameIndex is passed on as the frame count.
			zos.close();
			source.reporter.finishVideoReport(zipFile.getName(), accelX,
					accelY, accelZ, gpsLatitude, gpsLongitude, gpsSpeed,
					extraInfo, frameIndex);
			// The state returns to PRE_EVENT here, and after a failure in the catch below, so the
			// next event is recorded.
			source.blackBox.reset();
			state = RecorderState.PRE_EVENT;
		} catch (Exception e) {
			// On failure, only fos is closed here; the frames that were not written stay in their
			// queues.
			e.printStackTrace();
			try {
				if (fos != null)
					fos.close();
			} catch (IOException ignored) {
			}
			source.blackBox.reset();
			state = RecorderState.PRE_EVENT;
		}
	}

	private boolean isFrameIntervalElapsed() {
		beginTrace("checkFPS");
		// The first frame (time 0) and a max_frame_rate of -1 always pass.
		if (lastFrameTimeMs != 0 && source.manager.config.max_frame_rate != -1) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long delta = currentTime - lastFrameTimeMs;

			endTrace("checkFPS");

			// This uses integer milliseconds. For a max rate of 4 the gap must exceed 250 ms; for
			// 3 it must exceed 333 ms.
			return (delta > 1000 / source.manager.config.max_frame_rate);
		} else {
			endTrace("checkFPS");

			return true;
		}
	}

	private void beginTrace(String text) {
		profiler.start(text);
	}

	private void endTrace(String text) {
		profiler.stop(text);
	}

	@Override
	public void onFrame(byte[] data, int h, int w, Camera.Parameters parameters) {
		// The lock is on accelerometerQueues, so each frame's lists are appended and trimmed as
		// one step.
		synchronized (accelerometerQueues) {
			// Check if enough space is available on device and frame rate is
			// allowed
			if (source.manager.isEnoughSpaceForVideo() && isFrameIntervalElapsed()) {

				beginTrace("Frame");
				lastFrameTimeMs = Calendar.getInstance().getTimeInMillis();

				// Get time of the frame only once
				Long ms = System.currentTimeMillis();

				// Calculate desired image quality
				int quality = AppConfig.JPEG_QUALITY;

				if (source.manager != null) {
					// A video_quality that matches no case keeps AppConfig.JPEG_QUALITY.
					switch (source.manager.config.video_quality) {
					case VERY_LOW:
						quality = 1;
						break;
					case LOW:
						quality = 25;
						break;
					case MEDIUM:
						quality = 50;
						break;
					case HIGH:
						quality = 75;
						break;
					case VERY_HIGH:
						quality = 100;
						break;
					}
				}

				// Convert frame to jpeg
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Compression is skipped in ENCODING, and the frame is then dropped by the switch
				// below.
				if (this.state == RecorderState.POST_EVENT
						|| this.state == RecorderState.PRE_EVENT) {
					beginTrace("byte[]2jpeg");
					(new YuvImage(data, parameters.getPreviewFormat(), w, h, null))
							.compressToJpeg(new Rect(0, 0, w, h), quality, baos);
					endTrace("byte[]2jpeg");
				}

				// Depending on recording state:
				// - add frame in post-event recording
				// - add and remove frames in pre-event recording
				// - ignore frames in encoding state
				switch (this.state) {
				case POST_EVENT:
					beginTrace("addFramePost");
					postEventFrames.add(baos);
					endTrace("addFramePost");
					beginTrace("addRestPost");
					postEventTimes.add(ms);
					accelerometerQueues.add(new ArrayList<FloatTriple>());
					gpsQueues.add(new ArrayList<Vector3>());
					endTrace("addRestPost");

					// The post-event window ends once the newest frame is more than video_seconds
					// past the first post-event frame. With 10 seconds and a first frame at 1000
					// ms, a frame at 11001 ms (10001 > 10000) is stored and then starts encoding.
					if (ms - postEventTimes.peek() > source.manager.config.video_seconds * 1000) {
						this.state = RecorderState.ENCODING;
						startEncoding();
					}
					break;
				case PRE_EVENT:
					beginTrace("addFramePre");
					preEventFrames.add(baos);
					endTrace("addFramePre");

					beginTrace("addRestPre");
					preEventTimes.add(ms);
					accelerometerQueues.add(new ArrayList<FloatTriple>());
					gpsQueues.add(new ArrayList<Vector3>());
					endTrace("addRestPre");

					beginTrace("removeFramePre");
					// The loop always stops at the frame just added, whose difference is 0, so
					// peek never runs on an empty queue. Each dropped frame also drops its reading
					// lists and timestamp.
					while (ms - preEventTimes.peek() > source.manager.config.video_seconds * 1000) {
						ByteArrayOutputStream b = preEventFrames.remove();
						preEventTimes.remove();
						accelerometerQueues.removeFirst().clear();
						gpsQueues.removeFirst().clear();
						try {
							b.close();
						} catch (IOException e) {
						}
					}
					endTrace("removeFramePre");
					break;
				}
				endTrace("Frame");
			}
		}
		// The report runs for every frame, including frames skipped for space or rate.
		profiler.report("BBM");
	}

	@Override
	public int getBufferedSize() {
		// The queue is created here if reset has not run yet; the method returns the number of
		// pre-event frames held.
		if (preEventFrames == null)
			preEventFrames = new LinkedList<ByteArrayOutputStream>();

		return preEventFrames.size();
	}

	@Override
	public void triggerEvent() {
		// The pre-event frames are kept, and the following accepted frames go to the post-event
		// queue.
		state = RecorderState.POST_EVENT;
	}

	@Override
	public boolean isRecording() {
		// This is true both while collecting post-event frames and while encoding.
		return (state != RecorderState.PRE_EVENT);
	}

}
