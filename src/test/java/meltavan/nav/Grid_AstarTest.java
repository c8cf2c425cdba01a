package meltavan.nav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Grid_AstarTest {

    // a 10 x 10 grid with a wall at x = 5 from y = 0 up to y = 7
    private static Grid_Astar gridWithWall() {
        Grid_Astar astar = new Grid_Astar(10, 10);
        for (int y = 0; y < 8; y++) {
            astar.setObstacle(5, y, true);
        }
        return astar;
    }

    @Test
    public void findsARouteAroundAWall() {
        Grid_Astar astar = gridWithWall();
        int[][] route = astar.navigate(0, 0, 9, 0, Grid_Astar.FLAGS_STEPWIDTH1 | Grid_Astar.FLAGS_DONT_CUT_CORNER, 1.0);
        assertArrayEquals(new int[] {0, 0}, route[0]);
        assertArrayEquals(new int[] {9, 0}, route[route.length - 1]);
        boolean aboveWall = false;
        for (int i = 1; i < route.length; i++) {
            assertTrue(Math.abs(route[i][0] - route[i - 1][0]) <= 1 && Math.abs(route[i][1] - route[i - 1][1]) <= 1);
            assertFalse(astar.isObstacle(route[i][0], route[i][1]));
            aboveWall |= route[i][1] >= 8;
        }
        assertTrue(aboveWall);

        // without collinear points and bypasses the legs are longer, still free of the wall
        int[][] shortRoute = astar.navigate(0, 0, 9, 0, Grid_Astar.FLAGS_STEPWIDTH1 | Grid_Astar.FLAGS_DONT_CUT_CORNER
                | Grid_Astar.FLAGS_REMOVE_COLLINEAR_AND_BYPASSES, 1.0);
        assertTrue(shortRoute.length < route.length);
        for (int i = 1; i < shortRoute.length; i++) {
            assertNull(astar.freeLinearTrajectory(shortRoute[i - 1][0], shortRoute[i - 1][1], shortRoute[i][0], shortRoute[i][1], true));
        }

        // a wall across the whole grid leaves no route
        astar.setObstacle(5, 8, true);
        astar.setObstacle(5, 9, true);
        assertNull(astar.navigate(0, 0, 9, 0, Grid_Astar.FLAGS_STEPWIDTH1, 1.0));
    }

    @Test
    public void weighsABypassAgainstTheSectionItReplaces() {
        // a long way down beside a wall at x = 1, then east past a costly patch at x = 10..13
        Grid_Astar astar = new Grid_Astar(20, 60);
        astar.setAdditionalCostsBase(3.0);
        for (int y = 1; y < 60; y++) {
            astar.setObstacle(1, y, true);
        }
        for (int x = 10; x < 14; x++) {
            for (int y = 0; y < 3; y++) {
                astar.setAdditionalCellCosts(x, y, (byte) 100);
            }
        }
        int[][] route = astar.navigate(0, 59, 19, 0, Grid_Astar.FLAGS_STEPWIDTH1 | Grid_Astar.FLAGS_REMOVE_COLLINEAR_AND_BYPASSES
                | Grid_Astar.FLAGS_CONSIDER_ADDITIONAL_COSTS, 1.1);
        // the way round the patch stays, as the straight line costs far more than 1.1 times it
        boolean roundThePatch = false;
        for (int[] p : route) {
            roundThePatch |= p[0] > 1 && p[1] >= 3;
        }
        assertTrue(roundThePatch);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesBypassesWithoutCollinear() {
        gridWithWall().navigate(0, 0, 9, 0, Grid_Astar.FLAGS_REMOVE_BYPASSES, 1.0);
    }
}
