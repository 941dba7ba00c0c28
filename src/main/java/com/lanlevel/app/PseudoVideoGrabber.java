/*
 * Reads numbered still images from storage as if they were video frames, one file per frame named
 * path, video_name, ".", index, "." and extension, with the index wrapping modulo nframes.
 * nextFrame returns the current frame and advances by one; getFrameAfter first skips ahead by
 * frames derived from elapsed seconds, which the tick methods measure.
 */
package com.lanlevel.app;

import android.os.Environment;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class PseudoVideoGrabber {

    String path = Environment.getExternalStorageDirectory() + "/r/r/";
    int video_fps;
    String video_name;
    String img_extension;
    int frame_idx;
    int nframes;
    
    public PseudoVideoGrabber () {
    	path = "/storage/sdcard0/PVG/PMV2/PMV2/";
        path = "/storage/sdcard0/PVG/PMV2/";
        video_fps = 30;
        video_name = "sign";
        video_name = "s.mp4";
        video_name = "pmv_test2.mp4";          
        img_extension = "jpg";
        frame_idx = 0;
        nframes = 3620;
        nframes = 9400;
        nframes = 4920;
        nframes = 4251;
    }
    
    public void setPath(String path) {
    	this.path = path;
    }
       
    public Mat nextFrame() {
        
    	Mat frame;

    	frame = Imgcodecs.imread(path + video_name + "." + String.valueOf(frame_idx) + "." + img_extension);
    	frame_idx = (frame_idx + 1) % nframes;
    	
        return frame;
    }
    
    long ticklength = 0;
    
    public Mat getFrameAfter(double time) {
    	// Half the frames the time spans at video_fps: 0.1 s at 30 fps gives 1.5, truncated to 1;
    	// a result of 0 is raised to 1.
    	int dframes = (int) (time*video_fps*0.5);
    	if (dframes==0) { dframes = 1; }
    	frame_idx += dframes;
    	if ( frame_idx >= nframes ) { frame_idx %= nframes; }
    	return nextFrame();
    }
    
    long tickstart;
    
    public void startTick() {
    	tickstart = System.currentTimeMillis();
    }
    
    public void stopTick() {
    	ticklength = System.currentTimeMillis() - tickstart;
    }
    
    public Mat getFrameAfterTick() {
    	if (ticklength==0) { return nextFrame(); }
    	return getFrameAfter( ticklength * 0.001);
    }
    
}
