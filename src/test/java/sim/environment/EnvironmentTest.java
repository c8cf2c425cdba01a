package sim.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The bundled world: a room around the start, its wall ahead at y = 200, a slick beside the start.
 */
public class EnvironmentTest {

    @Test
    public void reportsWallsAndSlicks() {
        assertEquals(200, Environment.getUSDistance(0, 0, 0, 1), 1e-9);
        assertEquals(150 * Math.sqrt(2), Environment.getUSDistance(50, 50, Math.sqrt(0.5), Math.sqrt(0.5)), 1e-9);

        assertFalse(Environment.hasTaktileCollision(-15, 195, 15, 195));
        assertTrue(Environment.hasTaktileCollision(-15, 199.8, 15, 199.8));
        assertTrue(Environment.hasTaktileCollision(0, 190, 10, 210));

        assertEquals(1.5, Environment.slickFor(50, 0).slickLeft, 1e-9);
        assertNull(Environment.slickFor(0, 0));
    }
}
