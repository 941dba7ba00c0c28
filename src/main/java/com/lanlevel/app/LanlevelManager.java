/*
 * Controls the life cycle of a background service engine. Construction checks the config and
 * launches a thread that starts the service; start, stop and finalize then move an EngineState
 * through DISABLED, STARTING, ACTIVATED, STOPPING, STOPPED and FINALIZED. start waits for the
 * service singleton, starts its engine, and then begins periodic system sampling with a disk-space
 * callback. Other methods pass preview views, recording triggers and listeners to service.engine,
 * or read data usage and recording status from it, turning failures into default values.
 */
package com.lanlevel.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import com.lanlevel.app.report.NetworkStatusListener;
import com.lanlevel.app.service.SysInfo;
import lombok.SneakyThrows;

public class LanlevelManager {
    private Logger logger;
    protected LanlevelConfig config;
    ErrorListener errorListener;
    private EngineState state;
    LanlevelService service;

    /**
     * Clock reading in milliseconds of the last engine start that succeeded; finalize resets it to
     * 0.
     */
    private long lastStartTime = 0;
    /**
     * Milliseconds after a start during which stop refuses to run; the field is public, static and
     * mutable, so it applies to every manager.
     */
    public static int INITIALIZATION_TIME = 10000;
    boolean enoughSpaceForVideo = false;
    boolean enoughSpaceForCache = true;
    private int retryCount;
    private int retryLimit;
    final String prefsFileName = "MyPrefsFile";

    private boolean initialized = false;

    Runnable serviceStarter = new ServiceStarter(this);

    /**
     * SneakyThrows lets the checked Exception escape without a throws clause.
     */
    @SneakyThrows
    public LanlevelManager(LanlevelConfig config){
        if (config.context == null)
            throw new Exception("Context == null. LanlevelConfig required context argument");
        this.config = config;
        this.logger = new Logger("AugM");
        // The starter thread is launched before state is set; start later polls
        // LanlevelService.getInstance until it returns non-null.
        startServiceThread();
        state = EngineState.DISABLED;
    }

    /**
     * Reads a private preferences flag that defaults to true; on the first run it logs, then
     * stores false with a synchronous commit so later runs skip the branch.
     */
    void checkFirstRun() {
        SharedPreferences settings = config.context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        if (settings.getBoolean("my_first_time", true)) {
            logger.log("First time running LanlevelLib. Deleting Lanlevel folder");
            settings.edit().putBoolean("my_first_time", false).commit();
        }
    }

    /**
     * Falls back to IMMEDIATE once finalize has cleared config.
     */
    protected LanlevelNetworkPolicy getNetworkPolicy(){
        return config == null? LanlevelNetworkPolicy.IMMEDIATE : config.network_policy;
    }

    public void setErrorListener(ErrorListener el){
        errorListener = el;
    }

    private void startServiceThread(){
        new Thread(serviceStarter, "Start LanlevelService").start();
    }

    @SneakyThrows
    public void start(){

        // STOPPING throws; DISABLED or STOPPED go on to start; STARTING, ACTIVATED and FINALIZED
        // return with no effect.
        if(state == EngineState.STOPPING){
            throw new Exception("Can not start: LanlevelLib stopping progress");
        }
        else if(state == EngineState.DISABLED || state == EngineState.STOPPED){
            state = EngineState.STARTING;
        }
        else{
            return;
        }

        if(!initialized){
            // Blocks the caller, polling every 50 ms, until the service singleton exists; an
            // interrupt is only logged and polling continues.
            do{
                service = LanlevelService.getInstance();
                if (service == null){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        logger.error(e.getMessage());
                    }
                }
            }
            while(service == null);
            initialized = true;
        }

        // A failure to start the engine is thrown to the caller, and state goes back to what it was.
        try {
            // An engine that is already running is reused, and lastStartTime is left as it was.
            if (!service.isRunning()) {
                if (!service.startEngine(this, config.platform_id, config.device_id))
                    throw new Exception("Can not start: LanlevelLib engine failed to start");
                lastStartTime = System.currentTimeMillis();
            }
        }
        catch (Exception e){
            // lastStartTime is set only once an engine has started, so it was STOPPED, else DISABLED.
            state = lastStartTime == 0 ? EngineState.DISABLED : EngineState.STOPPED;
            throw e;
        }

