package meltavan.nav;

import java.util.TreeSet;

import belterel.util.DoublePairArrayList;
import belterel.util.GeomUtil;
import belterel.util.IntPairArrayList;

import meltavan.nav.debug.debugFrame;

/** 
 * Calculates the way on a 2D grid using the 2D-A* algorithm.
 */

public class Grid_Astar {
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * Maximum step width of 1 cell (8 neighbors per node).
     */
    public static final int FLAGS_STEPWIDTH1=0;
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * Maximum step width of 2 cells (24 neighbors per node).
     */
    public static final int FLAGS_STEPWIDTH2=1;
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * Maximum step width of 3 cells (48 neighbors per node).
     */
    public static final int FLAGS_STEPWIDTH3=2;
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * Maximum step width of 4 cells (80 neighbors per node).
     */
    public static final int FLAGS_STEPWIDTH4=3;
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * Maximum step width of 5 cells (120 neighbors per node).
     */
    public static final int FLAGS_STEPWIDTH5=4;
    
    /**
     * Covers the step width values 0 to 4. navigate rejects the remaining values of these bits.
     */
    private static final int FLAGS_STEPWIDTHMASK=7; // == 0b111
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * This is set, if the resulting path may run diagonally through a
     * corner, the two neighbor cells of which are not free.
     */
    public static final int FLAGS_CUT_CORNER=0;
    
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * This is set, if the resulting path must not run diagonally through a
     * corner, the two neighbor cells of which are not free.
     */
    public static final int FLAGS_DONT_CUT_CORNER=8;  // == 0b1000

    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * This is set, if the resulting path may contain collinear subsequent
     * trajectories 
     */
    public static final int FLAGS_DONT_REMOVE_COLLINEAR_AND_BYPASSES=0;
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * This is set, if the resulting path must not contain collinear subsequent
     * trajectories 
     */
    public static final int FLAGS_REMOVE_COLLINEAR=16;  // == 0b10000
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * This is set, if the resulting path must not contain "bypass arcs"
     * (see method documentation) 
     */
    public static final int FLAGS_REMOVE_BYPASSES=32;  // == 0b100000
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * This is set, if the resulting path must neither contain collinear subsequent
     * trajectories nor bypasses
     */
    public static final int FLAGS_REMOVE_COLLINEAR_AND_BYPASSES=FLAGS_REMOVE_COLLINEAR|FLAGS_REMOVE_BYPASSES;
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * This is set, if the path costs are calculated without additional costs 
     */
    public static final int FLAGS_IGNORE_ADDITIONAL_COSTS=0;  // == 0b0000000
    
    /**
     * Possible flag set values for Grid_Astar.navigate.
     * This is set, if the path costs are calculated with the additional costs
     * of the cells.  
     */
    public static final int FLAGS_CONSIDER_ADDITIONAL_COSTS=64;  // == 0b1000000
    
    /**
     * The integer costs caused by a route over the length of a distance of 1 (double)
     */
    public static final int DIST2INT_COSTS=10_000;
    
    /**
     * All three states are non-zero, so a new byte array holds none of them until filled.
     */
    private static final byte ASTAR_NODE_CLOSED = 1;
    private static final byte ASTAR_NODE_OPEN = 2;
    private static final byte ASTAR_NODE_NOTVISITED = 3;
        
    /**
     * Grid values: 0 is free, 1 to 100 are additional costs and 127 is an obstacle. Every method
     * compares against these exact values.
     */
    private static final byte GRID_FREE=0;
    private static final byte GRID_OBSTACLE=(byte)127;
    
