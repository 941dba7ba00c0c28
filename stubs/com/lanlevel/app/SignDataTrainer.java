/*
 * Stand-in for the trained traffic-sign data, which is not in this repository and which no
 * registry serves. The build runs it (exec-maven-plugin, process-classes) with the folder of
 * com.lanlevel.app's classes as its argument. It draws plain US speed-limit plates (white plate,
 * black border, "SPEED LIMIT" and the number, 25 to 60) with small shifts and sizes on plain
 * backgrounds, and with HogExtractor's HOG geometry (48x64 window) trains from them:
 * - tsd_hog_detector.yml: a linear SVM that tells plates from background windows, saved with
 *   HOGDescriptor.save, for HogDetector.loadSvmDetector;
 * - tsc_svm_model_18: a libsvm model with probability estimates over SpeedLimit's numbers 5 to
 *   12, on features taken as HogExtractor.classify takes them from the shrunk detection
 *   box, for TrafficSignManager.extractAndLoadModel.
 */
package com.lanlevel.app;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;
import org.opencv.ml.Ml;
import org.opencv.ml.SVM;
import org.opencv.objdetect.HOGDescriptor;

public class SignDataTrainer {

    private static final int[] SPEEDS = {25, 30, 35, 40, 45, 50, 55, 60};
    private static final Random rnd = new Random(18);

    public static void main(String[] args) throws IOException {
        OpenCVLoader.initDebug();
        HogExtractor extractor = new HogExtractor(SignCategory.SPEED_LIMIT);
        File dir = new File(args[0]);
        dir.mkdirs();

        // the detector: plates filling the window against background and off-plate windows
        List<float[]> pos = new ArrayList<float[]>();
        List<float[]> neg = new ArrayList<float[]>();
        for (int i = 0; i < 800; i++) {
            Rect[] plate = new Rect[1];
            Mat img = plateScene(plate, SPEEDS[i % SPEEDS.length]);
            pos.add(extractor.computeFeatures(crop(img, box(plate[0], 0.86 + 0.14 * rnd.nextDouble(), 0.05))));
            Rect off = box(plate[0], i % 2 == 0 ? 0.3 + 0.25 * rnd.nextDouble() : 1.6 + 1.4 * rnd.nextDouble(), 0.05);
            if (i % 3 == 0) {
                off.x += (rnd.nextBoolean() ? 1 : -1) * (off.width / 2 + rnd.nextInt(off.width / 2 + 1));
                off.y += rnd.nextInt(off.height) - off.height / 2;
            }
            addIfInside(neg, extractor, img, off);
        }
        for (int i = 0; i < 1200; i++) {
            Mat img = roadScene();
            int w = 24 + rnd.nextInt(img.cols() / 3);
            addIfInside(neg, extractor, img, new Rect(rnd.nextInt(img.cols()), rnd.nextInt(img.rows()), w, w * 4 / 3));
        }
        HOGDescriptor hog = trainDetector(pos, neg);
        hog.save(new File(dir, "tsd_hog_detector.yml").getAbsolutePath());

        // the classifier: the shrunk box of each detection-like window, labelled 5 to 12
        svm_problem prob = new svm_problem();
        prob.l = 240;
        prob.y = new double[prob.l];
        prob.x = new svm_node[prob.l][];
        for (int i = 0; i < prob.l; i++) {
            Rect[] plate = new Rect[1];
            prob.y[i] = 5 + i % SPEEDS.length;
            Mat img = plateScene(plate, SPEEDS[i % SPEEDS.length]);
            Rect r = box(plate[0], 0.82 + 0.2 * rnd.nextDouble(), 0.08);
            r = new Rect(r.x + (int) (r.width * 0.20 + 0.5), r.y + (int) (r.height * 0.10 + 0.5),
                    (int) (r.width * 0.60 + 0.5), (int) (r.height * 0.80 + 0.5));
            prob.x[i] = Classifier.nodes(extractor.computeFeatures(crop(img, r)));
        }
        svm_parameter param = new svm_parameter();
        param.svm_type = svm_parameter.C_SVC;
        param.kernel_type = svm_parameter.LINEAR;
        param.C = 1;
        param.eps = 1e-3;
        param.cache_size = 100;
        param.shrinking = 1;
        param.probability = 1;
        svm.svm_set_print_string_function(s -> { });
        svm_model model = svm.svm_train(prob, param);
        svm.svm_save_model(new File(dir, "tsc_svm_model_18").getAbsolutePath(), model);
    }

