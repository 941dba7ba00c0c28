/*
 * Wraps a libsvm model for classifying feature vectors. load reads the model, then classify turns
 * the features into libsvm nodes through nodes and returns per-class probabilities aligned with
 * labels. Every method depends on the model field, which only load replaces; without a model every
 * result is empty.
 */
package com.lanlevel.app;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;

/**
 * Multi-class libsvm model that turns a sign's HOG features into class probabilities.
 */
public class Classifier
{
    // the loaded model, null until load succeeds
    private svm_model model = null;

    // logging object
    Logger logger = new Logger("TSCSvm");

    /**
     * Reads a libsvm text model from the file path. A missing, empty or unreadable file leaves no
     * model, so classify returns an empty array and labels an empty list.
     */
    public void load(String filePath)
    {
        // Cleared first, so a failed load leaves no model rather than the previous one.
        model = null;
        try
        {
            model = svm.svm_load_model(filePath);
        }
        catch (Exception e)
        {
        }
        if (model == null)
        {
            logger.error("no SVM model in " + filePath);
        }
    }

    /**
     * Feature i is passed as libsvm index i + 1. Returns one probability per class in the order of
     * labels(); probs is filled and returned when it has that length, otherwise a new array is.
     * A model trained without probabilities gives 1 for the predicted label and 0 elsewhere.
     */
    public double[] classify(float[] features, double[] probs)
    {
        if (model == null)
        {
            return new double[0];
        }
        svm_node[] nodes = nodes(features);
        int[] labels = labels();
        // Passing the same array of the right length on every call means no new array is allocated
        // each time.
        if (probs == null || probs.length != labels.length)
        {
            probs = new double[labels.length];
        }
        double label = svm.svm_predict_probability(model, nodes, probs);
        // libsvm fills probs only when the model carries probability data; otherwise the
        // prediction becomes one-hot, so for labels {3, 7} and a predicted 7.0, probs is {0, 1}.
        if (svm.svm_check_probability_model(model) == 0)
        {
            for (int i = 0; i < labels.length; i++)
            {
                probs[i] = labels[i] == label ? 1.0 : 0.0;
            }
        }
        return probs;
    }

    /**
     * Feature i as libsvm's node with index i + 1.
     */
    static svm_node[] nodes(float[] features)
    {
        svm_node[] nodes = new svm_node[features.length];
        for (int i = 0; i < features.length; i++)
        {
            nodes[i] = new svm_node();
            nodes[i].index = i + 1;
            nodes[i].value = features[i];
        }
        return nodes;
    }

    /**
     * The class labels of the model, in the order of the probabilities; empty without a model.
     */
    public int[] labels()
    {
        if (model == null)
        {
            return new int[0];
        }
        // svm_get_labels gives the labels in the model's class order, the same order
        // svm_predict_probability writes probabilities in.
        int[] labels = new int[svm.svm_get_nr_class(model)];
        svm.svm_get_labels(model, labels);
        return labels;
    }
}
