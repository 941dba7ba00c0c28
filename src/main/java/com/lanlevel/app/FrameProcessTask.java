/*
 * Background task that walks every frame of tracker.source in order, reads each into one reused
 * input buffer, has the tracker process it into one reused output buffer and publishes it. The
 * last frame is published with the flag true and all earlier ones with false; a source with no
 * frames publishes nothing.
 */
package com.lanlevel.app;

import android.os.AsyncTask;

class FrameProcessTask extends AsyncTask<Void, Void, Void> {
    final VideoTracker tracker;


    FrameProcessTask(VideoTracker tracker) {
        this.tracker = tracker;
    }

    protected Void processFrames(Void... params) {
        long totalFrames = tracker.source.getFrameCount();
        byte[] frameIn = new byte[tracker.source.getFormat().getFrameSize()];
        byte[] frameOut = new byte[tracker.getOutputSize()];
        long frame = 0;
        while (frame < totalFrames) {
            tracker.source.readFrame(frame, frameIn);
            tracker.processFrame(frameIn, frameOut, tracker.frameWidth, tracker.frameHeight);
            if (frame == totalFrames - 1) {
                tracker.publishFrame(frameOut, true);
            } else {
                tracker.publishFrame(frameOut, false);
            }
            frame++;
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return processFrames(params);
    }
}