    /** A plate for the speed drawn into r of a gray or BGR image: white, black border, text. */
    public static void drawPlate(Mat img, Rect r, int speed) {
        Mat plate = new Mat(250, 200, CvType.CV_8UC1, new Scalar(255));
        Imgproc.rectangle(plate, new Point(9, 9), new Point(190, 240), new Scalar(0), 8);
        text(plate, "SPEED", 150, 45, 78, 5);
        text(plate, "LIMIT", 150, 45, 132, 5);
        text(plate, "" + speed, 150, 90, 222, 14);
        Imgproc.resize(plate, plate, r.size(), 0, 0, Imgproc.INTER_AREA);
        if (img.channels() == 3) {
            Imgproc.cvtColor(plate, plate, Imgproc.COLOR_GRAY2BGR);
        }
        plate.copyTo(img.submat(r));
    }

    private static void text(Mat plate, String s, double width, double height, int baseline, int thickness) {
        Size size = Imgproc.getTextSize(s, Imgproc.FONT_HERSHEY_SIMPLEX, 1, 1, null);
        double scale = Math.min(width / size.width, height / size.height);
        Imgproc.putText(plate, s, new Point((plate.cols() - size.width * scale) / 2, baseline),
                Imgproc.FONT_HERSHEY_SIMPLEX, scale, new Scalar(0), thickness, Imgproc.LINE_AA);
    }

    /**
     * A plain background at camera size holding one plate, enlarged twice as TrafficSignManager
     * enlarges a 320 wide frame; plate[0] is the plate's box in the enlarged image.
     */
    private static Mat plateScene(Rect[] plate, int speed) {
        int w = 22 + rnd.nextInt(40);
        Mat cam = background(w * 3, w * 4);
        Rect p = new Rect(w + rnd.nextInt(w / 2), w + rnd.nextInt(w), w, w * 5 / 4);
        drawPlate(cam, p, speed);
        plate[0] = new Rect(p.x * 2, p.y * 2, p.width * 2, p.height * 2);
        return enlarge(cam);
    }

    /** A 320x240 road with cars and posts, enlarged twice. */
    private static Mat roadScene() {
        Mat cam = background(320, 240);
        int horizon = 80 + rnd.nextInt(80);
        Imgproc.rectangle(cam, new Point(0, horizon), new Point(320, 240), new Scalar(60 + rnd.nextInt(120)), -1);
        for (int i = rnd.nextInt(4); i > 0; i--) {
            int w = 20 + rnd.nextInt(100), x = rnd.nextInt(320), y = horizon - w / 3 + rnd.nextInt(40);
            Imgproc.rectangle(cam, new Point(x, y), new Point(x + w, y + w * 4 / 5), new Scalar(rnd.nextInt(120)), -1);
            Imgproc.rectangle(cam, new Point(x + w / 8, y + w / 6), new Point(x + w * 7 / 8, y + w / 3), new Scalar(100 + rnd.nextInt(156)), -1);
            Imgproc.rectangle(cam, new Point(x + 2, y + w / 2), new Point(x + w / 6, y + w * 5 / 8), new Scalar(200 + rnd.nextInt(56)), -1);
            Imgproc.rectangle(cam, new Point(x + w * 5 / 6, y + w / 2), new Point(x + w - 2, y + w * 5 / 8), new Scalar(200 + rnd.nextInt(56)), -1);
        }
        for (int i = rnd.nextInt(4); i > 0; i--) {
            int x = rnd.nextInt(320), w = 2 + rnd.nextInt(30), h = 4 + rnd.nextInt(120);
            Imgproc.rectangle(cam, new Point(x, horizon - h), new Point(x + w, horizon), new Scalar(rnd.nextInt(256)), -1);
        }
        return enlarge(cam);
    }

