/*
 * Drives a camera through android.hardware.Camera. The constructor opens camera 0, and openCamera
 * sets preview size, frame rate, stabilisation and focus, then starts the preview on a
 * SurfaceTexture with this object as preview callback. onPreviewFrame starts one worker thread per
 * accepted frame via FrameProcessor. processFrame hands the NV21 bytes to the host engine, then
 * sends a rotated overlay bitmap and the engine's returned Mat to the host's views. The volatile
 * processingFrame flag allows one frame in flight at a time. Recording lends the unlocked camera
 * to a MediaRecorder, and releasing the recorder locks it again.
 */
package com.lanlevel.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.TextureView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/*
  Wraps the camera, feeds its preview frames to the host for processing and records video.
*/
public class TextureCamera implements Camera.PreviewCallback,
        TextureView.SurfaceTextureListener {

    private static final String tag = TextureCamera.class.getSimpleName();

    private Camera camera = null;
    private MediaRecorder recorder = null;
    private SurfaceTexture surfaceTexture;
    private Context context;

    private boolean started = false;
    /**
     * cameraOpened is set once Camera.open succeeds and cleared by releaseCamera. previewing is
     * set only when openCamera completes, and it makes the next openCamera release the camera
     * first.
     */
    private boolean previewing = false;
    private boolean cameraOpened = false;

    private LanlevelEngine host;
    Logger logger;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * The preview size the camera actually chose, which may differ from maxWidth and maxHeight;
     * frames and recordings are sized with these values.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Public copy of the camera parameters, taken at the end of openCamera.
     */
    public Camera.Parameters parameters;

    /**
     * Upper bounds for the preview size, read from the host config and changeable through
     * setMaxSize.
     */
    private int maxWidth;
    private int maxHeight;


    public double frameRate = 0;
    private double lastFrameTime = 0;
    private double timeOffset = 0;
    boolean busy = false;

    // We place the most recent image here, so we don't have to wait to have it copied to processFrame
    private byte[] frameData = null;

    /**
     * Set on the camera callback thread when a worker starts and cleared by that worker when it
     * finishes; volatile so the callback thread sees the clear.
     */
    private volatile boolean processingFrame = false;
    /**
     * Holds only the most recently started worker.
     */
    private Thread processThread= null;

    public TextureCamera(Context context, LanlevelEngine host) throws Exception {

        this.host = host;
        this.context = context;
        logger = new Logger("TCam");

        this.maxWidth = host.manager.config.max_camera_width;
        this.maxHeight = host.manager.config.max_camera_height;

        // Placeholder texture that gives openCamera a target until a TextureView supplies its
        // surface through onSurfaceTextureAvailable.
        this.surfaceTexture = new SurfaceTexture(10);

        // Allows two attempts in total: after a first failure it waits 5 seconds once and tries
        // again. An interrupt only cuts the wait short.
        int tries = 1;
        int ret = -1;
        while (((ret = openCamera()) == -1) && (tries > 0)) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            tries -= 1;
        }

        // Only throw an exception if the retries are complete and camera is still inaccessible
        if (ret == -1) {
            throw new Exception("Unable to initialize camera");
        }
    }


    /**
     * Any rejection by the camera is swallowed, so the previous settings stay and configuration
     * goes on with the next step.
     */
    public void applyParameters(Camera c, Camera.Parameters p) {
        try {
            c.setParameters(p);
        } catch(Exception e) {
            // Couldn't set the parameters
        }
    }



    public int openCamera() {

        int backfacingCamera = 0;

        // A running preview is stopped and the camera released before the device is opened again.
        if(previewing)
        {
            releaseCamera();
        }
        try {
            camera = Camera.open(backfacingCamera);
            cameraOpened = true;


            List<int[]> supportedFpsRanges = camera.getParameters().getSupportedPreviewFpsRange();

            int high_min = 0;
            int high_max = 0;

            // Picks the range with the highest minimum; on a tie the earlier range is kept. Ranges
            // [15000,30000] and [30000,30000] give 30000, and the fps range is later set with both
            // ends at that minimum.
            for(int i = 0; i < supportedFpsRanges.size(); i++) {
                if( supportedFpsRanges.get(i)[0] > high_min ) {
                    high_min = supportedFpsRanges.get(i)[0];
                    high_max = supportedFpsRanges.get(i)[1];
                }
            }

        // Start from the maximum, then read back whatever size choosePreviewSize actually set.
        previewWidth = maxWidth;
        previewHeight = maxHeight;

        Camera.Parameters param = camera.getParameters();
        choosePreviewSize(param, previewWidth, previewHeight);

        previewWidth = param.getPreviewSize().width;
        previewHeight = param.getPreviewSize().height;

        applyParameters(camera, param);

        applyParameters(camera, param);

        // Stabilisation is requested only when the device reports support, and applyParameters
        // ignores a refusal.
        if (param.isVideoStabilizationSupported()) {
            param.setVideoStabilization(true);
        }

        applyParameters(camera, param);

        param.setPreviewFpsRange(high_min, high_min);
            applyParameters(camera, param);

        // Unlike the calls above, a failure here is not swallowed: it skips the focus settings and
        // jumps to the outer catch.
        camera.setParameters(param);

        // Now continue with autofocus

            // try infinity autofocus
            try {
                // Infinity focus is tried first, then continuous video focus. If both are
                // rejected, the focus mode stays unchanged.
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                camera.setParameters(param);
            }
            //or else try video continuous auto focus
            catch(Exception e) {
                try {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    camera.setParameters(param);
                } catch(Exception q) {
                }
            }
        } catch (Exception e) {
            // If Camera.open itself failed, it is retried once here, and -1 is returned on a
            // second failure. If the camera was already open, the configuration error is ignored
            // and setup continues.
            try {
                if (!cameraOpened)
                    camera = Camera.open(backfacingCamera);
            } catch(Exception ex) {
                return -1;
            }
        }

        // This object is given the maximum size but is not passed to the camera here.
        parameters = camera.getParameters();
        parameters.setPreviewSize(maxWidth, maxHeight);

        camera.startPreview();

        // If attaching the texture or callback fails, the camera is released and -1 is returned.
        // Only success sets previewing and returns 1.
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback(this);
        } catch (IOException e) {
            releaseCamera();
            return -1;
        }

        previewing = true;
        return 1;
    }

    /**
     * Scans the supported sizes in order against the maxWidth and maxHeight fields. The first size
     * is taken, then replaced by one whose width equals maxWidth, then by a taller one of that
     * width still below maxHeight. With max 640x480 and sizes 1280x720, 640x360, 640x400, the
     * result is 640x400. If nothing was taken, the preferred video size is used when available;
     * otherwise the size is left unchanged.
     */
    private void choosePreviewSize(Camera.Parameters param, int width, int height){
        Camera.Size preferredVideoSize = param.getPreferredPreviewSizeForVideo();

        int prevBestWidth = 0;
        int prevBestHeight = 0;

        //Take the best size available, i.e. closest to max width & height but not higher
        for (Camera.Size supportedPreviewSize : param.getSupportedPreviewSizes()) {

            if(prevBestWidth == 0 || (supportedPreviewSize.width == maxWidth && prevBestWidth != maxWidth) || (supportedPreviewSize.width == maxWidth && prevBestHeight < maxHeight && supportedPreviewSize.height > prevBestHeight && supportedPreviewSize.height < maxHeight) ){
                prevBestWidth = supportedPreviewSize.width;
                prevBestHeight = supportedPreviewSize.height;
            }
        }

        if (prevBestWidth != 0 ) {
            param.setPreviewSize(prevBestWidth, prevBestHeight);
        } else {
            if ( preferredVideoSize != null) {
                param.setPreviewSize(preferredVideoSize.width, preferredVideoSize.height);
            }
        }

    }

    /**
     * Takes effect only on the next openCamera; the current preview keeps its size.
     */
    public void setMaxSize(int mwidth, int mheight) {
        this.maxHeight = mheight;
        this.maxWidth = mwidth;
    }


    /**
     * The preview callback is removed before release. previewing is cleared even when no camera is
     * held.
     */
    public void releaseCamera() {
        if(camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            cameraOpened = false;
        }
        previewing = false;
    }

    // TextureView / SurfaceTexture

    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width, int height) {
        // Switches the preview target to the view's surface and reopens the camera, which releases
        // any running preview first.
        this.surfaceTexture = surface;
        openCamera();
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width, int height) {
        // ignored
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The recorder goes first because releaseRecorder locks the camera and needs it still
        // open.
        releaseRecorder();
        releaseCamera();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // ignored
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Null frames are skipped without touching the processing flag.
        if( data == null ) {
            return;
        }

        // Frames are processed on a separate thread; frames arriving while one is in progress are dropped
        if (!processingFrame) {

            // Only the array reference is stored; the worker reads it later in processFrame.
            frameData = data;

            // Set before the thread starts, so a frame arriving before the worker runs is dropped.
            processingFrame = true;

            FrameProcessor fp = new FrameProcessor(this, camera);
            processThread = new Thread(fp, "TextureCameraPreview: processThread");
            processThread.start();
        }
    }

    public void processFrame( Camera camera )  {
        try {

        // The engine gets the raw NV21 bytes, height before width, plus the camera's current
        // parameters. The Mat it returns, if any, is released at the end of this method.
        Mat mat = host.processFrame(frameData, previewHeight, previewWidth, camera.getParameters() );

        // Show any extra images if an overlay is enabled

        if (frameData != null && host.overlayView != null) {

            Mat tmp = new Mat(previewHeight, previewWidth, CvType.CV_8UC4);
            // An NV21 frame has a full-size luma plane followed by interleaved chroma at half
            // height, so it fits a single-channel Mat with 1.5 times the rows: 640x480 becomes 720
            // rows of 640 bytes.
            Mat src = new Mat(previewHeight + previewHeight / 2, previewWidth, CvType.CV_8UC1);
            src.put(0, 0, frameData);

            Imgproc.cvtColor(src, tmp, Imgproc.COLOR_YUV2RGBA_NV21);
            src.release();

            if( host.overlayView != null ) {
                // Flip orientation for passing to extra activity
                Bitmap b1 = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(tmp, b1);

                Matrix m = new Matrix();
                Bitmap b = null;
                // Orientation 0 rotates by 90 degrees, 2 by 270 and any unlisted value by 180,
                // each into a new bitmap; only orientation 1 passes b1 on unchanged.
                switch(host.orientation)
                {
                    case 0:
                        m.postRotate(90);
                        b = Bitmap.createBitmap(b1, 0,0,b1.getWidth(), b1.getHeight(), m, true);
                        break;
                    case 1:
                        b = b1;
                        break;
                    case 2:
                        m.postRotate(270);
                        b = Bitmap.createBitmap(b1, 0,0,b1.getWidth(), b1.getHeight(), m, true);
                        break;
                    default:
                        m.postRotate(180);
                        b = Bitmap.createBitmap(b1, 0,0,b1.getWidth(), b1.getHeight(), m, true);
                        break;
                }


                host.showOverlay(b);
            }
            tmp.release();
        }

        // Send the preview mat to the service
        if( mat != null && !mat.empty() ) {
            if( host.previewView != null) {
                // Sized from the engine's output, which is transposed in ROTATION_0 and ROTATION_180.
                Bitmap b = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);

                Utils.matToBitmap(mat, b);

                host.showPreview(b);
            }
        }

        // The engine's Mat is released once its bitmap has been built, so it is not used after
        // this point.
        if( mat != null && !mat.empty() ) {
            mat.release();
            mat = null;
        }


        } finally {
            // Cleared even when processing throws, so one failed frame does not block later
            // frames; the exception still ends the worker thread.
            processingFrame = false;
        }
    }



    /**
     * Follows the order MediaRecorder requires: camera and source, then output format, then file,
     * size and encoder, then prepare and start. The camera is unlocked first so the recorder can
     * use it. On a caught failure, releaseRecorder locks it again and false is returned.
     */
    public boolean startRecording() {
        recorder = new MediaRecorder();

        camera.unlock();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        File outputFile = createOutputFile(MEDIA_TYPE_VIDEO);
        if (outputFile == null) {
            releaseRecorder();
            return false;
        }
        recorder.setOutputFile(outputFile.toString());

        recorder.setVideoSize(previewWidth, previewHeight);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        try {
            recorder.prepare();
            recorder.start();
            Toast.makeText(context, "Video Recording started", Toast.LENGTH_SHORT).show();

            // Once recording runs, the camera is reconnected and this object is registered again
            // as preview callback.
            camera.reconnect();
            camera.setPreviewCallback(this);
        } catch (IllegalStateException e) {
            releaseRecorder();
            return false;
        } catch (IOException e) {
            releaseRecorder();
            return false;
        }

        return true;
    }

    /**
     * Ends the recording and then also closes the camera, so the preview needs a new openCamera
     * afterwards.
     */
    public void stopRecording() {
        if( recorder != null ) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Nothing was recorded yet, so there is no file to finish.
            }
            recorder.reset();
            recorder.release();
            recorder = null;

            camera.lock();
        }

        releaseCamera();
    }

    /**
     * Discards the recorder without stopping it and takes the camera back with lock; camera must
     * still be set.
     */
    public void releaseRecorder() {
        if( recorder != null ) {
            recorder.reset();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    /**
     * Builds, without creating, a timestamped file in a YUVCamera folder under the public Pictures
     * directory; only the folder is created. Returns null for an unknown type or when the folder
     * cannot be made. Names have one-second resolution, so two files of one type in the same
     * second share a path.
     */
    private File createOutputFile(int type) {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "YUVCamera");

        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ fileName + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ fileName + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
}
