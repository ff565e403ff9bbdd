/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.tools;

/**
 * Static helpers on arrays of doubles.
 */
public final class ArraysToolbox {

	private ArraysToolbox() {
	}

	/**
	 * @return true if at least one value of the array is NaN
	 */
	public static boolean containsNaN(double[] values) {
		for (double v : values) {
			if (Double.isNaN(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the values are in ascending order (equal neighbours allowed)
	 */
	public static boolean isSorted(double[] values) {
		for (int i = 1; i < values.length; i++) {
			if (values[i - 1] > values[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return a new array holding the values in reverse order
	 */
	public static double[] reverseArray(double[] values) {
		final int n = values.length;
		final double[] result = new double[n];
		for (int i = 0; i < n; i++) {
			result[i] = values[n - 1 - i];
		}
		return result;
	}

	/**
	 * Reverses the order of the values of the given array.
	 */
	public static void reverseArrayInPlace(double[] values) {
		for (int i = 0, j = values.length - 1; i < j; i++, j--) {
			final double tmp = values[i];
			values[i] = values[j];
			values[j] = tmp;
		}
	}

	/**
	 * Merges two arrays sorted in ascending order.
	 * <p>
	 * The result {@link MergeResultDouble#getR()} is the sorted union of both arrays, each value
	 * once. The inputs are the X of step curves in ascending order, where item j carries the value
	 * of the step between x[j-1] and x[j] (item 0 repeats the value of item 1). For each merged
	 * value r[m], {@link MergeResultDouble#getIt1()} and {@link MergeResultDouble#getIt2()} give
	 * the item of each input that holds the step value between r[m-1] and r[m]: the first item
	 * whose X is greater than or equal to r[m]; above the last X of an input, its last item.
	 * Combining items it1[m] and it2[m] for every m therefore gives a step curve of the same kind
	 * on the merged axis.
	 *
	 * @param a first array, ascending
	 * @param b second array, ascending
	 * @return the merged axis and the item indices of each input
	 */
	public static MergeResultDouble mergeSortedArraysIndices(double[] a, double[] b) {
		final double[] r = new double[a.length + b.length];
		int n = 0;
		int ia = 0;
		int ib = 0;
		while (ia < a.length || ib < b.length) {
			final double v;
			if (ib >= b.length || (ia < a.length && a[ia] < b[ib])) {
				v = a[ia++];
			} else if (ia >= a.length || b[ib] < a[ia]) {
				v = b[ib++];
			} else {
				// same value in both arrays
				v = a[ia++];
				ib++;
			}
			if (n == 0 || r[n - 1] != v) {
				r[n++] = v;
			}
		}

		final double[] merged = new double[n];
		System.arraycopy(r, 0, merged, 0, n);
		final int[] it1 = new int[n];
		final int[] it2 = new int[n];
		int j1 = 0;
		int j2 = 0;
		for (int m = 0; m < n; m++) {
			final double v = merged[m];
			while (j1 < a.length - 1 && a[j1] < v) {
				j1++;
			}
			while (j2 < b.length - 1 && b[j2] < v) {
				j2++;
			}
			it1[m] = j1;
			it2[m] = j2;
		}
		return new MergeResultDouble(merged, it1, it2);
	}

	/**
	 * Result of {@link ArraysToolbox#mergeSortedArraysIndices(double[], double[])}.
	 */
	public static final class MergeResultDouble {
		private final double[] r;
		private final int[] it1;
		private final int[] it2;

		private MergeResultDouble(double[] r, int[] it1, int[] it2) {
			this.r = r;
			this.it1 = it1;
			this.it2 = it2;
		}

		/**
		 * @return the merged values, ascending, without duplicates
		 */
		public double[] getR() {
			return r;
		}

		/**
		 * @return for each merged value, the item of the first array holding its step value
		 */
		public int[] getIt1() {
			return it1;
		}

		/**
		 * @return for each merged value, the item of the second array holding its step value
		 */
		public int[] getIt2() {
			return it2;
		}
	}
}
