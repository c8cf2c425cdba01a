/*
 * Keeps a growable list of primitive doubles in one array, where size counts the slots in use and
 * the slots past it are spare capacity. Adding grows the array by about half when it is full,
 * removing shifts later elements left, and min, max, sum, sort, equality, hashing and text read
 * only the first size slots.
 */
package belterel.util;

import java.util.Arrays;

/**
 * The ArrayList can only contain objects, and not doubles, for which a wrapper
 * class Double is used. In order to avoid all that wrapping and unwrapping, and all
 * less efficient wrapper class, this custom implementation was made for <code>double</code>s
 * (thus without the wrapper class <code>Double</code>).
 */
public class DoubleArrayList {
	private static final int MIN_CAPACITY = 10;
	
	/**
	 * Note: This is protected so you can quickly pick elements out of the array
	 * directly.
	 */
	protected double[] elements;
	/**
	 * get and set index the array directly, so they are bounded by its length, not by this count.
	 */
	protected int size = 0;

	public DoubleArrayList() {
		elements = new double[MIN_CAPACITY];
	}
	public DoubleArrayList(int initialCapacity) {
		elements = new double[initialCapacity];
	}
	/**
	 * Copies data into a new array with ten spare slots, so later changes to data do not reach the
	 * list and the next ten adds need no growing.
	 */
	public DoubleArrayList(double[] data) {
		size = data.length;
		elements = new double[size + MIN_CAPACITY];
		System.arraycopy(data, 0, elements, 0, size);
	}
	public int size() { return size; }
	public boolean isEmpty() { return size == 0; }
	public double get(int index) { return elements[index]; }
	public void set(int index, double element) { elements[index] = element; }
	public void clear() {
		size = 0;
	}
	public void add(double o) {
		if (size == elements.length){
			grow();
		}
		elements[size] = o;
		size++;
	}
	
	/**
	 * Shifts each element from index to size-1 one slot right, last first, so none is overwritten
	 * before it moves; inserting 9 at 1 into [4,5,6] gives [4,9,5,6].
	 */
	public void add(int index, double o) {
		if (size == elements.length) {
			grow();
		}
		for (int i = size; i > index; i--) {
			elements[i] = elements[i - 1];
		}
		elements[index] = o;
		size++;
	}
	
	public void addAll(DoubleArrayList al) {
		int alSize = al.size();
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

	/**
	 * Called only when the array is full; grows to 1.5 times size, at least 10, so 10 slots become
	 * 15 and a zero-capacity array becomes 10.
	 */
	private void grow() {
		int newCapacity = size + (size >> 1);
		if (newCapacity < MIN_CAPACITY) {
			newCapacity = MIN_CAPACITY;
		}
		double[] newArray = new double[newCapacity];
		System.arraycopy(elements, 0, newArray, 0, size);
		elements = newArray;
	}

	public void remove(int index) {
		for (int i = index; i < size - 1; i++) {
			elements[i] = elements[i + 1];
		}
		size--;
	}
	public double pollFirst() {
		double ret = elements[0];
		remove(0);
		return ret;
	}
	/**
	 * Shrinks size first, then returns the value at the new size, which is still in the array.
	 */
	public double pollLast() {
		size--;
		return elements[size];
	}
	public double first() {
		return elements[0];
	}
	public double last() {
		return elements[size - 1];
	}
	
	public double[] toArray() {
		double[] array = new double[size];
		System.arraycopy(elements, 0, array, 0, size);
		return array;
	}
	public void trimToSize() {
		elements = this.toArray();
	}
	
	/**
	 * On an empty list this returns Double.MAX_VALUE, and max returns -Double.MAX_VALUE.
	 */
	public double min() {
		double min = Double.MAX_VALUE;
		for (int i=0;i<size;i++) {
			if (elements[i]<min) min=elements[i];
		}
		return min;
	}
	public double max() {
		double max = -Double.MAX_VALUE;
		for (int i=0;i<size;i++) {
			if (elements[i]>max) max=elements[i];
		}
		return max;		
	}
	public double sum() {
		double sum = 0;
		for (int i=0;i<size;i++) {
			sum += elements[i];
		}
		return sum;		
	}
	public void sort() {
		Arrays.sort(elements,0,size);		
	}
	
	public boolean identical(DoubleArrayList other) {
		if (size!=other.size) return false;
		for (int i=0;i<size;i++) if (elements[i] != other.elements[i]) return false;
		return true;
	}
	public boolean equals(Object o) {
		if (!(o instanceof DoubleArrayList)) return false;
		return this.identical((DoubleArrayList)o);
	}
	public int hashCode() {
		int hashCode = 0;
		for (int i=0;i<size;i++) {
			hashCode=31*hashCode + Double.hashCode(elements[i]);
		}
		return hashCode;
	}
	public String toString() {
		return this.toString(10);
	}
	/**
	 * Lists at most num values, then "..." and the full count; 12 elements with the default of 10
	 * show ten values, "..." and " (12 elements)".
	 */
	public String toString(int num) {
		if (size == 0) return "empty list";
		StringBuffer s = new StringBuffer();
		int loopEnd = Math.min(size, num);
		for (int i = 0; i < loopEnd; i++) {
			if (i > 0) {
				s.append(", ");
			}
			s.append("" + elements[i]);
		}
		if (loopEnd < size) {
			s.append("...");
		}
		s.append(" (" + size + " elements)");
		return s.toString();
	}

}
