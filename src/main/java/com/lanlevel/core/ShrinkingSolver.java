/*
 * Overrides the base solver's working-pair choice, shrinking and threshold computation, treating
 * entries labelled 1 and all other entries as two separate groups. init keeps the output object so
 * computeRho can write the bias into it. selectPair picks a first index per group by the largest
 * violating gradient, then chooses a partner by a second-order gain. shrink moves entries that
 * cannot change past activeCount, and computeRho averages the free gradients in each group.
 */
package com.lanlevel.core;

final class ShrinkingSolver extends SolverBase {
    private SolverOutput target;
    @Override
    void init(int n, Kernel kernel, double[] qd, byte[] y, double[] alpha, double C, double eps, double p, SolverOutput s, int shrinking) {
        // Kept so computeRho can write the bias into the caller's output object.
        target = s;
        super.init(n, kernel, qd, y, alpha, C, eps, p, s, shrinking);
    }

    // Chooses the working pair; returns 1 when the gap is already below the tolerance.
    @Override
    int selectPair(int[] pairs) {
        // In each group, GMax collects the largest violation in one direction and GMin the largest
        // in the other; both start at negative infinity, so an empty group adds nothing.
        double GMaxP = Double.NEGATIVE_INFINITY;
        double GMinP = Double.NEGATIVE_INFINITY;
        int aP = -1;
        double GMaxN = Double.NEGATIVE_INFINITY;
        double GMinN = Double.NEGATIVE_INFINITY;
        int aN = -1;
        int GMinIdx = -1;
        double fObj = Double.POSITIVE_INFINITY;
        for (int t = 0; t < activeCount; t++) {
            if (labels[t] == 1) {
                if (!atUpper(t)) {
                    if (-gradient[t] >= GMaxP) {
                        GMaxP = -gradient[t];
                        aP = t;
                    }
                }
            } else {
                if (!atLower(t)) {
                    if (gradient[t] >= GMaxN) {
                        GMaxN = gradient[t];
                        aN = t;
                    }
                }
            }
        }
        // aI and aJ are the first candidates for each group; their kernel rows over the active
        // entries are fetched once for the partner search.
        int aI = aP, aJ = aN;
        float[] kernelAI = null, kernelAJ = null;
        if(aI != -1) kernelAI = kernel.kernelRow(aI, activeCount);
        if(aJ != -1) kernelAJ = kernel.kernelRow(aJ, activeCount);

        for (int t = 0; t < activeCount; t++) {
            if (labels[t] == 1) {
                if (!atLower(t)) {
                    double b = GMaxP + gradient[t];
                    if (gradient[t] >= GMinP) {
                        GMinP = gradient[t];
                    }
                    // Only partners with a positive gap b can lower the objective. a = K[aI][aI] +
                    // K[t][t] - 2K[aI][t] is the curvature, and a non-positive a is replaced by
                    // 1e-12. For example, b = 0.5 and a = 2 give objT = -0.125; the most negative
                    // objT wins.
                    if (b > 0) {
                        double a = kernelDiag[aI] + kernelDiag[t] - 2 * kernelAI[t];
                        double objT = a > 0? -(b*b)/a : - (b*b)/1e-12;
                        if(objT <= fObj) {
                            GMinIdx = t;
                            fObj = objT;
                        }
                    }
                }
            } else {
                if(!atUpper(t)) {
                    double b = GMaxN - gradient[t];
                    if( -gradient[t] >= GMinN) {
                        GMinN = -gradient[t];
                    }
                    if(b > 0) {
                        double a = kernelDiag[aJ] + kernelDiag[t] - 2 * kernelAJ[t];
                        double objT = a > 0? -(b*b)/a : -(b*b)/1e-12;
                        if(objT <= fObj) {
                            GMinIdx = t;
                            fObj = objT;
                        }
                    }
                }
            }
        }

        // Stopping test: the larger of the two group gaps must fall below tolerance; in that case
        // pairs is left untouched.
        if(Math.max(GMaxP + GMinP, GMinN + GMaxN) < tolerance) {
            return 1;
        }

        // The first index comes from the same group as the chosen partner, so both members of the
        // pair always share a label.
        if (labels[GMinIdx] == 1) {
            pairs[0] = aP;
        } else {
            pairs[0] = aN;
        }
        pairs[1] = GMinIdx;

        return 0;
    }