    /**
     * <LI> [i][0] = {offsetX, offsetY, costs} of the neighbor
     * <LI> [i][1] = offsetX/offsetY pairs of the cells crossed by the trajectory
     * <LI> [i][2] = offsetX/offsetY pairs of the corner cells, which are checked
     * if corners must not be cut
     */
    private static final int[][][] NEIGHBOR_MATRIX={
        {{-1,-1,14142},{-1,-1},{-1,0,0,-1}},
        {{0,-1,10000},{0,-1},{}},
        {{1,-1,14142},{1,-1},{0,-1,1,0}}, 

        {{-1,0,10000},{-1,0},{}}, 
        {{1,0,10000},{1,0},{}},
        
        {{-1,1,14142},{-1,1},{-1,0,0,1}}, 
        {{0,1,10000},{0,1},{}}, 
        {{1,1,14142},{1,1},{0,1,1,0}}, 
        
        {{-2,-2,28284},{-2,-2,-1,-1},{-2,-1,-1,-2,-1,0,0,-1}}, 
        {{-1,-2,22361},{-1,-2,-1,-1,0,-1,},{-1,0,0,-2}},
        {{0,-2,20000},{0,-2,0,-1},{}}, 
        {{1,-2,22361},{0,-1,1,-2,1,-1},{0,-2,1,0}}, 
        {{2,-2,28284},{1,-1,2,-2},{0,-1,1,-2,1,0,2,-1}}, 
        
        {{-2,-1,22361},{-2,-1,-1,-1,-1,0},{-2,0,0,-1}}, 
        {{2,-1,22361},{1,-1,1,0,2,-1},{0,-1,2,0}}, 

        {{-2,0,20000},{-2,0,-1,0},{}}, 
        {{2,0,20000},{1,0,2,0},{}}, 
        
        {{-2,1,22361},{-2,1,-1,0,-1,1},{-2,0,0,1}}, 
        {{2,1,22361},{1,0,1,1,2,1},{0,1,2,0}}, 
        {{-2,2,28284},{-2,2,-1,1},{-2,1,-1,0,-1,2,0,1}},
        {{-1,2,22361},{-1,1,-1,2,0,1},{-1,0,0,2}},
        {{0,2,20000},{0,1,0,2},{}},
        {{1,2,22361},{0,1,1,1,1,2},{0,2,1,0}}, 
        {{2,2,28284},{1,1,2,2},{0,1,1,0,1,2,2,1}},

        {{-3,-3,42426},{-3,-3,-2,-2,-1,-1},{-3,-2,-2,-3,-2,-1,-1,-2,-1,0,0,-1}},
        {{-2,-3,36056},{-2,-3,-1,-2,-1,-1},{-2,-2,-2,-1,-1,-3,-1,0,0,-2,0,-1}},
        {{-1,-3,31623},{-1,-3,-1,-2,0,-1},{-1,-1,-1,0,0,-3,0,-2}},
        {{0,-3,30000},{0,-3,0,-2,0,-1},{}},
        {{1,-3,31623},{0,-1,1,-3,1,-2},{0,-3,0,-2,1,-1,1,0}},
        {{2,-3,36056},{1,-2,1,-1,2,-3},{0,-2,0,-1,1,-3,1,0,2,-2,2,-1}},
        {{3,-3,42426},{1,-1,2,-2,3,-3},{0,-1,1,-2,1,0,2,-3,2,-1,3,-2}},

        {{-3,-2,36056},{-3,-2,-2,-1,-1,-1},{-3,-1,-2,-2,-2,0,-1,-2,-1,0,0,-1}},
        {{3,-2,36056},{1,-1,2,-1,3,-2},{0,-1,1,-2,1,0,2,-2,2,0,3,-1}},

        {{-3,-1,31623},{-3,-1,-2,-1,-1,0},{-3,0,-2,0,-1,-1,0,-1}},
        {{3,-1,31623},{1,0,2,-1,3,-1},{0,-1,1,-1,2,0,3,0}},
        
        {{-3,0,30000},{-3,0,-2,0,-1,0},{}},
        {{3,0,30000},{1,0,2,0,3,0},{}},
        
        {{-3,1,31623},{-3,1,-2,1,-1,0},{-3,0,-2,0,-1,1,0,1}},
        {{3,1,31623},{1,0,2,1,3,1},{0,1,1,1,2,0,3,0}},
        {{-3,2,36056},{-3,2,-2,1,-1,1},{-3,1,-2,0,-2,2,-1,0,-1,2,0,1}},
        {{3,2,36056},{1,1,2,1,3,2},{0,1,1,0,1,2,2,0,2,2,3,1}},
        {{-3,3,42426},{-3,3,-2,2,-1,1},{-3,2,-2,1,-2,3,-1,0,-1,2,0,1}},
        
        {{-2,3,36056},{-2,3,-1,1,-1,2},{-2,1,-2,2,-1,0,-1,3,0,1,0,2}},
        {{-1,3,31623},{-1,2,-1,3,0,1},{-1,0,-1,1,0,2,0,3}},
        {{0,3,30000},{0,1,0,2,0,3},{}},
        {{1,3,31623},{0,1,1,2,1,3},{0,2,0,3,1,0,1,1}},
        {{2,3,36056},{1,1,1,2,2,3},{0,1,0,2,1,0,1,3,2,1,2,2}},
        {{3,3,42426},{1,1,2,2,3,3},{0,1,1,0,1,2,2,1,2,3,3,2}},
                
        {{-4,-4,56569},{-4,-4,-3,-3,-2,-2,-1,-1},{-4,-3,-3,-4,-3,-2,-2,-3,-2,-1,-1,-2,-1,0,0,-1}},                
        {{-3,-4,50000},{-3,-4,-2,-3,-2,-2,-1,-2,-1,-1},{-3,-3,-3,-2,-2,-4,-2,-1,-1,-3,-1,0,0,-2,0,-1}},
        {{-2,-4,44721},{-2,-4,-2,-3,-1,-3,-1,-2,-1,-1,0,-1},{-2,-2,-1,-4,-1,0,0,-2}},                
        {{-1,-4,41231},{-1,-4,-1,-3,-1,-2,0,-2,0,-1},{-1,-1,-1,0,0,-4,0,-3}},
        {{0,-4,40000},{0,-4,0,-3,0,-2,0,-1},{}},
        {{1,-4,41231},{0,-2,0,-1,1,-4,1,-3,1,-2},{0,-4,0,-3,1,-1,1,0}},
        {{2,-4,44721},{0,-1,1,-3,1,-2,1,-1,2,-4,2,-3},{0,-2,1,-4,1,0,2,-2}},
        {{3,-4,50000},{1,-2,1,-1,2,-3,2,-2,3,-4},{0,-2,0,-1,1,-3,1,0,2,-4,2,-1,3,-3,3,-2}},
        {{4,-4,56569},{1,-1,2,-2,3,-3,4,-4},{0,-1,1,-2,1,0,2,-3,2,-1,3,-4,3,-2,4,-3}},
        
        {{-4,-3,50000},{-4,-3,-3,-2,-2,-2,-2,-1,-1,-1},{-4,-2,-3,-3,-3,-1,-2,-3,-2,0,-1,-2,-1,0,0,-1}},
        {{4,-3,50000},{1,-1,2,-2,2,-1,3,-2,4,-3},{0,-1,1,-2,1,0,2,-3,2,0,3,-3,3,-1,4,-2}},
        
        {{-4,-2,44721},{-4,-2,-3,-2,-3,-1,-2,-1,-1,-1,-1,0},{-4,-1,-2,-2,-2,0,0,-1}},        
        {{4,-2,44721},{1,-1,1,0,2,-1,3,-2,3,-1,4,-2},{0,-1,2,-2,2,0,4,-1}},

        {{-4,-1,41231},{-4,-1,-3,-1,-2,-1,-2,0,-1,0},{-4,0,-3,0,-1,-1,0,-1}},
        {{4,-1,41231},{1,0,2,-1,2,0,3,-1,4,-1},{0,-1,1,-1,3,0,4,0}},
        
        {{-4,0,40000},{-4,0,-3,0,-2,0,-1,0},{}},
        {{4,0,40000},{1,0,2,0,3,0,4,0},{}},

        {{-4,1,41231},{-4,1,-3,1,-2,0,-2,1,-1,0},{-4,0,-3,0,-1,1,0,1}},
        {{4,1,41231},{1,0,2,0,2,1,3,1,4,1},{0,1,1,1,3,0,4,0}},

        {{-4,2,44721},{-4,2,-3,1,-3,2,-2,1,-1,0,-1,1},{-4,1,-2,0,-2,2,0,1}},
        {{4,2,44721},{1,0,1,1,2,1,3,1,3,2,4,2},{0,1,2,0,2,2,4,1}},
                
        {{-4,3,50000},{-4,3,-3,2,-2,1,-2,2,-1,1},{-4,2,-3,1,-3,3,-2,0,-2,3,-1,0,-1,2,0,1}},
        {{4,3,50000},{1,1,2,1,2,2,3,2,4,3},{0,1,1,0,1,2,2,0,2,3,3,1,3,3,4,2}},
        
        {{-4,4,56569},{-4,4,-3,3,-2,2,-1,1},{-4,3,-3,2,-3,4,-2,1,-2,3,-1,0,-1,2,0,1}},
        {{-3,4,50000},{-3,4,-2,2,-2,3,-1,1,-1,2},{-3,2,-3,3,-2,1,-2,4,-1,0,-1,3,0,1,0,2}},
        {{-2,4,44721},{-2,3,-2,4,-1,1,-1,2,-1,3,0,1},{-2,2,-1,0,-1,4,0,2}},
        {{-1,4,41231},{-1,2,-1,3,-1,4,0,1,0,2},{-1,0,-1,1,0,3,0,4}},
        {{0,4,40000},{0,1,0,2,0,3,0,4},{}},
        {{1,4,41231},{0,1,0,2,1,2,1,3,1,4},{0,3,0,4,1,0,1,1}},
        {{2,4,44721},{0,1,1,1,1,2,1,3,2,3,2,4},{0,2,1,0,1,4,2,2}},
        {{3,4,50000},{1,1,1,2,2,2,2,3,3,4},{0,1,0,2,1,0,1,3,2,1,2,4,3,2,3,3}},
        {{4,4,56569},{1,1,2,2,3,3,4,4},{0,1,1,0,1,2,2,1,2,3,3,2,3,4,4,3}},
        
        
        {{-5,-5,70711},{-5,-5,-4,-4,-3,-3,-2,-2,-1,-1},{-5,-4,-4,-5,-4,-3,-3,-4,-3,-2,-2,-3,-2,-1,-1,-2,-1,0,0,-1}},                
        {{-4,-5,64031},{-4,-5,-3,-4,-3,-3,-2,-3,-2,-2,-1,-2,-1,-1},{-4,-4,-4,-3,-3,-5,-3,-2,-2,-4,-2,-1,-1,-3,-1,0,0,-2,0,-1}},                
        {{-3,-5,58310},{-3,-5,-2,-4,-2,-3,-1,-2,-1,-1},{-3,-4,-3,-3,-2,-5,-2,-2,-1,-3,-1,0,0,-2,0,-1}},                
        {{-2,-5,53852},{-2,-5,-2,-4,-1,-4,-1,-3,-1,-2,-1,-1,0,-1},{-2,-3,-2,-2,-1,-5,-1,0,0,-3,0,-2}},                
        {{-1,-5,50990},{-1,-5,-1,-4,-1,-3,0,-2,0,-1},{-1,-2,-1,-1,-1,0,0,-5,0,-4,0,-3}},                
        {{0,-5,50000},{0,-5,0,-4,0,-3,0,-2,0,-1},{}},
        {{1,-5,50990},{0,-2,0,-1,1,-5,1,-4,1,-3},{0,-5,0,-4,0,-3,1,-2,1,-1,1,0}},
        {{2,-5,53852},{0,-1,1,-4,1,-3,1,-2,1,-1,2,-5,2,-4},{0,-3,0,-2,1,-5,1,0,2,-3,2,-2}},                
        {{3,-5,58310},{1,-2,1,-1,2,-4,2,-3,3,-5},{0,-2,0,-1,1,-3,1,0,2,-5,2,-2,3,-4,3,-3}},
        {{4,-5,64031},{1,-2,1,-1,2,-3,2,-2,3,-4,3,-3,4,-5},{0,-2,0,-1,1,-3,1,0,2,-4,2,-1,3,-5,3,-2,4,-4,4,-3}},        
        {{5,-5,70711},{1,-1,2,-2,3,-3,4,-4,5,-5},{0,-1,1,-2,1,0,2,-3,2,-1,3,-4,3,-2,4,-5,4,-3,5,-4}},

        {{-5,-4,64031},{-5,-4,-4,-3,-3,-3,-3,-2,-2,-2,-2,-1,-1,-1},{-5,-3,-4,-4,-4,-2,-3,-4,-3,-1,-2,-3,-2,0,-1,-2,-1,0,0,-1}},
        {{5,-4,64031},{1,-1,2,-2,2,-1,3,-3,3,-2,4,-3,5,-4},{0,-1,1,-2,1,0,2,-3,2,0,3,-4,3,-1,4,-4,4,-2,5,-3}},        

        {{-5,-3,58310},{-5,-3,-4,-2,-3,-2,-2,-1,-1,-1},{-5,-2,-4,-3,-3,-3,-3,-1,-2,-2,-2,0,-1,0,0,-1}},
        {{5,-3,58310},{1,-1,2,-1,3,-2,4,-2,5,-3},{0,-1,1,0,2,-2,2,0,3,-3,3,-1,4,-3,5,-2}},        

        {{-5,-2,53852},{-5,-2,-4,-2,-4,-1,-3,-1,-2,-1,-1,-1,-1,0},{-5,-1,-3,-2,-3,0,-2,-2,-2,0,0,-1}},
        {{5,-2,53852},{1,-1,1,0,2,-1,3,-1,4,-2,4,-1,5,-2},{0,-1,2,-2,2,0,3,-2,3,0,5,-1}},        

        {{-5,-1,50990},{-5,-1,-4,-1,-3,-1,-2,0,-1,0},{-5,0,-4,0,-3,0,-2,-1,-1,-1,0,-1}},
        {{5,-1,50990},{1,0,2,0,3,-1,4,-1,5,-1},{0,-1,1,-1,2,-1,3,0,4,0,5,0}},        

        {{-5,0,50000},{-5,0,-4,0,-3,0,-2,0,-1,0},{}},
        {{5,0,50000},{1,0,2,0,3,0,4,0,5,0},{}},        

        {{-5,1,50990},{-5,1,-4,1,-3,1,-2,0,-1,0},{-5,0,-4,0,-3,0,-2,1,-1,1,0,1}},
        {{5,1,50990},{1,0,2,0,3,1,4,1,5,1},{0,1,1,1,2,1,3,0,4,0,5,0}},        

        {{-5,2,53852},{-5,2,-4,1,-4,2,-3,1,-2,1,-1,0,-1,1},{-5,1,-3,0,-3,2,-2,0,-2,2,0,1}},
        {{5,2,53852},{1,0,1,1,2,1,3,1,4,1,4,2,5,2},{0,1,2,0,2,2,3,0,3,2,5,1}},        

        {{-5,3,58310},{-5,3,-4,2,-3,2,-2,1,-1,1},{-5,2,-4,3,-3,1,-3,3,-2,0,-2,2,-1,0,0,1}},
        {{5,3,58310},{1,1,2,1,3,2,4,2,5,3},{0,1,1,0,2,0,2,2,3,1,3,3,4,3,5,2}},        

        {{-5,4,64031},{-5,4,-4,3,-3,2,-3,3,-2,1,-2,2,-1,1},{-5,3,-4,2,-4,4,-3,1,-3,4,-2,0,-2,3,-1,0,-1,2,0,1}},
        {{5,4,64031},{1,1,2,1,2,2,3,2,3,3,4,3,5,4},{0,1,1,0,1,2,2,0,2,3,3,1,3,4,4,2,4,4,5,3}},        
        {{-5,5,70711},{-5,5,-4,4,-3,3,-2,2,-1,1},{-5,4,-4,3,-4,5,-3,2,-3,4,-2,1,-2,3,-1,0,-1,2,0,1}},
        {{-4,5,64031},{-4,5,-3,3,-3,4,-2,2,-2,3,-1,1,-1,2},{-4,3,-4,4,-3,2,-3,5,-2,1,-2,4,-1,0,-1,3,0,1,0,2}},
        {{-3,5,58310},{-3,5,-2,3,-2,4,-1,1,-1,2},{-3,3,-3,4,-2,2,-2,5,-1,0,-1,3,0,1,0,2}},
        {{-2,5,53852},{-2,4,-2,5,-1,1,-1,2,-1,3,-1,4,0,1},{-2,2,-2,3,-1,0,-1,5,0,2,0,3}},
        {{-1,5,50990},{-1,3,-1,4,-1,5,0,1,0,2},{-1,0,-1,1,-1,2,0,3,0,4,0,5}},
        {{0,5,50000},{0,1,0,2,0,3,0,4,0,5},{}},
        {{1,5,50990},{0,1,0,2,1,3,1,4,1,5},{0,3,0,4,0,5,1,0,1,1,1,2}},
        {{2,5,53852},{0,1,1,1,1,2,1,3,1,4,2,4,2,5},{0,2,0,3,1,0,1,5,2,2,2,3}},
        {{3,5,58310},{1,1,1,2,2,3,2,4,3,5},{0,1,0,2,1,0,1,3,2,2,2,5,3,3,3,4}},
        {{4,5,64031},{1,1,1,2,2,2,2,3,3,3,3,4,4,5},{0,1,0,2,1,0,1,3,2,1,2,4,3,2,3,5,4,3,4,4}},
        {{5,5,70711},{1,1,2,2,3,3,4,4,5,5},{0,1,1,0,1,2,2,1,2,3,3,2,3,4,4,3,4,5,5,4}},
    };
    
