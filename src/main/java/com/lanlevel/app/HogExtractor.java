/*
 * Turns a rectangle of a camera frame into HOG features and passes them to a shared Classifier.
 * classify cuts the rectangle out, resizes it to the 48×64 window, computes one descriptor with
 * computeFeatures and hands the float vector and the caller's probscores array to the static
 * model. The static parameters configure the HOGDescriptor built in the constructor, and loadModel
 * fills the model that classify uses.
 */
package com.lanlevel.app;

import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.HOGDescriptor;

public class HogExtractor 
{
    // feature parameters
    private static final String descriptorName = "TSCHoG";
    protected static Size winSize = new Size(48.0, 64.0);
    protected static Size blockSize = new  Size(16.0, 16.0);
    protected static Size blockStride = new Size(8.0, 8.0);
    protected static Size cellSize = new Size(8.0, 8.0);
    protected static int numBins = 9;
    protected static int derivAperture = 1;
    protected static double winSigma = -1.0;
    protected static double l2HysThreshold = 0.2;
    protected static boolean gammaCorrection = true;
    protected static int numLevels = 64;
    protected static Size padding = new Size(0.0, 0.0);
    protected static double histogramNormType = 0.0;
    protected static Size winStride = new Size(8.0, 8.0);
    protected static Size cropSize = new Size(32.0, 32.0);
    protected static boolean useLegacy = false;
     
    // the actual descriptor object
    private HOGDescriptor descriptor;

    // the actual trained classifier model
    public static Classifier model = null;

    // logging object
    Logger logger;

    /**
     * Only the SPEED_LIMIT case builds a descriptor, with L2Hys block normalisation.
     */
    public HogExtractor(SignCategory category)
    {
        logger = new Logger(descriptorName);
        switch (category)
        {
        case SPEED_LIMIT:
            descriptor = new HOGDescriptor(winSize, blockSize, blockStride,
                cellSize, numBins, derivAperture, winSigma, 
                HOGDescriptor.L2Hys, l2HysThreshold,
                gammaCorrection, numLevels);
            break;
        }
        // The model is static and shared by all instances, so only the first extractor creates it.
        if (model == null) model = new Classifier();
    }

    /**
     * The model is static, so loading through any instance replaces it for all of them.
     */
    public void loadModel(String filePath)
    {
        model.load(filePath);
    }

    public float[] computeFeatures(Mat image)
    {
        MatOfFloat mFeatureMatrix = new MatOfFloat();
        MatOfPoint mLocs = new MatOfPoint();
        // For an image the size of the window, the window fits once: 5 × 7 blocks of 2×2 cells
        // with 9 bins give 5·7·4·9 = 1260 floats.
        descriptor.compute(image, mFeatureMatrix, winStride, padding, mLocs);
        return mFeatureMatrix.toArray();
    }

    public double[] classify(Mat image, Rect rect, double[] probscores)
    {
        Mat signImage = image.submat(rect);
        Imgproc.resize(signImage, signImage, winSize);
        float[] mFeatureArray = computeFeatures(signImage);
        return model.classify(mFeatureArray, probscores);
    }
}
