package meltavan.nav.debug;

import belterel.util.DebugPainterFrame;
import belterel.util.DoublePairArrayList;

import meltavan.nav.Grid_Astar;
import meltavan.traj.ArcTrajectory;
import meltavan.traj.LinearTrajectory;
import meltavan.traj.Trajectory;
import meltavan.traj.TrajectorySequence;

/**
 * A window showing a Grid_Astar grid in grid units (y growing upward): free cells white, obstacle
 * cells black, cells with additional costs in grey shades; optionally with a route or a
 * trajectory sequence on top.
 */
public class debugFrame extends DebugPainterFrame {

    public debugFrame(String title, Grid_Astar grid) {
        super(title);
        paintGrid(grid);
        paint();
    }

    /** Shows the grid and a route of cells (a null route draws the grid only). */
    public debugFrame(String title, Grid_Astar grid, int[][] route) {
        super(title);
        paintGrid(grid);
        for (int i = 0; route != null && i < route.length - 1; i++) {
            drawLine(route[i][0], route[i][1], route[i + 1][0], route[i + 1][1], 255, 0, 0, 255);
        }
        paint();
    }

    /** Shows the grid and a route of positions in grid units. */
    public debugFrame(String title, Grid_Astar grid, double[][] route) {
        super(title);
        paintGrid(grid);
        for (int i = 0; i < route.length - 1; i++) {
            drawLine(route[i][0], route[i][1], route[i + 1][0], route[i + 1][1], 255, 0, 0, 255);
        }
        paint();
    }

    /** Shows the grid and trajectories in grid units; a turn in place is a dot. */
    public debugFrame(String title, Grid_Astar grid, TrajectorySequence trajectories) {
        super(title);
        paintGrid(grid);
        for (int i = 0; i < trajectories.size(); i++) {
            Trajectory t = trajectories.get(i);
            if (t instanceof LinearTrajectory) {
                drawLine(t.fromX, t.fromY, t.toX, t.toY, 0, 0, 255, 255);
            } else if (t instanceof ArcTrajectory) {
                ArcTrajectory a = (ArcTrajectory) t;
                DoublePairArrayList p = grid.getArcTrajectoryDoublePositions(a.fromX, a.fromY, a.toX, a.toY, a.curveRadius, a.rightCurve, a.moreThan180Degrees);
                for (int k = 0; k < p.size() - 1; k++) {
                    drawLine(p.get0(k), p.get1(k), p.get0(k + 1), p.get1(k + 1), 0, 0, 255, 255);
                }
            } else {
                fillCircle(t.fromX, t.fromY, 0.5, 0, 0, 255, 255);
            }
        }
        paint();
    }

    private void paintGrid(Grid_Astar grid) {
        int[] cnt = grid.getGridCnt();
        // white corner cells fit the view to the whole grid
        fillSquare(0, 0, 1, 255, 255, 255, 255);
        fillSquare(cnt[0] - 1, cnt[1] - 1, 1, 255, 255, 255, 255);
        for (int x = 0; x < cnt[0]; x++) {
            for (int y = 0; y < cnt[1]; y++) {
                int costs = grid.getAdditionalCellCosts(x, y);
                if (costs < 0) {
                    fillSquare(x, y, 1, 0, 0, 0, 255);
                } else if (costs > 0) {
                    int grey = 230 - 18 * costs / 10;
                    fillSquare(x, y, 1, grey, grey, grey, 255);
                }
            }
        }
    }
}