    /**
     * These are prefix counts of NEIGHBOR_MATRIX: step width w uses the first (2w+1)^2-1 entries,
     * e.g. 24 for w=2. The table must stay sorted by ring for this to hold.
     */
    private static final int[] NEIGHBOR_MATRIX_CNT={8,24,48,80,(NEIGHBOR_MATRIX.length)};
    
    private byte[][] grid=null;
    private int gridCntX;
    private int gridCntY;
    
    private int[][] estimatedCosts=null, pathCosts=null;
    private byte[][] nodeType=null;
    private int[][][] backRef=null;
    
    /**
     * The default base equals what setAdditionalCostsBase(2.0d) sets, i.e. cost-100 cells double
     * the cost of a move.
     */
    private double additionalCostsBase=0.01d;

    /**
     * Constructs a new Grid_Astar object with the specified width and height (in 
     * cells).
     * 
     * @param gridCntX grid width in number of cells
     * @param gridCntY grid height in number of cells
     */
    public Grid_Astar(int gridCntX, int gridCntY) {
        // A 1 x 1 grid is accepted.
        if (gridCntX < 1 || gridCntY < 1) {
            throw new IllegalArgumentException("Illegal grid counts " + gridCntX + " x " + gridCntY);
        }
        
        this.gridCntX=gridCntX;
        this.gridCntY=gridCntY;
        
        this.grid = new byte[gridCntX][gridCntY];
    }
           
    /**
     * This method sets the base value for the additional cost factor of a
     * trajectory, which is 1 + base * (average additional cell costs along
     * the trajectory); the base is (maxFactor-1)*0.01, so cells with the
     * additional costs 100 lead to the factor maxFactor. Obstacle cells are
     * not part of this calculation.
     * 
     * @param maxFactor maximum total costs factor (e.g. 3.0d)
     */
    public void setAdditionalCostsBase(double maxFactor) {
        if (maxFactor < 0.1d) throw new IllegalArgumentException("maxFactor must not be less than 0.1d but is " + maxFactor);
        // Example: maxFactor 3.0 gives base 0.02, and a line over cells of cost 100 costs
        // 1+0.02*100 = 3 times its length. A maxFactor between 0.1 and 1 gives a negative base,
        // which makes costly cells cheaper.
        this.additionalCostsBase=(maxFactor-1.0f)*0.01d;
    }
    
    /**
     * @return both grid counts: int[] {gridCountX, gridCountY}
     */
    public int[] getGridCnt() {
        return new int[] {this.gridCntX, this.gridCntY};
    }
    
    /**
     * Clears the grid, i.e. sets all grid cells to not set (= free).
     */
    public void clearGrid() {
        // This also drops all additional costs, not only obstacles.
        this.grid = new byte[gridCntX][gridCntY];
    }
    
    /**
     * Sets (or unsets) an obstacle at the specified cell indices.
     * 
     * @param x cell index in x direction
     * @param y cell index in y direction
     * @param obstacle true to set the obstacle at the specified position, false
     * to reset it.
     */
    public void setObstacle(int x, int y, boolean obstacle) {
        if (x < 0 || y < 0 || x >= gridCntX || y >= gridCntY) {
            throw new IllegalArgumentException("Illegal cell index " + x + "/" + y + " in grid " + gridCntX + " x " + gridCntY);
        }
        
        // Clearing an obstacle sets the cell to free, which also drops any additional costs it
        // had.
        this.grid[x][y] = (obstacle ? GRID_OBSTACLE : GRID_FREE);
    }
    
    /**
     * Checks, if a cell is an obstacle
     * 
     * @param x cell index in x direction
     * @param y cell index in y direction
     * 
     * @return true, if the cell is an obstacle
     */
    public boolean isObstacle(int x, int y) {
        if (x < 0 || y < 0 || x >= gridCntX || y >= gridCntY) {
            throw new IllegalArgumentException("Illegal cell index " + x + "/" + y + " in grid " + gridCntX + " x " + gridCntY);
        }
        
        return (this.grid[x][y] == GRID_OBSTACLE);
    }
    
