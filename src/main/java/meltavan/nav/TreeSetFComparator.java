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
        int x1 = s1[0];
        int y1 = s1[1];
        int x2 = s2[0];
        int y2 = s2[1];
        int f1 = f[x1][y1];
        int f2 = f[x2][y2];

        //f is most important
        if (f1 < f2) {
            return -1;
        } else if (f1 > f2) {
            return 1;
        }

        //if f is equal, order by the first coordinate
        if (x1 < x2) {
            return -1;
        } else if (x1 > x2) {
            return 1;
        }

        //if the first coordinate is equal too, order by the second one
        if (y1 < y2) {
            return -1;
        } else if (y1 > y2) {
            return 1;
        }

        return 0;
    }

    public boolean equals(Object o) {
        return this == o;
    }
}
