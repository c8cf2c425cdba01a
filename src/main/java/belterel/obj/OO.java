package belterel.obj;

/**
 * This class contains just two objects on which any operation can be performed.
 * @param <T1> The type of the first object.
 * @param <T2> The type of the second object.
 */
public class OO<T1,T2> {
	/** the first object */
	public T1 obj1 = null;
	/** the second object */
	public T2 obj2 = null;
	
	/** empty constructor of a {@link OO} */
	public OO() {}
	/**
	 * The constructor for an object-object pair
	 * @param obj1  The first object.
	 * @param obj2  The second object.
	 */
	public OO(T1 obj1,T2 obj2) {this.obj1=obj1;this.obj2=obj2;}

}
