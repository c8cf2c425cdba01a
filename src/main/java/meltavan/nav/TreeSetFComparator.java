package meltavan.nav;

import java.util.Comparator;

/**
 * Comparator to order the openSetF TreeSet
 */
public class TreeSetFComparator implements Comparator<int[]> {

    private int[][] f;
    
    /**
     * The array is kept by reference. A cell's f must not change while that cell is in the
     * TreeSet, or the set's ordering no longer holds.
     */
    protected TreeSetFComparator(int[][] f) {
        this.f = f;
    }
    
    /**
     * Orders cells given as {x, y} by their f value, then by x, then by y. It returns 0 only for
     * identical coordinates, so a TreeSet keeps distinct cells with equal f as separate entries.
     */
    public int compare(int[] s1, int[] s2) {
        int howIts1 = s1[0];
        int howIts2 = s1[1];
        int howIts3 = s2[0];
        int howIts4 = s2[1];
        int towardsDest1 = f[howIts1][howIts2];
        int towardsDest2 = f[howIts3][howIts4];

        //f is most important
        if (towardsDest1 < towardsDest2) {
            return -1;
        } else if (towardsDest1 > towardsDest2) {
            return 1;
        }

        //if f is equal, order by the first coordinate
        if (howIts1 < howIts3) {
            return -1;
        } else if (howIts1 > howIts3) {
            return 1;
        }

        //if the first coordinate is equal too, order by the second one
        if (howIts2 < howIts4) {
            return -1;
        } else if (howIts2 > howIts4) {
            return 1;
        }

        return 0;
    }

    public boolean equals(Object o) {
        return this == o;
    }
}
