package belterel.obj;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Implements a queue to retrieve the smallest N elements inserted.
 * Only right after calling {@link #getSmallestN()} the internal data structure is cleared.
 * Make sure your class implements the {@link Comparable} interface.
 * 
 * @param <T> The type of the elements you want to search for this SmallestN-ordered subset.
 */
public class SmallestN<T extends Comparable<T>> {
	private int n=-1;
	/**
	 * A TreeSet holds elements that compare equal only once, so the result can hold fewer than n
	 * items.
	 */
	private TreeSet<T> queue = null;
	
	/**
	 * Creates a SmallestN with subset size <i>n</i>.
	 * @param n The subset size (i.e. the number of elements to find).
	 */
	public SmallestN(int n) { this.n=n;queue=new TreeSet<T>(); }
	
	/**
	 * Add a comparable to the set. Only in case this is one of the smallest <i>n</i> elements inserted, it is actually added.
	 * @param element A comparable element to add.
	 */
	public void add(T element) {
		//	If not full yet; put in.
		if (queue.size()<n) { queue.add(element); return; }
		
		//	If full; see if this element is smaller.
		T tmax = queue.last();	//	the largest element kept so far
		// Ties with the current largest are dropped, so among equals the earlier inserts are kept.
		if (element.compareTo(tmax)>=0) return;	// no it is not smaller, drop it.
		queue.add(element);
		// When the new element was added the set holds n+1 items, and dropping the last brings it
		// back to n; an element equal to one kept is not added, and nothing is dropped.
		if (queue.size()>n) queue.pollLast();	// remove the now-largest element, it is too big to beat anymore
	}
	
	/**
	 * Returns the <i>n</i> smallest N elements, as an ArrayList<T>, and clears the internal datastructure.
	 * @return An ArrayList containing all elements, in ascending order (so first the smallest element, and increasingly larger elements afterwards, scanned from the first).
	 */
	public ArrayList<T> getSmallestN() {
		ArrayList<T> result = new ArrayList<T>();
		// Size is read once because pollFirst shrinks the set; the loop fills the result in
		// ascending order and empties the set.
		int N = queue.size();
		for(int i=0;i<N;i++) {
			result.add(queue.pollFirst());
		}
		return result;
	}
	
}