    public void setAdditionalCellCosts(int x, int y, byte costs) {
        if (x < 0 || y < 0 || x >= gridCntX || y >= gridCntY) {
            throw new IllegalArgumentException("Illegal cell index " + x + "/" + y + " in grid " + gridCntX + " x " + gridCntY);
        }
        if (costs < 0 || costs > 100) {
            throw new IllegalArgumentException("Illegal additional cell costs " + costs + " (must be 0..100)");
        }
        
        // This overwrites an obstacle too, and costs 0 makes the cell free.
        this.grid[x][y] = costs;
    }
        
    
    /**
     * Returns the additional costs (0..100) of a cell; if the cell is an 
     * obstacle -1 is returned.
     * 
     * @param x cell index in x direction
     * @param y cell index in y direction
     * 
     * @return the additional cost of the cell
     */
    public byte getAdditionalCellCosts(int x, int y) {
        if (x < 0 || y < 0 || x >= gridCntX || y >= gridCntY) {
            throw new IllegalArgumentException("Illegal cell index " + x + "/" + y + " in grid " + gridCntX + " x " + gridCntY);
        }

        byte cvalue=this.grid[x][y];
        // Free cells return 0.
        return (cvalue == GRID_OBSTACLE ? -1 : cvalue);
    }
    
    /**
     * Sets a circular grid obstacle, around the center point (x, y).
     * 
     * @param x x coordinate of the sphere center in grid units
     * @param y y coordinate of the sphere center in grid units
     * @param r radius of the obstacle
     * @param maxDistance if true, the maximum distance from (x, y) to the cell
     * area is compared to r, otherwise the minimum distance; a cell with a
     * distance less than r is tagged as obstacle.
     */
    public void setCircularObstacle(double x, double y, double r, boolean maxDistance) {
        // The box only limits the scan: casting to int truncates toward zero before clamping, and
        // the distance test below decides each cell. If the circle lies fully outside the grid,
        // the clamped range is empty or no cell passes the test.
        int cx1=(int)(x-r), cy1=(int)(y-r), cx2=(int)Math.ceil(x+r), cy2=(int)Math.ceil(y+r);
        if (cx1 < 0) cx1=0;
        if (cy1 < 0) cy1=0;
        if (cx2 >= gridCntX) cx2=gridCntX-1;
        if (cy2 >= gridCntY) cy2=gridCntY-1;

        double dist;
        for (int cx=cx1; cx <= cx2; cx++) {
            for (int cy=cy1; cy <= cy2; cy++) {
                // Existing obstacles are never touched, and cells that are not obstacles but lie
                // outside the circle keep their value.
                if (this.grid[cx][cy] == GRID_OBSTACLE) continue;
                
                dist=(maxDistance ? Grid_Astar.maxDistance(x, y, cx, cy) : Grid_Astar.minDistance(x, y, cx, cy));
                if (dist < r) this.grid[cx][cy] = GRID_OBSTACLE;
            }
        }
    }
    
    /**
     * Sets a circular grid obstacle, around the center point (x, y), surrounded
     * by a ring of additional costs.
     * 
     * @param x x coordinate of the sphere center in grid units
     * @param y y coordinate of the sphere center in grid units
     * @param r radius of the obstacle
     * @param r2 outer radius of the additional costs, which decrease from 100 at
     * r to 0 at r2
     * @param maxDistance if true, the maximum distance from (x, y) to the cell
     * area is used, otherwise the minimum distance.
     */
    public void setCircularObstacle(double x, double y, double r, double r2, boolean maxDistance) {
        if (r2 <= r) throw new IllegalArgumentException("r2 must be greater than r, but " + r2 + "<=" + r);
        
        int cx1=(int)(x-r2), cy1=(int)(y-r2), cx2=(int)Math.ceil(x+r2), cy2=(int)Math.ceil(y+r2);
        if (cx1 < 0) cx1=0;
        if (cy1 < 0) cy1=0;
        if (cx2 >= gridCntX) cx2=gridCntX-1;
        if (cy2 >= gridCntY) cy2=gridCntY-1;

        // Costs fall linearly from 100 at distance r to about 1 at r2. The tiny epsilon makes the
        // truncation land one above the exact value, so every cell in the ring gets at least 1.
        // Example: r=5, r2=15, dist=10 gives 51.
        double dist, f=(100d/((r2-r+1e-10d)));
        for (int cx=cx1; cx <= cx2; cx++) {
            for (int cy=cy1; cy <= cy2; cy++) {
                if (this.grid[cx][cy] == GRID_OBSTACLE) continue;
                
                dist=(maxDistance ? Grid_Astar.maxDistance(x, y, cx, cy) : Grid_Astar.minDistance(x, y, cx, cy));
                // Math.max keeps the higher cost where rings overlap or costs were set before. The
                // result never exceeds 100, so the byte cast cannot reach the obstacle value.
                if (dist < r) this.grid[cx][cy] = GRID_OBSTACLE;
                else if (dist <= r2) this.grid[cx][cy] = (byte)Math.max(this.grid[cx][cy], 100-(int)((dist-r)*f));
            }
        }
    }
    
    /**
     * Calculates the minimum distance from a float position (x, y) to an integer 
     * position (cellX, cellY) as if the cell would have the edge length 1f and 
     * the float position (x, y) the center point of the real distance circle.
     * 
     * @param x x coordinate of the float center position
     * @param y y coordinate of the float center position
     * @param cellX x coordinate of the cell
     * @param cellY y coordinate of the cell
     * @return the distance from (x, y) to the cell grid area (if (x, y) is within
     * the cell, the method returns 0f)
     */
    public static double minDistance(double x, double y, int cellX, int cellY) {
        // The cell is treated as the square [cell-0.5, cell+0.5] on both axes. Points on its
        // border count as inside and give 0.
        boolean b1=(x <= cellX+0.5f && x >= cellX-0.5f);
        boolean b2=(y <= cellY+0.5f && y >= cellY-0.5f);
        
        if (b1 && b2) return 0f;
        
        // If the point lies in the cell's column or row band, the distance is to the nearest edge;
        // otherwise it is to the nearest corner. Example: (2.0, 0.0) to cell (0,0) gives 2.0-0.5 =
        // 1.5.
        boolean bx=(x > cellX+0.5d);
        boolean by=(y > cellY+0.5d);
        
        double dx1 = (x - (cellX+0.5d));
        double dx2 = ((cellX-0.5d) - x);
        double dy1 = (y - (cellY+0.5d));
        double dy2 = ((cellY-0.5d) - y);

        //
        // the min distance is forwarded to the edge of the first encountered edge
        if (b1) return (by ? dy1 : dy2);
        if (b2) return (bx ? dx1 : dx2);
        return Math.hypot((bx ? dx1 : dx2), (by ? dy1 : dy2));
    }
    
    /**
     * Calculates the maximum distance from a float position (x, y) to an integer 
     * position (cellX, cellY) as if the cell would have the edge length 1f and 
     * the float position (x, y) the center point of the real distance circle.
     * 
     * <PRE>
     * This method returns the distance to the farthest corner of the cell.
     * </PRE>
     * 
     * @param x x coordinate of the float center position
     * @param y y coordinate of the float center position
     * @param cellX x coordinate of the cell
     * @param cellY y coordinate of the cell
     * @return the maximum distance from (x, y) to the cell grid area
     */
    public static double maxDistance(double x, double y, int cellX, int cellY) {
        double dx1 = Math.abs(x - (cellX+0.5d));
        double dx2 = Math.abs(x - (cellX-0.5d));
        double dy1 = Math.abs(y - (cellY+0.5d));
        double dy2 = Math.abs(y - (cellY-0.5d));
        
        // This is the distance to the farthest corner. Example: a point at the centre of the cell
        // gives hypot(0.5, 0.5), about 0.707.
        return Math.hypot(Math.max(dx1, dx2), Math.max(dy1, dy2));        
    }
    
