package com.lanlevel.app;

import android.hardware.Camera;

/**
 * Runs one processFrame call off the preview callback thread.
 */
class FrameProcessor implements Runnable {

    final TextureCamera owner;
    final Camera camera;

    FrameProcessor(TextureCamera camera, Camera tcam) {
        this.owner = camera;
        this.camera = tcam;
    }

    public void run() {
        owner.processFrame(camera);
    }
}
