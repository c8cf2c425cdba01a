package belterel.obj;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * LRU Cache of specified maximum size. This is a cache implementation that fills up to a certain amount, and when the
 * space is depleted, the first elements to be removed are the Least Recently Used (LRU) ones. It can then be refilled
 * with new entries until reaching the maximum size again. To use this cache, call {@link #get} to attempt retrieval from the saved
 * cache, and when this retrieval fails, generate the item yourself and add with {@link #put}.
 * <br>Use {@link #hitRatio()} to check how often you were served with the item from the cache, compared to generation of the element.
 *
 * @param <T_KEY>  The key to search for in the cache. Can be any object that is hash-codable.
 * @param <T_VALUE>  The value for the key. Can be any object.
 */
public class LRUCache<T_KEY, T_VALUE> {
	private Hashtable<T_KEY, IO<T_VALUE>> cache = new Hashtable<T_KEY,IO<T_VALUE>> ();
	private int maxSize=-1;
	private int smallestSize = -1;
	/**
	 * Logical clock: each put and each successful get stamps its entry with the next value, so
	 * smaller stamps mean less recently used.
	 */
	private int logicalWatch = 0;

	private boolean hit = false;
	/**
	 * Before any get, hitRatio divides 0 by 0 and returns NaN.
	 */
	private long cntGet=0, cntHit=0;

	/**
	 * Create a LRU cache with the specified size.
	 * @param maxSize The maximum capacity of this LRU cache.
	 */
	public LRUCache(int maxSize) {
		this.maxSize = maxSize;
		// Number of entries evicted each time the cache is full; for maxSize 100 this is 11.
		smallestSize = (this.maxSize/10)+1;	// 10% of max size
	}
	
	/**
	 * Add a new element to the cache. If the maximum capacity has been reached,
	 * approximately 10% of the cache is first emptied.
	 * @param key  The key (which lies at the basis of this LRU cache).
	 * @param value  The value that is connected to this key.
	 */
	public synchronized void put(T_KEY key,T_VALUE value) {
		// Eviction happens before the new entry is stored, dropping the smallestSize entries with
		// the oldest stamps.
		if (cache.size()>=maxSize) synchronized(this) {
			SmallestN<IO<T_KEY>> smallestN = new SmallestN<IO<T_KEY>>(smallestSize);
			Enumeration<T_KEY> eKeys = cache.keys();
			while(eKeys.hasMoreElements()) {
				T_KEY cur = eKeys.nextElement();
				IO<T_VALUE> ioCur = cache.get(cur);
				// Each key is wrapped with its stamp so SmallestN orders keys by last use; every
				// put and get takes a fresh stamp.
				IO<T_KEY> curIO = new IO<T_KEY>(ioCur.i,cur);
				smallestN.add(curIO);
			}
			ArrayList<IO<T_KEY>> aSmall = smallestN.getSmallestN();
			for (IO<T_KEY> cur : aSmall) {
				cache.remove(cur.obj);
			}
		}
		cache.put(key, new IO<T_VALUE>(logicalWatch++,value));
	}
	
	/**
	 * Retrieve an element from the cache. Returns null in case the element can not be found.
	 * @param key  The key for which to look in the cache.
	 * @return The value at the given key, or null in case it does not exist in the cache.
	 */
	public synchronized T_VALUE get(T_KEY key) {
		cntGet++;
		IO<T_VALUE> io = cache.get(key);
		// A miss still counts toward cntGet, which lowers hitRatio.
		if (io==null) { hit=false; return null; }
		// Refreshing the stamp on a read keeps the entry out of the next eviction.
		io.i = logicalWatch++;
		hit=true;
		cntHit++;
		return io.obj;
	}
	
	/**
	 * Get an enumeration of all cached keys.
	 * @return An enumeration of the keys that are stored in this cache.
	 */
	protected Enumeration<T_KEY> cachedKeys() { return cache.keys(); }
	
	/**
	 * Check whether the latest call to {@link #get(Object)} was successfull.
	 * @return <code>true</code> in case the latest call to {@link #get(Object)} was successfull, and false in case not.
	 */
	public boolean wasHit() { return hit; }
	
	/**
	 * Check the percentage of calls to {@link #get(Object)} which were successful.
	 * @return The ratio of calls to get which were a hit.
	 */
	public float hitRatio() { return 1f * cntHit / cntGet; }
}
