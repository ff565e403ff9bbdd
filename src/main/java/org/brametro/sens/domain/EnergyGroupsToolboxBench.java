/*
 * Times two regrouping routines of EnergyGroupsToolbox, applyGroups_slow and applyGroups_fast, on
 * random descending boundary sets, and checks that both give identical arrays. Every ordered pair
 * of the 300 generated sets is run, and the whole pass is repeated three times. The summed
 * nanoTime of each method and their ratio are printed.
 */
package org.brametro.sens.domain;

import java.util.Arrays;
import java.util.Random;

public class EnergyGroupsToolboxBench {

    public static void main(String[] args) {
        int length = 230;
        int nbSets = 300;
        int nbLoops = 3;
        
        // A fixed seed gives the same data on every run, so timings stay comparable.
        Random rand = new Random(1L);
        
        double[][] oxss = new double[nbSets][];
        double[][] oyss = new double[nbSets][];
        
        for (int iSet = 0; iSet < nbSets; iSet++) {
            // Each set has 2 to 231 bins, and its xs has one more boundary than that.
            int len = 2 + rand.nextInt(length);
            oxss[iSet] = new double[len + 1];
            oyss[iSet] = new double[len];
            
            for (int j = 0; j < len; j++) {
                if (j == 0) {
                    // The first boundary lies between 2000 and about 20002000, and each next one
                    // drops by up to about half of the previous one, so the boundaries decrease.
                    oxss[iSet][j] =  20000000.0 * (0.0001 + rand.nextDouble());
                } else {
                    oxss[iSet][j] = oxss[iSet][j - 1] - oxss[iSet][j - 1] * 0.5 * (0.0001 + rand.nextDouble());
                }
                oyss[iSet][j] = 1000.0 * rand.nextDouble();
            }
            oxss[iSet][len] = oxss[iSet][len - 1] - oxss[iSet][len - 1] * (0.0001 + rand.nextDouble());
        }
        
        long totalSlow = 0;
        long totalFast = 0;
        
        for (int iLoop = 0; iLoop < nbLoops; iLoop++) {
            System.out.println("Loop " + iLoop);
            for (int iSet1 = 0; iSet1 < nbSets; iSet1++) {
                double[] oxs = oxss[iSet1];
                double[] oys = oyss[iSet1];
                
                for (int iSet2 = 0; iSet2 < nbSets; iSet2++) {
                    double[] nxs = oxss[iSet2];
                    
                    long t0 = System.nanoTime();
                    double[] nys_slow = EnergyGroupsToolbox.applyGroups_slow(oxs, oys, nxs);
                    long t1 = System.nanoTime();
                    double[] nys_fast = EnergyGroupsToolbox.applyGroups_fast(oxs, oys, nxs);
                    long t2 = System.nanoTime();
                    
                    // Arrays.equals compares the doubles by their bits, so matching NaNs count as
                    // equal and any other difference stops the run.
                    if (!Arrays.equals(nys_slow, nys_fast)) {
                        throw new IllegalStateException("nys_slow != nys_fast");
                    }
                    totalSlow += t1 - t0;
                    totalFast += t2 - t1;
                }
            }
        }
        
        System.out.println(String.format("Slow : %12.3f ms", totalSlow / 1000000.0));
        System.out.println(String.format("Fast : %12.3f ms", totalFast / 1000000.0));
        // A ratio above 1 means the fast version took less total time.
        System.out.println(String.format("Speed-up : %.3f x", (double) totalSlow / totalFast));
    }

}
