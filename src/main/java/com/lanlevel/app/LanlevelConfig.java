/*
 * Mutable settings object handed to the manager. Its public fields carry defaults:
 * Wi-Fi-just-for-video uploads, blackbox on, follow tracking on device and upload, speeding off,
 * medium threshold and quality, 8-second clips and a 1280x720 camera cap. Each setter assigns one
 * field with no checks. toString prints most of the fields one per line for logging.
 */
package com.lanlevel.app;

import android.content.Context;

public class LanlevelConfig {

    /**
     * Required: the manager constructor throws when context is still null.
     */
    public Context context = null;
    /**
     * platform_id and device_id are passed to the service engine when the manager starts it.
     */
    public String platform_id = null;
    public String device_id = null;
    public LanlevelNetworkPolicy network_policy = LanlevelNetworkPolicy.WIFI_JUST_FOR_VIDEO;
    public LanlevelVideoTracking use_blackbox = LanlevelVideoTracking.ON;
    public LanlevelFollowTracking use_follow_tracking = LanlevelFollowTracking.DEVICE_AND_UPLOAD;
    public LanlevelSpeedingTracking use_speeding_tracking = LanlevelSpeedingTracking.OFF;
    public LanlevelTriggerThreshold trigger_threshold = LanlevelTriggerThreshold.MEDIUM;
    public LanlevelVideoQuality video_quality = LanlevelVideoQuality.MEDIUM;
    /**
     * Clip length in seconds; setVideoSeconds accepts any int.
     */
    public int video_seconds = 8;
    /**
     * -1 is the default for orientation and max_frame_rate; the setters do not range-check either
     * value.
     */
    public int orientation = -1;
    public int max_frame_rate = -1;
    public int max_camera_width = 1280;
    public int max_camera_height = 720;

    public void setContext(Context context) { this.context = context; }

    public void setPlatformID(String id) { this.platform_id = id; }

    public void setDeviceID(String id) { this.device_id = id; }

    public void setNetworkPolicy(LanlevelNetworkPolicy policy) { this.network_policy = policy; }

    public void setUsingBlackbox(LanlevelVideoTracking tracking) { this.use_blackbox = tracking; }

    public void setUsingFollowTracking(LanlevelFollowTracking tracking) { this.use_follow_tracking = tracking; }

    public void setUsingSpeedingTracking(LanlevelSpeedingTracking tracking) { this.use_speeding_tracking = tracking; }

    /**
     * Despite the sensitivity wording, the value goes into trigger_threshold.
     */
    public void setLanlevelBlackboxTriggerSensitivity(LanlevelTriggerThreshold sensitivity) {
        this.trigger_threshold = sensitivity;
    }

    public void setLanlevelVideoQuality(LanlevelVideoQuality quality) { this.video_quality = quality;}

    /**
     * Arguments are width then height; neither is validated.
     */
    public void setMaximumCameraResolution(int width, int height) {
        max_camera_height = height;
        max_camera_width = width;
    }

    public void setVideoSeconds(int seconds) { this.video_seconds = seconds; }

    public void setOrientation(int orientation) {this.orientation = orientation; }

    public void setMaximumVideoFrameRate(int rate) {this.max_frame_rate = rate; }

    /**
     * Leaves out context and the camera width and height; every field line ends with a newline,
     * the last one included.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result
                .append("LanlevelConfig: \n")
                .append("platform_id: ").append(platform_id).append("\n")
                .append("device_id: ").append(device_id).append("\n")
                .append("network_policy: ").append(network_policy).append("\n")
                .append("use_blackbox: ").append(use_blackbox).append("\n")
                .append("use_follow_tracking: ").append(use_follow_tracking).append("\n")
                .append("use_speeding_tracking: ").append(use_speeding_tracking).append("\n")
                .append("trigger_threshold: ").append(trigger_threshold).append("\n")
                .append("video_quality: ").append(video_quality).append("\n")
                .append("video_seconds: ").append(video_seconds).append("\n")
                .append("orientation: ").append(orientation).append("\n")
                .append("max_frame_rate: ").append(max_frame_rate).append("\n");
        return result.toString();
    }
}
