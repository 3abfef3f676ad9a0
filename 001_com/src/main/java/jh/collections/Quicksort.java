package jh.collections;

/**
 * Sorts the first n elements of an array into ascending order of a Comparer.
 */
public class Quicksort {
	public static void sort(Object[] a, int n, Comparer c) {
		sort(a, 0, n - 1, c);
	}

	private static void sort(Object[] a, int lo, int hi, Comparer c) {
		while (lo < hi) {
			Object pivot = a[(lo + hi) >>> 1];
			int i = lo, j = hi;
			while (i <= j) {
				while (c.compare(a[i], pivot) < 0)
					i++;
				while (c.compare(a[j], pivot) > 0)
					j--;
				if (i <= j) {
					Object t = a[i];
					a[i++] = a[j];
					a[j--] = t;
				}
			}
			// Recurse into the smaller half, loop on the larger.
			if (j - lo < hi - i) {
				sort(a, lo, j, c);
				lo = i;
			} else {
				sort(a, i, hi, c);
				hi = j;
			}
		}
	}
}
