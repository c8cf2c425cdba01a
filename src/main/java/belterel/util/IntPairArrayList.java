/*
 * Stores int pairs flat in one int array, pair i at elements[2i] and elements[2i+1], growing by
 * half when full.
 */
package belterel.util;

/**
 * The int twin of {@link DoublePairArrayList}: a list of int pairs without wrapper objects.
 */
public class IntPairArrayList {
	private static final int MIN_CAPACITY = 10;

	protected int[] elements;
	/**
	 * size counts ints, not pairs: pair i occupies elements[2i] and elements[2i+1].
	 */
	protected int size = 0;

	public IntPairArrayList() {
		elements = new int[MIN_CAPACITY];
	}
	public int size() { return size>>1; }
	public int[] get(int index) { return new int[]{elements[index<<1],elements[(index<<1)+1]}; }
	public int get0(int index) { return elements[index<<1]; }
	public int get1(int index) { return elements[(index<<1)+1]; }
	public void add(int o0,int o1) {
		// Grows when fewer than two ints are free; from the initial 10, adding the sixth pair
		// (size 10) grows to 15 and the eighth (size 14) to 21.
		if (size+1 >= elements.length){
			grow();
		}
		elements[size++] = o0;
		elements[size++] = o1;
	}

	public void add(int index, int o0,int o1) {
		if (size+1 >= elements.length) {
			grow();
		}
		// Shifts every int from pair index on up by two slots, starting at the top so nothing is
		// overwritten before it is moved.
		for (int i = size + 1; i > (index<<1)+1; i--) {
			elements[i] = elements[i - 2];
		}
		elements[index<<1] = o0;
		elements[(index<<1)+1] = o1;
		size+=2;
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

	public void remove(int index) {
		for (int i = index<<1; i < size - 2; i++) {
			elements[i] = elements[i + 2];
		}
		size-=2;
	}

	public int[][] toArray() {
		int[][] array = new int[size>>1][];
		for (int i=0;i<array.length;i++) {
			array[i]=new int[]{elements[i<<1],elements[(i<<1)+1]};
		}
		return array;
	}
}
