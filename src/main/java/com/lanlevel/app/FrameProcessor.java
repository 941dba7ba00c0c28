/*
 * Runnable that lets a worker thread call TextureCamera.processFrame with the camera captured when
 * the frame arrived.
 */
package com.lanlevel.app;

import android.hardware.Camera;

class FrameProcessor implements Runnable {

    final TextureCamera owner;
    final Camera camera;

    FrameProcessor(TextureCamera owner, Camera camera) {
        this.owner = owner;
        this.camera = camera;
    }

    public void run() {
        owner.processFrame(camera);
    }
}