    public void dumpGridAndRoute(int[][] route) {
        char[][] grid2=new char[this.gridCntX][this.gridCntY];
        for (int x=0; x < this.gridCntX; x++) {
            for (int y=0; y < this.gridCntY; y++) {
                // Costs are shown by tens: 1 to 9 map to index 0, which is a blank like a free
                // cell, and 100 maps to 'Q'.
                if (this.grid[x][y] == GRID_FREE) grid2[x][y]=' ';
                else if (this.grid[x][y] == GRID_OBSTACLE) grid2[x][y]='#';
                else if (this.grid[x][y] >= 1 && this.grid[x][y] <= 100) grid2[x][y]=" '.:-/|=oOQ".charAt((this.grid[x][y])/10);
                else grid2[x][y]='?';
            }
        }
        
        if (route != null) {
            for (int i=0; i < route.length; i++) {
                // Route points are numbered by index modulo 10 and overwrite the cell symbol. A
                // null route draws the grid only.
                grid2[route[i][0]][route[i][1]]=(char)('0'+(i%10));
            }
        }
        
        // Rows are printed from the highest y down, so y grows upward on screen.
        for (int y=this.gridCntY-1; y >= 0; y--) {
            for (int x=0; x < this.gridCntX; x++) {
                System.out.print(grid2[x][y]);
            }
            System.out.println();
        }               
    }
    
   
    /**
     * Tests, if the trajectory from one cell to another cell is free of 
     * obstacles. The "curve type" is a straight line.
     * 
     * @param startCellX start cell X index
     * @param startCellY start cell Y index
     * @param endCellX end cell X index
     * @param endCellY end cell Y index
     * @param dontCutCorner if true, the linear trajectory must not touch
     * any diagonal edge of an obstacle
     * 
     * @return int[]{x, y}: the cell index of the colliding obstacle; null, if
     * the trajectory is free.
     */
    public int[] freeLinearTrajectory(int startCellX, int startCellY, int endCellX, int endCellY, boolean dontCutCorner) {
        if (startCellX < 0 || startCellY < 0 || startCellX >= this.gridCntX || startCellY >= this.gridCntY) {
            throw new IllegalArgumentException("Illegal cell index (from) " + startCellX + "/" + startCellY + " in grid " + gridCntX + " x " + gridCntY);
        }
        if (endCellX < 0 || endCellY < 0 || endCellX >= this.gridCntX || endCellY >= this.gridCntY) {
            throw new IllegalArgumentException("Illegal cell index (to) " + endCellX + "/" + endCellY + " in grid " + gridCntX + " x " + gridCntY);
        }
        
        int diffx=endCellX - startCellX, diffy=endCellY - startCellY;
        
        // Sampling 2*max+1 intervals keeps each step under half a cell on both axes. Example:
        // (0,0) to (3,1) gives stepcount 7 and steps of about 0.43 and 0.14.
        int stepcount=1 + 2 * Math.max(Math.abs(diffx), Math.abs(diffy));
        float stepx=(1f*diffx)/stepcount, stepy=(1f*diffy)/stepcount;
        
        float px, py;
        int ix, iy;
        // i runs to stepcount inclusive, so both end cells are tested. All samples lie between two
        // in-grid cells, so no bounds check is needed here.
        for (int i=0; i <= stepcount; i++) {
            px=startCellX + i*stepx;
            py=startCellY + i*stepy;
            
            // for the check we round to the nearest grid position
            ix=Math.round(px);
            iy=Math.round(py);
            if (this.grid[ix][iy] == GRID_OBSTACLE) {
                return new int[] {ix, iy};
            }
        }
        
        // The corner test is only made for lines that move on both axes.
        if (!dontCutCorner || diffx == 0 || diffy == 0) return null;
        
        float cx, cy, bx, by;
        
        // check points shifted orthogonally to both sides of the trajectory
        float dr2=0.49f;
        // The shift is applied per axis using signum, not as a unit normal, so a diagonal line is
        // probed 0.49 cells away on each axis.
        float addx=dr2*Math.signum(-diffy);
        float addy=dr2*Math.signum(diffx);
        
        float f=0.5f;
        // The probes sit halfway between consecutive samples, on both sides of the line; shifted
        // points can leave the grid, hence the bounds checks.
        for (int i=0; i < stepcount-1; i++) {
            cx=startCellX + (i+f)*stepx + addx;
            cy=startCellY + (i+f)*stepy + addy;
            
            ix=Math.round(cx);
            iy=Math.round(cy);
            if (ix >= 0 && iy >= 0 && ix < this.gridCntX && iy < this.gridCntY && this.grid[ix][iy] == GRID_OBSTACLE) {
                return new int[] {ix, iy};
            }
            
            // This is the mirror point on the other side of the line.
            bx=cx-2*addx; 
            by=cy-2*addy;
            ix=Math.round(bx);
            iy=Math.round(by);
            if (ix >= 0 && iy >= 0 && ix < this.gridCntX && iy < this.gridCntY && this.grid[ix][iy] == GRID_OBSTACLE) {
                return new int[] {ix, iy};
            }
        }
        
        return null;
    }
    
    /**
     * Tests, if the trajectory from one position to another position is free of 
     * obstacles. The "curve type" is a straight line.
     * 
     * <PRE>
     * The difference to Grid_Astar.freeLinearTrajectory is, that the
     * trajectory runs between double positions (e.g. (1.0, 5.0)); positions
     * outside of the grid are ignored.
     * </PRE>
     * 
     * @param startX start X position
     * @param startY start Y position
     * @param endX end X position
     * @param endY end Y position
     * 
     * @return double[]{x, y}: the position on the trajectory, which lies in an
     * obstacle; null, if the trajectory is free.
     */
    public double[] freeLinearTrajectoryDouble(double startX, double startY, double endX, double endY) {
        double diffx=endX - startX, diffy=endY - startY;        

        int stepcount=(int)Math.round(1f + 2f * Math.max(Math.abs(diffx), Math.abs(diffy)));
        double stepx=(1f*diffx)/stepcount, stepy=(1f*diffy)/stepcount;
        
        double px, py;
        int ix, iy;
        for (int i=0; i <= stepcount; i++) {
            px=startX + i*stepx;
            py=startY + i*stepy;
            
            ix=(int)Math.round(px);
            iy=(int)Math.round(py);
            
            if (ix >= 0 && iy >= 0 && ix < this.gridCntX && iy < this.gridCntY && this.grid[ix][iy] == GRID_OBSTACLE) {
                return new double[] {px, py};
                
            }
        }
                
        return null;
    }
    
    /**
     * Tests, if the trajectory from one cell to another cell is free of 
     * obstacles and returns its total costs. The "curve type" is a straight line.
     * 
     * @param startCellX start cell X index
     * @param startCellY start cell Y index
     * @param endCellX end cell X index
     * @param endCellY end cell Y index
     * @param considerAdditionalCosts if true, the additional cell costs along
     * the trajectory are considered and obstacles are detected
     * 
     * @return the costs of the trajectory; -1, if additional costs are
     * considered and an obstacle lies on the trajectory.
     */
    public int costsLinearTrajectory(int startCellX, int startCellY, int endCellX, int endCellY, boolean considerAdditionalCosts) {
        if (startCellX < 0 || startCellY < 0 || startCellX >= this.gridCntX || startCellY >= this.gridCntY) {
            throw new IllegalArgumentException("Illegal cell index (from) " + startCellX + "/" + startCellY + " in grid " + gridCntX + " x " + gridCntY);
        }
        if (endCellX < 0 || endCellY < 0 || endCellX >= this.gridCntX || endCellY >= this.gridCntY) {
            throw new IllegalArgumentException("Illegal cell index (to) " + endCellX + "/" + endCellY + " in grid " + gridCntX + " x " + gridCntY);
        }
        
        int diffx=endCellX - startCellX, diffy=endCellY - startCellY;
        
        // euclidean distance in integer costs
        int backCosts=(int)Math.round(DIST2INT_COSTS*Math.sqrt(diffx*diffx+diffy*diffy));
        // In this branch obstacles are not checked at all and -1 is never returned.
        if (!considerAdditionalCosts) return backCosts;
        
        int stepcount=1 + 2 * Math.max(Math.abs(diffx), Math.abs(diffy));
        float stepx=(1f*diffx)/stepcount, stepy=(1f*diffy)/stepcount;
        
        float px, py;
        int ix, iy, cellSum=0;
        byte cvalue;
        
        // Sampling starts at i=1, so the start cell is not counted. In a chained path each shared
        // cell is counted once, as the end of the segment that arrives at it.
        for (int i=1; i <= stepcount; i++) {
            px=startCellX + i*stepx;
            py=startCellY + i*stepy;
            
            // for the check and for the creation of cell centers we must simply
            // round to the next
            ix=Math.round(px);
            iy=Math.round(py);
            cvalue=this.grid[ix][iy];
            
            if (cvalue == GRID_OBSTACLE) {
                return -1;                
            } else cellSum += cvalue;
        }
            
        // Example: (0,0) to (1,1) over cells of cost 50 with base 0.02 gives stepcount 3, cellSum
        // 150, factor 1+0.02*150/3 = 2, and 14142*2 = 28284.
        return (int)Math.round(backCosts*(1+this.additionalCostsBase*cellSum/stepcount));
    }    
    
