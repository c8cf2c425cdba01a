package belterel.obj;

/**
 * This class is used to wrap objects for use in {@link LRUCache}. It can wrap any object,
 * and is comparable; use for example in a {@link java.util.TreeSet}.
 * @param <T> The object type you want to wrap.
 */
public class IO<T> implements Comparable<IO<T>>{
	/**
	 * The number <b>attached</b> to the object.
	 */
	public int i = 0;
	/**
	 * The <b>object</b> which is being attached to i.
	 */
	public T obj = null;
	
	/** Empty constructor. */
	public IO() {}
	/**
	 * The constructor of this class
	 * @param i  The number that is attached.
	 * @param obj  The object.
	 */
	public IO(int i,T obj) {this.i=i;this.obj=obj;}

	/**
	 * Orders by i alone, so a TreeSet treats two wrappers with equal i as one element and keeps
	 * only the first.
	 */
	@Override
	public int compareTo(IO<T> o) {
		return Integer.compare(this.i, o.i);
	}

}