    private static Mat background(int w, int h) {
        Mat m = new Mat(h, w, CvType.CV_8UC1, new Scalar(30 + rnd.nextInt(200)));
        Mat noise = new Mat(h, w, CvType.CV_16SC1);
        Core.randn(noise, 0, 1 + rnd.nextInt(6));
        Core.add(m, noise, m, new Mat(), CvType.CV_8U);
        return m;
    }

    private static Mat enlarge(Mat cam) {
        Mat img = new Mat();
        Imgproc.resize(cam, img, new Size(cam.cols() * 2, cam.rows() * 2));
        return img;
    }

    /** A window of the detector's shape whose width is the plate's over fill, moved at random. */
    private static Rect box(Rect plate, double fill, double shift) {
        int w = (int) (plate.width / fill);
        int h = w * 4 / 3;
        int dx = (int) (w * shift * (2 * rnd.nextDouble() - 1));
        int dy = (int) (w * shift * (2 * rnd.nextDouble() - 1));
        return new Rect(plate.x + plate.width / 2 - w / 2 + dx, plate.y + plate.height / 2 - h / 2 + dy, w, h);
    }

    private static Mat crop(Mat img, Rect r) {
        Mat win = new Mat();
        Imgproc.resize(img.submat(r), win, HogExtractor.winSize);
        return win;
    }

    private static void addIfInside(List<float[]> list, HogExtractor extractor, Mat img, Rect r) {
        if (r.x >= 0 && r.y >= 0 && r.width >= 8 && r.x + r.width <= img.cols() && r.y + r.height <= img.rows()) {
            list.add(extractor.computeFeatures(crop(img, r)));
        }
    }

    private static HOGDescriptor trainDetector(List<float[]> pos, List<float[]> neg) {
        int n = pos.size() + neg.size();
        int d = pos.get(0).length;
        Mat samples = new Mat(n, d, CvType.CV_32F);
        Mat responses = new Mat(n, 1, CvType.CV_32S);
        for (int i = 0; i < n; i++) {
            samples.put(i, 0, i < pos.size() ? pos.get(i) : neg.get(i - pos.size()));
            responses.put(i, 0, i < pos.size() ? 1 : -1);
        }
        SVM model = SVM.create();
        model.setType(SVM.C_SVC);
        model.setKernel(SVM.LINEAR);
        model.setC(0.1);
        model.setTermCriteria(new TermCriteria(TermCriteria.MAX_ITER + TermCriteria.EPS, 20000, 1e-6));
        model.train(samples, Ml.ROW_SAMPLE, responses);
        Mat sv = model.getSupportVectors();
        double rho = model.getDecisionFunction(0, new Mat(), new Mat());
        float[] w = new float[d + 1];
        sv.get(0, 0, w);
        w[d] = (float) -rho;
        // the sign of the decision function follows the label order: plates must score above 0
        double score = w[d];
        for (int i = 0; i < d; i++) {
            score += w[i] * pos.get(0)[i];
        }
        if (score < 0) {
            for (int i = 0; i <= d; i++) {
                w[i] = -w[i];
            }
        }
        HOGDescriptor hog = new HOGDescriptor(HogExtractor.winSize, HogExtractor.blockSize,
                HogExtractor.blockStride, HogExtractor.cellSize, HogExtractor.numBins,
                HogExtractor.derivAperture, HogExtractor.winSigma, HOGDescriptor.L2Hys,
                HogExtractor.l2HysThreshold, HogExtractor.gammaCorrection, HogExtractor.numLevels);
        hog.setSVMDetector(new MatOfFloat(w));
        return hog;
    }
}