    public double additionalCostFactorLinearTrajectoryDouble(double startX, double startY, double endX, double endY) {
        double diffx=endX - startX, diffy=endY - startY;        

        int stepcount=(int)Math.round(1f + 2f * Math.max(Math.abs(diffx), Math.abs(diffy)));
        double stepx=(1f*diffx)/stepcount, stepy=(1f*diffy)/stepcount;
        
        double px, py;
        int ix, iy, cellSum=0;
        byte cvalue;
        // Unlike costsLinearTrajectory, this samples both end points (stepcount+1 samples) and
        // skips samples outside the grid.
        for (int i=0; i <= stepcount; i++) {
            px=startX + i*stepx;
            py=startY + i*stepy;
            
            ix=(int)Math.round(px);
            iy=(int)Math.round(py);
            
            if (ix >= 0 && iy >= 0 && ix < this.gridCntX && iy < this.gridCntY) {
                cvalue=this.grid[ix][iy];
                if (cvalue == GRID_OBSTACLE) {
                    return -1;
                } else cellSum += cvalue;
            }
        }
                
        // Returns -1 above when a sampled in-grid cell is an obstacle; otherwise the factor is at
        // least 1 while the base is not negative.
        return 1+this.additionalCostsBase*cellSum/stepcount;
    }
    
    public DoublePairArrayList getLinearTrajectoryDoublePositions(double startX, double startY, double endX, double endY) {
        double diffx=endX - startX, diffy=endY - startY;
        
        int stepcount=(int)Math.round(1f + 2f * Math.max(Math.abs(diffx), Math.abs(diffy)));
        double stepx=(1f*diffx)/stepcount, stepy=(1f*diffy)/stepcount;
        
        DoublePairArrayList backList=new DoublePairArrayList();
        
        double px, py;
        for (int i=0; i <= stepcount; i++) {
            px=startX + i*stepx;
            py=startY + i*stepy;

            backList.add(px, py);
        }
            
        return backList;
    }
        
    /**
     * Returns a position, which lies within an obstacle of the grid along the 
     * specified arc.<BR>
     *
     * @param startX start x position
     * @param startY start y position
     * @param endX end x position
     * @param endY end y position
     * @param radius radius of the arc (must be positive)
     * @param directionCW selects the arc center (true=first, false=second
     * intersection of the two circles around start and end)
     * @param longWay if true, the arc takes the long way around the center
     * 
     * @return the position, which lies in an obstacle along the 
     * arc, null if no cell lies in the way
     */
    public double [] freeArcTrajectoryDouble(double startX, double startY, double endX, double endY, double radius, boolean directionCW, boolean longWay) {
        return internalArcTrajectoryDouble(startX, startY, endX, endY, radius, directionCW, longWay, 1, null);
    }
    
    public double additionalCostFactorArcTrajectoryDouble(double startX, double startY, double endX, double endY, double radius, boolean directionCW, boolean longWay) {
        double [] backarray=internalArcTrajectoryDouble(startX, startY, endX, endY, radius, directionCW, longWay, 2, null);
        if (backarray == null) return -1f;
        // As with the linear variant, the sum over stepcount+1 samples is divided by stepcount; -1
        // means an obstacle was hit.
        return 1f+this.additionalCostsBase*backarray[0]/backarray[1];
    }
    
    public DoublePairArrayList getArcTrajectoryDoublePositions(double startX, double startY, double endX, double endY, double radius, boolean directionCW, boolean longWay) {
        DoublePairArrayList backList=new DoublePairArrayList();
        internalArcTrajectoryDouble(startX, startY, endX, endY, radius, directionCW, longWay, 3, backList);
        
        return backList;
    }
    
    /**
     * Walks along the specified arc and, depending on the mode, searches for
     * an obstacle, sums up the additional costs or collects the positions.<BR>
     *
     * @param startX start x position
     * @param startY start y position
     * @param endX end x position
     * @param endY end y position
     * @param radius radius of the arc (must be positive)
     * @param directionCW selects the arc center (true=first, false=second
     * intersection of the two circles around start and end)
     * @param longWay if true, the arc takes the long way around the center
     * @param mode 1=freeArcTrajDbl, 2=additionalCostFactorArcTrajDbl
     * 3=arcTrajDblPosition
     * @param backPointList list to which the positions are added in mode 3
     * 
     * @return mode 1: the position, which lies in an obstacle along the arc, null
     * if no cell lies in the way; mode 2: {sum of costs, step count}, null if an
     * obstacle lies in the way; mode 3: null
     */
    private double [] internalArcTrajectoryDouble(double startX, double startY, double endX, double endY, double radius, boolean directionCW, boolean longWay, int mode, DoublePairArrayList backPointList) {
        if (radius <= 0.0d) throw new IllegalArgumentException("Illegal radius " + radius);
        
        // The arc centre is a point at distance radius from both ends. When the ends are too far
        // apart for that, no centre exists and the call fails.
        double [][] iscr=GeomUtil.intersectTwoCircles(startX, startY, radius, endX, endY, radius);
        if (iscr == null) throw new IllegalArgumentException("For arc " + startX + "/" + startY + " to " + endX + "/" + endY + 
            " the arc radius " + radius + " is too small");
        
        double [] center=(directionCW ? iscr[0] : iscr[1]);
        double startangle=Math.atan2(startY - center[1], startX - center[0]);
        double endangle=Math.atan2(endY - center[1], endX - center[0]);
        // angle1 is the signed sweep. For the long way it is replaced by its complement with the
        // opposite sign, e.g. +pi/2 becomes -3pi/2.
        double angle2=GeomUtil.reduceAngle(endangle - startangle), angle1=angle2;
        if (longWay) {
            if (angle1 < 0) angle1=2*Math.PI + angle1;
            else angle1=-2*Math.PI + angle1;
        }
        
        // This gives about two samples per unit of arc length. Example: a quarter circle of radius
        // 4 gives 1+(int)(12.57) = 14 steps.
        int stepcount=1+(int)(Math.abs(angle1)*radius*2.0d);
        double angle;
        
        double px, py;
        int ix, iy, sumCosts=0;
        
        int i;
        for (i=0; i <= stepcount; i++) {
            angle=startangle + (angle1*i)/stepcount;                
        
            px=center[0] + radius * Math.cos(angle);
            py=center[1] + radius * Math.sin(angle);

            // Mode 3 needs a non-null backPointList.
            if (mode == 3) backPointList.add(px, py);
            else {
                ix=(int)Math.round(px);
                iy=(int)Math.round(py);
                
                if (mode == 1) {
                    if (ix >= 0 && iy >= 0 && ix < this.gridCntX && iy < this.gridCntY && this.grid[ix][iy] == GRID_OBSTACLE) {
                        return new double[] {px, py};
                    }
                } else if (mode == 2) {
                    if (ix >= 0 && iy >= 0 && ix < this.gridCntX && iy < this.gridCntY) {
                        byte cvalue=this.grid[ix][iy];
                        if (cvalue == GRID_OBSTACLE) {
                            return null;                
                        } else sumCosts += cvalue;
                    }
                } else throw new IllegalArgumentException("Illegal mode " + mode);
            }
        }
        
         switch(mode) {
            case 1:
            case 3: 
                return null;
            case 2:
                // After the loop i is stepcount+1, so this returns the sum with stepcount as the
                // divisor.
                return new double[] {sumCosts, i-1};
            default:
                throw new IllegalArgumentException("Illegal mode " + mode);
         }
    }
    
