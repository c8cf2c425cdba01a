package belterel.util;

/**
 * The ArrayList can only contain objects, and not doubles, for which a wrapper
 * class Double is used. In order to avoid all that wrapping and unwrapping, and all
 * less efficient wrapper class, this custom implementation was made for a special case
 * of <code>double</code>s, the <i>doublets</i> (thus without the wrapper class <code>Double</code>).<br>
 * The fact that this ArrayList only contains doublets allows for some mechanisms and functionality which 
 * are not available in {@link DoubleArrayList} or an ordinary {@link java.util.ArrayList}.
 */
public class DoublePairArrayList {
	private static final int MIN_CAPACITY = 10;
	
	/**
	 * Note: This is protected so you can quickly pick elements out of the array
	 * directly.
	 */
	protected double[] elements;
	/**
	 * size counts doubles, not pairs: pair i occupies elements[2i] and elements[2i+1], so size()
	 * returns size/2.
	 */
	protected int size = 0;

	public DoublePairArrayList() {
		elements = new double[MIN_CAPACITY];
	}
	public DoublePairArrayList(int initialCapacity) {
		elements = new double[initialCapacity];
	}
	public int size() { return size>>1; }
	public boolean isEmpty() { return size == 0; }
	public double[] get(int index) { return new double[]{elements[index<<1],elements[(index<<1)+1]}; }
	public double get0(int index) { return elements[index<<1]; }
	public double get1(int index) { return elements[(index<<1)+1]; }
	public void set(int index, double element0, double element1) { elements[index<<1] = element0; elements[(index<<1)+1] = element1; }
	public void clear() {
		size = 0;
	}
	public void add(double o0,double o1) {
		// A pair needs two free slots, and size+1 >= length means fewer than two remain.
		if (size+1 >= elements.length){
			grow();
		}
		elements[size++] = o0;
		elements[size++] = o1;
	}
	
	public void add(int index, double o0,double o1) {
		if (size+1 >= elements.length) {
			grow();
		}
		// Moves each double two slots right, starting from the tail, to open the pair slot at
		// index.
		for (int i = size + 1; i > (index<<1)+1; i--) {
			elements[i] = elements[i - 2];
		}
		elements[index<<1] = o0;
		elements[(index<<1)+1] = o1;
		size+=2;
	}
	
	
	public void addAll(DoublePairArrayList al) {
		// Reads the raw field, which counts doubles, so both arraycopy lengths are in doubles
		// rather than pairs.
		int alSize = al.size;
		int newCapacity = size + alSize + MIN_CAPACITY;
		if (newCapacity < MIN_CAPACITY) {
			newCapacity = MIN_CAPACITY;
		}
		double[] newArray = new double[newCapacity];
		System.arraycopy(elements, 0, newArray, 0, size);
		System.arraycopy(al.elements, 0, newArray, size, alSize);
		elements = newArray;
		size += alSize;
	}

	private void grow() {
		// Grows to half again the current count of doubles, at least 10; for example, 10 doubles
		// give 15 slots.
		int newCapacity = size + (size >> 1);
		if (newCapacity < MIN_CAPACITY) {
			newCapacity = MIN_CAPACITY;
		}
		double[] newArray = new double[newCapacity];
		System.arraycopy(elements, 0, newArray, 0, size);
		elements = newArray;
	}

	public void remove(int index) {
		// Pulls every later double two slots left, over the removed pair.
		for (int i = index<<1; i < size - 2; i++) {
			elements[i] = elements[i + 2];
		}
		size-=2;
	}
	
	public double[][] toArray() {
		double[][] array = new double[size>>1][];
		for (int i=0;i<array.length;i++) {
			array[i]=new double[]{elements[i<<1],elements[(i<<1)+1]};
		}
		return array;
	}
	public void trimToSize() {
		// Keeps exactly size doubles, so the next add has to grow.
		double[] array = new double[size];
		System.arraycopy(elements,0,array,0,size);
		elements=array;
	}
	

}
