/*
 * Checks LRUCache eviction and hit counting, and checks that SmallestN keeps only the least values
 * it has seen.
 */
package belterel.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LRUCacheTest {

	@Test
	public void evictsTheLeastRecentlyUsed() {
		LRUCache<String, Integer> cache = new LRUCache<String, Integer>(10);
		for (int i = 0; i < 10; i++)
			cache.put("k" + i, i);
		assertEquals(Integer.valueOf(0), cache.get("k0"));
		// full: the two oldest stamps go, k0 was just used
		cache.put("k10", 10);
		// k0 survives because its get refreshed its stamp; k1 and k2 were the oldest and are gone.
		assertNotNull(cache.get("k0"));
		assertNull(cache.get("k1"));
		assertTrue(!cache.wasHit());
		assertNull(cache.get("k2"));
		assertNotNull(cache.get("k3"));
		assertNotNull(cache.get("k10"));
		// Six gets with 4 hits: k0 twice, k3 and k10 hit, while k1 and k2 miss, giving 4/6.
		assertEquals(4f / 6f, cache.hitRatio(), 1e-6);
	}

	@Test
	public void keepsTheSmallestN() {
		SmallestN<Integer> smallest = new SmallestN<Integer>(3);
		// the second 2 equals one kept and changes nothing
		for (int i : new int[] {5, 1, 4, 2, 3, 2})
			smallest.add(i);
		assertEquals(Arrays.asList(1, 2, 3), smallest.getSmallestN());
		// A second call returns an empty list: the first call emptied the kept values.
		assertTrue(smallest.getSmallestN().isEmpty());
	}
}