    /**
     * Calculates the way from the start cell to the end cell with the A*
     * algorithm.
     * 
     * @param startCellX start cell X index
     * @param startCellY start cell Y index
     * @param endCellX end cell X index
     * @param endCellY end cell Y index
     * @param flags combination of the FLAGS_* values
     * @param acceptedShortcutCosts factor for the accepted costs of a bypass
     * shortcut; used if both FLAGS_REMOVE_BYPASSES and
     * FLAGS_CONSIDER_ADDITIONAL_COSTS are set (must not be less than 1.0d then)
     * 
     * @return way as int[][]{{startx,starty}, {movement1x, movement2y}, ..., 
     * {endx,endy}}; null, if no way is found
     */
    public int[][] navigate(int startCellX, int startCellY, int endCellX, int endCellY, int flags, double acceptedShortcutCosts) {
        //
        // Check parameters
        //
        if (startCellX < 0 || startCellY < 0 || startCellX >= this.gridCntX || startCellY >= this.gridCntY) {
            throw new IllegalArgumentException("Illegal cell index " + startCellX + "/" + startCellY + " in grid " + gridCntX + " x " + gridCntY);
        }
        if (endCellX < 0 || endCellY < 0 || endCellX >= this.gridCntX || endCellY >= this.gridCntY) {
            throw new IllegalArgumentException("Illegal cell index " + endCellX + "/" + endCellY + " in grid " + gridCntX + " x " + gridCntY);
        }        
        
        if (this.grid[startCellX][startCellY] == GRID_OBSTACLE) {
            throw new IllegalArgumentException("Start cell " + startCellX + "/" + startCellY + " is an obstacle");
        }
        if (this.grid[endCellX][endCellY] == GRID_OBSTACLE) {
            throw new IllegalArgumentException("Target cell " + endCellX + "/" + endCellY + " is an obstacle");
        }
        
        //
        // Resolve flags
        //
        boolean dontCutCorner=((flags&FLAGS_DONT_CUT_CORNER) > 0);
        boolean removeCollinear=((flags&FLAGS_REMOVE_COLLINEAR) > 0);
        boolean removeBypasses=((flags&FLAGS_REMOVE_BYPASSES) > 0);
        boolean considerAdditionalCosts=((flags&FLAGS_CONSIDER_ADDITIONAL_COSTS) > 0);
        
        // acceptedShortcutCosts is only checked, and only used, when both of these flags are set;
        // otherwise any value, including NaN, is accepted.
        if (removeBypasses && considerAdditionalCosts) {
            if (Double.isNaN(acceptedShortcutCosts)) {
                throw new IllegalArgumentException("acceptedShortcutCosts must not be NaN, if both FLAGS_REMOVE_BYPASSES and FLAGS_CONSIDER_ADDITIONAL_COSTS is set");
            }
            if (acceptedShortcutCosts < 1.0d) {
                throw new IllegalArgumentException("acceptedShortcutCosts must not less 1.0d, if both FLAGS_REMOVE_BYPASSES and FLAGS_CONSIDER_ADDITIONAL_COSTS is set");
            }            
        }
        
        // This combination is rejected with an exception.
        if (removeBypasses && !removeCollinear) {
            throw new IllegalArgumentException("REMOVE_BYPASSES is not reasonable without REMOVE_COLLINEAR");
        }
        
        // The low three bits select the step width. Values 5 to 7 fit in the mask but have no
        // NEIGHBOR_MATRIX_CNT entry and are rejected.
        int lbits=(flags&FLAGS_STEPWIDTHMASK);
        if (lbits >= NEIGHBOR_MATRIX_CNT.length) throw new IllegalArgumentException("Illegal stepwitdh flag " + lbits);
        
        int neighbors=NEIGHBOR_MATRIX_CNT[lbits];
        
        //
        // Initialize
        //
        this.estimatedCosts=new int[gridCntX][gridCntY];
        this.pathCosts=new int[gridCntX][gridCntY];
        this.nodeType=new byte[gridCntX][gridCntY];
        this.backRef=new int[gridCntX][gridCntY][];
        
        // The comparator is given the estimatedCosts array created just above, so it must be built
        // after that allocation. Every later write to this.estimatedCosts then changes how the set
        // orders its entries.
        TreeSet<int[]> set=new TreeSet<int[]>(new TreeSetFComparator(this.estimatedCosts));
                
        for (int i=0; i < this.gridCntX; i++) {
            for (int j=0; j < this.gridCntY; j++) {
                this.pathCosts[i][j] = 0;
                this.estimatedCosts[i][j] = -1;
                // The node states are non-zero, so a freshly allocated byte array would match none
                // of them and this explicit fill is required.
                this.nodeType[i][j] = ASTAR_NODE_NOTVISITED;          
                this.backRef[i][j]=null;
            }
        }
        
        // The start cell keeps estimatedCosts -1, so it sorts as the cheapest entry and is
        // expanded first.
        set.add(new int[] { startCellX, startCellY });
        
        this.nodeType[startCellX][startCellY] = ASTAR_NODE_OPEN;
        
        //
        // Calculate
        //
        int[] k;
        int x, y;
        while(true) {
            k=set.pollFirst();
            x = k[0];
            y = k[1];
            
            // The target is tested when it is taken out of the open set, not when it is first
            // reached, so its path cost is the lowest the search produced.
            if (x == endCellX && y == endCellY) break;
    
            expandNode(x, y, endCellX, endCellY, this.pathCosts, this.estimatedCosts, set, this.nodeType, this.backRef, dontCutCorner, considerAdditionalCosts, neighbors);
            
            this.nodeType[x][y] = ASTAR_NODE_CLOSED;
            
            // An empty open set means every reachable cell is closed without reaching the target.
            if (!(set.size() > 0)) return null;
        }

        //
        // Build the way by following the back references
        //
        IntPairArrayList backList=new IntPairArrayList();

        k=new int[] {endCellX, endCellY};
        backList.add(endCellX, endCellY);
        
        // When start and end are the same cell this loop does not run, and the result holds that
        // single cell.
        while(k[0] != startCellX || k[1] != startCellY) {
            k=this.backRef[k[0]][k[1]];
            // Each predecessor is inserted at the front, so the list runs from start to end. The
            // start's back reference is null but is never read, because the loop stops on reaching
            // the start.
            backList.add(0, k[0], k[1]);
        }
                
        int i;
        
        //
        // Remove collinear points
        //
        if (removeCollinear) {
            i=0;
            int[] k1; int[] k2;
            while(i < backList.size()-2) {
                k=backList.get(i);
                k1=backList.get(i+1);
                k2=backList.get(i+2);

                // A zero 2D cross product means the two steps are parallel, so the middle point is
                // dropped. i is not advanced, so a whole run of collinear points collapses to its
                // two ends.
                if ((k1[0]-k[0])*(k2[1]-k1[1]) == (k1[1]-k[1])*(k2[0]-k1[0])) {
                    backList.remove(i+1);
                } else i++;
            }
        }
        
        //
        // Remove bypasses (only with costs or without !)
        //
        if (removeBypasses) {
            i=0;
            int[] k1;
            // After a removal i stays put, so the same start point is tried against ever farther
            // points until a shortcut fails.
            while(i < backList.size()-2) {
                k=backList.get(i);
                k1=backList.get(i+2);

                if (considerAdditionalCosts) {
                    int shortcutCosts=costsLinearTrajectory(k[0], k[1], k1[0], k1[1], considerAdditionalCosts);
                    // The tolerance is acceptedShortcutCosts times the cost of the section from k
                    // to k1. Example: pc[k]=50000, pc[k1]=80000 and factor 1.1 give a bound of
                    // 1.1*30000=33000.
                    if (shortcutCosts >= 0 && shortcutCosts <= acceptedShortcutCosts*(this.pathCosts[k1[0]][k1[1]]-this.pathCosts[k[0]][k[1]])) { 
                        // costsLinearTrajectory samples only the centre line, so when corners must
                        // not be cut, the shortcut is also checked with freeLinearTrajectory
                        // before the middle point is dropped.
                        if (dontCutCorner && freeLinearTrajectory(k[0], k[1], k1[0], k1[1], dontCutCorner) != null) i++;
                        else backList.remove(i+1);
                    } else i++;
                } else {
                    // Without additional costs, only freedom from obstacles decides and the cost
                    // of the shortcut is ignored.
                    if (freeLinearTrajectory(k[0], k[1], k1[0], k1[1], dontCutCorner) == null) backList.remove(i+1);
                    else i++;
                }
            }
        }
        
        return backList.toArray();
    }
        