        SysInfo.init(config.context);
        // The disk-space callback is installed before sampling begins with an argument of 5000.
        SysInfo.getInstance().setListener(new DiskSpaceCallback(this));
        SysInfo.getInstance().startSampling(5000);
        state = EngineState.ACTIVATED;
    }

    @SneakyThrows
    public void stop(){
        // Checks run in this order: recording, then within INITIALIZATION_TIME of the last start
        // or still STARTING. For example, a start at 1000 ms and a stop at 5000 ms gives 4000 <
        // 10000, so it throws. If no engine ever started, lastStartTime 0 passes the time check,
        // and the call does nothing unless the state is ACTIVATED.
        if(isRecording())
            throw new Exception("Can not stop: video recording in progress");

        if(System.currentTimeMillis() - lastStartTime < INITIALIZATION_TIME ||
                state == EngineState.STARTING)
            throw new Exception("Can not stop: LanlevelLib is initializing");

        if(state == EngineState.ACTIVATED){
            // Other threads can observe STOPPING only while stopEngine runs.
            state = EngineState.STOPPING;
            service.stopEngine();
            state = EngineState.STOPPED;
        }
    }

    /**
     * The null checks mean a call made before the service or engine exists is simply ignored.
     */
    public void turnPreviewOn(Activity activity, ImageView overlay){
        if(service != null && service.engine != null) {
            service.engine.activity = activity;
            service.engine.overlayView = overlay;
        }
    }

    public void turnPreviewOff(){
        if(service != null && service.engine != null) {
            service.engine.activity = null;
            service.engine.overlayView = null;
        }
    }

    @SneakyThrows
    public void triggerRecording(String event){
        // The blackbox setting is checked before the service is.
        if(config.use_blackbox == LanlevelVideoTracking.OFF)
            throw new Exception("BlackBox disabled. Set use_blackbox to true when initializing LanlevelManager to use this feature.");

        if(isServiceMissing())
            throw new Exception("triggerRecording: mService.AL is null");

        service.engine.triggerRecording(event);
    }

    /**
     * Unlike turnPreviewOn, this assumes service and engine already exist.
     */
    public void setImagePreview(ImageView imgView){
        service.engine.overlayView = imgView;
    }

    public void setImageView(Activity activity, ImageView imgView){
        service.engine.previewView = imgView;
        service.engine.activity = activity;
    }

    /**
     * Any exception, including a missing service or engine, gives 0; isRecording likewise gives
     * false.
     */
    public long getDataUsage(){
        try{
            return service.engine.reporter.getTotalBytes();
        }
        catch(Exception e){
            return 0;
        }
    }

    public boolean isRecording(){
        try{
            return service.engine.isRecording();
        }
        catch(Exception e){
            return false;
        }
    }

    public void setPreview(ImageView img){

        service.engine.overlayView = img;
    }

    public boolean isRunning(){
        // initialized is tested first, so service is not dereferenced before the first start.
        return initialized && service.isRunning();
    }

    /**
     * Only a STOPPED manager is torn down. ACTIVATED throws, STOPPING gets one 100 ms wait before
     * the STOPPED check, and any other state is left unchanged.
     */
    @Override
    @SneakyThrows
    public void finalize(){
        if(state == EngineState.ACTIVATED)
            throw new Exception("Can not finalize: LanlevelLib stop should be run before finalize");

        if(state == EngineState.STOPPING){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        if(state == EngineState.STOPPED){
            SysInfo.getInstance().setListener(null);
            SysInfo.getInstance().stopSampling();

            service.stopEngine();

            // Clears references and marks the manager FINALIZED; start then returns early, and
            // getNetworkPolicy falls back to IMMEDIATE.
            service = null;
            initialized = false;
            config = null;
            errorListener = null;
            logger = null;
            lastStartTime = 0;
            state = EngineState.FINALIZED;
        }
    }

    /**
     * Writes static PlatformConfig fields, so the thresholds apply to the whole process rather
     * than to one manager.
     */
    public void setAccelerometerThreshold(double threshhold){
        PlatformConfig.ACCEL_TRIGGER_THRESHOLD = threshhold;
        // Sets the brake threshold to two thirds of the trigger threshold, e.g. 3.0 gives 2.0.
        PlatformConfig.ACCEL_BRAKE_THRESHOLD = 2.0 * threshhold / 3.0;
    }

    public boolean isEnoughSpaceForVideo(){
        return enoughSpaceForVideo;
    }

    public boolean isEnoughSpaceForCache(){
        return enoughSpaceForCache;
    }

    private boolean isServiceMissing(){
        if (service == null || service.engine == null)
            return true;
        return false;
    }

    /**
     * All three overloads require service and engine, even the location overload, which registers
     * with the LocationNotifier singleton rather than with the engine.
     */
    @SneakyThrows
    protected void registerListener(String imagePath) {

        if(isServiceMissing())
            throw new Exception("registerListener: mService.AL is null");
        service.engine.setOverlayImage(imagePath);
    }

    @SneakyThrows
    protected void registerListener(NetworkStatusListener listener){

        if(isServiceMissing())
            throw new Exception("registerListener: mService.AL is null");
        service.engine.reporter.addStatusListener(listener);
    }

    @SneakyThrows
    protected void registerListener(LocationDataListener listener){

        if(isServiceMissing())
            throw new Exception("registerListener: mService.AL is null");
        LocationNotifier.getInstance().addListener(listener);
    }
}