    /**
     * Free entries are never shrunk. An entry at a bound is shrunk only when its gradient lies
     * beyond the extreme of its own group in the direction it cannot move.
     */
    private boolean isShrinkable(int i, double GMaxP, double GMinP,double GMaxN, double GMinN) {
        if (atUpper(i)) {
            if(labels[i] == 1)
                return -gradient[i] > GMaxP;
            else
                return -gradient[i] > GMaxN;
        } else if (atLower(i)) {
            if (labels[i] == 1)
                return gradient[i] > GMinP;
            else
                return gradient[i] > GMinN;
        }
        return false;
    }

    @Override
    void shrink() {
        double GMaxP = Double.NEGATIVE_INFINITY;
        double GMinP = Double.NEGATIVE_INFINITY;
        double GMaxN = Double.NEGATIVE_INFINITY;
        double GMinN = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < activeCount; i++) {
            if (!atUpper(i)) {
                if (labels[i] == 1) {
                    if (-gradient[i] > GMaxP) {
                        GMaxP = -gradient[i];
                    }
                } else {
                    if (-gradient[i] > GMaxN) {
                        GMaxN = -gradient[i];
                    }
                }
            }
            if (!atLower(i)) {
                if (labels[i] == 1) {
                    if (gradient[i] > GMinP) {
                        GMinP = gradient[i];
                    }
                } else {
                    if (gradient[i] > GMinN) {
                        GMinN = gradient[i];
                    }
                }
            }
        }
        // Close to convergence: restore the full set once before shrinking further.
        if (!shrunk && Math.max(GMaxP + GMinP, GMinN + GMaxN) <= tolerance * 10) {
            shrunk = true;
            reconstruct();
            activeCount = totalCount;
        }

        // Compaction: each shrinkable entry at i is replaced by the nearest non-shrinkable entry
        // from the end, and activeCount drops past the discarded ones, so active entries stay
        // packed in [0, activeCount).
        for (int i = 0; i < activeCount; i++) {
            if (isShrinkable(i, GMaxP, GMinP, GMaxN, GMinN)) {
                activeCount--;
                while (activeCount > i) {
                    if (!isShrinkable(activeCount, GMaxP, GMinP, GMaxN, GMinN)) {
                        swap(i, activeCount);
                        break;
                    }
                    activeCount--;
                }
            }
        }
    }

    @Override
    double computeRho() {
        // For each group, free entries add to a sum and count, while bounded entries narrow a
        // lower and an upper gradient bound.
        int nFLP = 0;
        int nFLN = 0;
        double lbPos = Double.POSITIVE_INFINITY;
        double lbNeg = Double.POSITIVE_INFINITY;
        double ubPos = Double.NEGATIVE_INFINITY;
        double ubNeg = Double.NEGATIVE_INFINITY;
        double sumFLP = 0;
        double sumFLN = 0;
        for (int i = 0; i < activeCount; i++) {
            if (labels[i] == 1) {
                if (atLower(i)) {
                    lbPos = Math.min(lbPos, gradient[i]);
                } else if (atUpper(i)) {
                    ubPos = Math.max(ubPos, gradient[i]);
                } else {
                    nFLP += 1;
                    sumFLP += gradient[i];
                }
            } else {
                if (atLower(i)) {
                    lbNeg = Math.min(lbNeg, gradient[i]);
                } else if (atUpper(i)) {
                    ubNeg = Math.max(ubNeg, gradient[i]);
                } else {
                    nFLN += 1;
                    sumFLN += gradient[i];
                }
            }
        }

        double rP;
        double rN;
        // With free entries, r is their mean gradient; otherwise it is the midpoint of the bounds.
        // For example, rP = 0.4 and rN = -0.2 give a bias of 0.1 and a return value of 0.3.
        if (nFLP > 0) rP = sumFLP / nFLP;
        else rP = (lbPos + ubPos) / 2;
        if (nFLN > 0) rN = sumFLN / nFLN;
        else rN = (lbNeg + ubNeg) / 2;

        target.bias = (rP + rN) / 2;
        return (rP - rN) / 2;
    }
}