    private void expandNode(int x, int y, int endCellX, int endCellY, int[][] pc, int[][] st, TreeSet<int[]> set, byte[][] nodeType, int[][][] backRef, boolean dontCutCorner, boolean considerAdditionalCosts, int neighborCount) {      
        // 
        // x and y must be within grid
        int nx, ny, tx, ty, costs, es, est, cellSum;
        byte ntype, cvalue;
        int[] nbm, nb, k;
        for (int i=0; i < neighborCount; i++) {
            nbm=NEIGHBOR_MATRIX[i][0];
            nx=(x + nbm[0]);
            ny=(y + nbm[1]);
            if (nx < 0 || nx >= this.gridCntX || ny < 0 || ny >= this.gridCntY) continue;
            
            ntype=nodeType[nx][ny];
            if (ntype == ASTAR_NODE_CLOSED) {
                continue;
            }
            
            nbm=NEIGHBOR_MATRIX[i][1];
        
            // all cells crossed by the trajectory must be free
            cvalue=0; cellSum=0;
            for (int j=0; j < nbm.length; j+=2) {
                tx = x + nbm[j+0];
                ty = y + nbm[j+1];
                // No bounds check is needed because every crossed cell and corner cell in
                // NEIGHBOR_MATRIX lies inside the rectangle spanned by (x, y) and (nx, ny), and
                // both of those cells are already inside the grid.
                cvalue=this.grid[tx][ty];
                if (cvalue == GRID_OBSTACLE) break;
                cellSum += cvalue;
            }
            
            // cvalue equals GRID_OBSTACLE here only when the loop above stopped at an obstacle.
            if (cvalue == GRID_OBSTACLE) continue;
            
            //
            // For diagonal trajectory: check, if the corner cells are free
            if (dontCutCorner) {
                nb=NEIGHBOR_MATRIX[i][2];
                for (int j=0; j < nb.length; j+=2) {
                    tx = x + nb[j+0];
                    ty = y + nb[j+1];
                    cvalue=this.grid[tx][ty];
                    if (cvalue == GRID_OBSTACLE) break;
                }
                
                // For straight moves the corner list is empty, so cvalue still holds the last
                // crossed cell. That cell is already known not to be an obstacle, so the move is
                // not rejected here.
                if (cvalue == GRID_OBSTACLE) continue;
            }
            
            //
            // Calc costs and take back reference
            cvalue=0;
            // Without additional costs this is the pure Euclidean distance; with them it is scaled
            // by the average cell cost along the line.
            costs=costsLinearTrajectory(x, y, nx, ny, considerAdditionalCosts);
            // This fixed charge of 10 units (0.001 of a cell length) per node makes a path with
            // fewer nodes slightly cheaper than one of equal length with more nodes.
            costs+=10;   // costs of grid node itself
                        
            //
            // Calc estimation and fill lists
            est=(int)Math.round(DIST2INT_COSTS*Math.hypot(nx - endCellX, ny - endCellY));
            costs = pc[x][y]+costs; // total costs of path (from start to estimated costs)
            es=costs+est; // total costs of path AND estimation
            
            if (ntype == ASTAR_NODE_OPEN) {
                // Equal totals still replace the entry, so on a tie the newer predecessor wins the
                // back reference.
                if (es > st[nx][ny]) continue;
            }
            
            pc[nx][ny] = costs;
            k=new int[] { nx, ny };
            // The set is ordered by a comparator built on st, and a TreeSet finds entries through
            // its comparator rather than equals, so a fresh int[] for the same cell can locate the
            // stored entry. The entry must be removed while st still holds its old value and
            // re-added only after st is updated, or the set's order breaks.
            set.remove(k);
            st[nx][ny] = es;
            set.add(k);
            nodeType[nx][ny] = ASTAR_NODE_OPEN;
            backRef[nx][ny]=new int[] {x, y};
        }           
    }  
    
    /**
     * Test procedure
     */
    public static void main(String[] args) {               
        int xc=40, yc=40; // x and y metrics

        Grid_Astar astar;
        
        String[] gridValues;
        for (int demo=1; demo <= 3; demo++) {
            // Only param 3 runs, i.e. collinear points and bypasses are removed and additional
            // costs are considered.
            for (int param=3; param < 4; param++) {
                System.out.println("===================================================================");
                System.out.println("");
                System.out.println("============================== DEMO " + demo + "==============================");

                int flags=0;
                String frameText=("DEMO " + (demo) + "; ");

                if ((param&1) == 0) {
                    flags|=(FLAGS_STEPWIDTH1|FLAGS_DONT_REMOVE_COLLINEAR_AND_BYPASSES);
                    System.out.println("FLAGS_DONT_REMOVE_COLLINEAR_AND_BYPASSES");
                    frameText+="DONT_REMOVE_COLLINEAR_AND_BYPASSES ";
                } else {
                    flags|=(FLAGS_STEPWIDTH1|FLAGS_REMOVE_COLLINEAR_AND_BYPASSES);
                    System.out.println("FLAGS_REMOVE_COLLINEAR_AND_BYPASSES");
                    frameText+="REMOVE_COLLINEAR_AND_BYPASSES ";
                }

                if ((param&2) == 0) {
                    flags|=FLAGS_IGNORE_ADDITIONAL_COSTS;
                    frameText+="IGNORE_ADDITIONAL_COSTS ";
                    System.out.println("FLAGS_IGNORE_ADDITIONAL_COSTS");
                } else {
                    flags|=FLAGS_CONSIDER_ADDITIONAL_COSTS;
                    frameText+="CONSIDER_ADDITIONAL_COSTS ";
                    System.out.println("FLAGS_CONSIDER_ADDITIONAL_COSTS");
                }

                System.out.println("");
                System.out.println("===================================================================");
                System.out.println("");

                astar=new Grid_Astar(xc, yc);
                astar.setAdditionalCostsBase(3.0d);

                gridValues=null;
                if (demo == 1) {
                    gridValues=new String[] {                                                                                                                       
                        "    #                         #         ", 
                        "    #      #############      #         ", 
                        "    #                  #      #         ", 
                        "    #          #       #      #         ", 
                        "    #          #########      #         ", 
                        "    #          #       #      #         ", 
                        "               #   #   #      #         ", 

                        "               #   #   #      #         ", 
                        "################   #          #         ", 
                        "      #            #          #         ", 
                        "      #     ###################         ", 
                        "      #                   #             ", 
                        "      #                   #             ", 
                        "      #                   #   #         ", 
                        "      #################   #   ######    ", 
                        "                          #   #     #   ", 
                        "                          #         #   ", 
                        "                          #         #   ", 
                        "    ###########################    #    ", 
                        "                            #     #     ", 
                        "                           #     #    ##", 
                        "                 #        #     #   ####", 
                        "###############  #       #     #    ####", 
                        "                 #       #    #    #####", 
                        "                 #       #    #     ####", 
                        "                 #       #    ##    ####", 
                        "                 #       #    # #     ##", 
                        "                 #       #    #  #      ", 
                        " ########      ###       #    #   #     ", 
                        "                 #       #    #    #    ", 
                        "                 #       #    #    #    ", 
                        "                 #       #         #    ", 
                        "                 #       #         #    ", 
                        "                 #       #         #    ", 
                        "                 #       #         #    ", 
                        "                         ######    #    ", 
                        "                                   #    ", 
                        "                                   #    ", 
                        "                              #    #    ", 
                        "                              #    #    ", 
                    };
                } else if (demo == 2) {
                    gridValues=new String[] {
                        "                                        ",
                        "                                        ",
                        "3333333333                              ",
                        "777777777733                            ",
                        "99999999997733                          ",
                        "##########99773                         ",
                        "############9973                        ",
                        "##############973         33333333333333",
                        "###############973    333377777777777777",
                        "###############973  33777799999999999999",
                        "##############973  3779999##############",
                        "############9973  3799####              ",
                        "##########99773  379##                  ",
                        "99999999997733  379#                    ",
                        "777777777733   379#                     ",
                        "3333333333     379#                     ",
                        "              379#                      ",
                        "              379#                      ",
                        "              379#                      ",
                        "              379#                      ",
                        "               379#                     ",
                        "                379##                   ",
                        "                 3799####               ",
                        "                  3779999###############",
                        "                   337777999999999999999",
                        "3333333333333333333333333777777777777777",
                        "7777777777777777777777777733333333333333",
                        "9999999999999999999999999977733         ",
                        "##########################999773        ",
                        "                          ###9973       ",
                        "                             ##973      ",
                        "                               #973     ",
                        "                                #9733333",
                        "                                #9737777",
                        "                               #97379999",
                        "                             ##97379####",
                        "                          ###997379#####",
                        "                     #####999773 379####",
                        "                     9999977733   379999",
                        "                     77777333      37777",
                    };
                } else if (demo == 3) {
                    double radius10=7.0d, radius11=17.0d;
                    double radius20=5.0d, radius21=15.0d;
                    double radius30=4.0d, radius31=10.0d;

                    astar.setCircularObstacle(10.0d, 24.0d, radius10, radius11, true);
                    astar.setCircularObstacle(35.0d, 19.0d, radius20, radius21, true);
                    astar.setCircularObstacle(30.0d, 3.0d, radius30, radius31, true);
                }

                if (demo == 1 || demo == 2) {
                    String s;
                    char c;
                    for (int j=0; j < yc; j++) {
                        // The first string is the top row (y = yc-1), matching the printed layout.
                        s=gridValues[yc-j-1];
                        for (int i=0; i < xc; i++) {
                            c=s.charAt(i);
                            // A digit d sets costs 10*d; any other non-blank character is an
                            // obstacle.
                            if (c >= '1' && c <= '9') {
                                astar.setAdditionalCellCosts(i, j, (byte)(10*(c-('0'))));
                            } else {
                                astar.setObstacle(i, j, (c != ' '));
                            }
                        }
                    }
                }

                // The route goes from the top-left cell (0, yc-1) to the bottom-right cell (xc-1,
                // 0), with the widest step width and no corner cutting.
                int[][] marray=astar.navigate(0, xc-1, xc-1, 0, FLAGS_DONT_CUT_CORNER|FLAGS_STEPWIDTH5|flags, 1.1d);
                astar.dumpGridAndRoute(marray);

                new debugFrame(frameText, astar, marray);

                if (marray == null) System.out.println("NO ROUTE FOUND");
            }
        }
    }

}
