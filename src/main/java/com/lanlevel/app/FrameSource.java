/*
 * Plays back a video stored as numbered image files, read with OpenCV as a looping frame sequence.
 * readFrame builds each file name from framesDir, baseName, the frame index and extension, then
 * advances the index modulo frameCount. startTimer and stopTimer measure how long a caller spent
 * on a frame, and currentFrame uses that time to skip ahead so playback keeps pace with
 * processing.
 */
package com.lanlevel.app;

import android.os.Environment;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

// This is basically a bootleg version of a video file reader, as it reads
// the frames of a video from numbered image files. The only thing that has
// to be set before running is framesDir.

public class FrameSource 
{
    String framesDir = Environment.getExternalStorageDirectory()
        + "/r/r/";
    String baseName;
    String extension;
    int frameIndex;
    int frameCount;
    int fps;
    
    long startTime;
    long elapsedTime;

    public FrameSource()
    {
        framesDir = "/storage/sdcard0/PVG/PMV2/PMV2/";
        framesDir = "/storage/sdcard0/PVG/PMV2/";
        fps = 30;
        baseName = "sign";
        baseName = "s.mp4";
        baseName = "pmv_test2.mp4";
        extension = "jpg";
        frameIndex = 0;
        frameCount = 3620;
        frameCount = 9400;
        frameCount = 4920;
        frameCount = 4251;
        elapsedTime = 0;
    }

    public void setFramesDir(String dir)
    {
        framesDir = dir;
    }
    
    public Mat readFrame()
    {
        // With frame index 7 the name ends in pmv_test2.mp4.7.jpg; a file imread cannot read gives
        // an empty Mat.
        String filename = framesDir + baseName + "." + String.valueOf(frameIndex)
            + "." + extension;
        Mat frame = Imgcodecs.imread(filename);
        frameIndex = (frameIndex + 1) % frameCount;
        return frame;
    }
    
    public Mat readFrameAfter(double time)
    {
        // Skips half the frames played in the given time: 0.2 s at 30 fps gives 3; readFrame then
        // reads that frame and moves one past it.
        int numFrames = (int) (time * fps * 0.5);
        if (numFrames == 0)
            numFrames = 1;
        frameIndex += numFrames;
        if (frameIndex >= frameCount)
            frameIndex = frameIndex % frameCount;
        return readFrame();    
    }

    public void startTimer()
    {
        startTime = System.currentTimeMillis();
    }

    public void stopTimer()
    {
        elapsedTime = System.currentTimeMillis() - startTime;
    }

    public Mat currentFrame()
    {
        Mat frame;
        // Zero means stopTimer has not run, so frames are read one after another.
        if (elapsedTime == 0)
        {
            frame = readFrame();
        }
        else
        {
            frame = readFrameAfter(elapsedTime * 0.001);
        }
        return frame;
    }
}
