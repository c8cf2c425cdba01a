/*
 * Keeps a growable list of primitive ints in one array whose first size slots are in use and the
 * rest spare. Adds grow the array by half when full, removals shift later values left, and the
 * aggregate, comparison and text methods look only at the used slots.
 */
package belterel.util;

import java.util.Arrays;

/**
 * The ArrayList can only contain objects, and not ints, for which a wrapper
 * class Integer is used. In order to avoid all that wrapping and unwrapping, and all
 * less efficient wrapper class, this custom implementation was made for <code>int</code>s
 * (thus without the wrapper class <code>Integer</code>).
 */
public class IntArrayList {
	private static final int MIN_CAPACITY = 10;
	
	/**
	 * Note: This is protected so you can quickly pick elements out of the array
	 * directly.
	 */
	protected int[] elements;
	protected int size = 0;

	public IntArrayList() {
		elements = new int[MIN_CAPACITY];
	}
	public IntArrayList(int initialCapacity) {
		elements = new int[initialCapacity];
	}
	public IntArrayList(int[] data) {
		size = data.length;
		elements = new int[size + MIN_CAPACITY];
		System.arraycopy(data, 0, elements, 0, size);
	}
	public int size() { return size; }
	public boolean isEmpty() { return size == 0; }
	public int get(int index) { return elements[index]; }
	public void set(int index, int element) { elements[index] = element; }
	/**
	 * Only resets the count; the array and its capacity stay, and old values are overwritten by
	 * later adds.
	 */
	public void clear() {
		size = 0;
	}
	public void add(int o) {
		if (size == elements.length){
			grow();
		}
		elements[size] = o;
		size++;
	}
	
	public void add(int index, int o) {
		if (size == elements.length) {
			grow();
		}
		for (int i = size; i > index; i--) {
			elements[i] = elements[i - 1];
		}
		elements[index] = o;
		size++;
	}
	
	/**
	 * Always allocates a new array of size + al.size() + 10 and copies both lists into it, even
	 * when the current array had room.
	 */
	public void addAll(IntArrayList al) {
		int alSize = al.size();
		int newCapacity = size + alSize + MIN_CAPACITY;
		if (newCapacity < MIN_CAPACITY) {
			newCapacity = MIN_CAPACITY;
		}
		int[] newArray = new int[newCapacity];
		System.arraycopy(elements, 0, newArray, 0, size);
		System.arraycopy(al.elements, 0, newArray, size, alSize);
		elements = newArray;
		size += alSize;
	}

	private void grow() {
		int newCapacity = size + (size >> 1);
		if (newCapacity < MIN_CAPACITY) {
			newCapacity = MIN_CAPACITY;
		}
		int[] newArray = new int[newCapacity];
		System.arraycopy(elements, 0, newArray, 0, size);
		elements = newArray;
	}

	/**
	 * Moves every later element one slot left over index; the old last value stays past the new
	 * size.
	 */
	public void remove(int index) {
		for (int i = index; i < size - 1; i++) {
			elements[i] = elements[i + 1];
		}
		size--;
	}
	/**
	 * Shifts the whole list left through remove, so the cost grows with size.
	 */
	public int pollFirst() {
		int ret = elements[0];
		remove(0);
		return ret;
	}
	public int pollLast() {
		size--;
		return elements[size];
	}
	public int first() {
		return elements[0];
	}
	public int last() {
		return elements[size - 1];
	}
	
	public int[] toArray() {
		int[] array = new int[size];
		System.arraycopy(elements, 0, array, 0, size);
		return array;
	}
	/**
	 * Replaces the array with an exact-size copy, so the next add has to grow it.
	 */
	public void trimToSize() {
		elements = this.toArray();
	}
	
	public int min() {
		int min = Integer.MAX_VALUE;
		for (int i=0;i<size;i++) {
			if (elements[i]<min) min=elements[i];
		}
		return min;
	}
	public int max() {
		int max = Integer.MIN_VALUE;
		for (int i=0;i<size;i++) {
			if (elements[i]>max) max=elements[i];
		}
		return max;		
	}
	/**
	 * Uses int addition, so a total beyond Integer.MAX_VALUE wraps around.
	 */
	public int sum() {
		int sum = 0;
		for (int i=0;i<size;i++) {
			sum += elements[i];
		}
		return sum;		
	}
	public void sort() {
		Arrays.sort(elements,0,size);		
	}
	
	/**
	 * Compares only up to size, so lists of different capacity can still be identical.
	 */
	public boolean identical(IntArrayList other) {
		if (size!=other.size) return false;
		for (int i=0;i<size;i++) if (elements[i] != other.elements[i]) return false;
		return true;
	}
	public boolean equals(Object o) {
		if (!(o instanceof IntArrayList)) return false;
		return this.identical((IntArrayList)o);
	}
	/**
	 * Folds values as hash = 31*hash + value, starting from 0; [1,2] gives 31*1+2 = 33, and [2,1]
	 * gives 63.
	 */
	public int hashCode() {
		int hashCode = 0;
		for (int i=0;i<size;i++) {
			hashCode=31*hashCode + Integer.hashCode(elements[i]);
		}
		return hashCode;
	}
	public String toString() {
		return this.toString(10);
	}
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
