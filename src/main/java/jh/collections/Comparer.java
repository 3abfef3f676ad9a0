package jh.collections;

/**
 * Pluggable ordering for Objects; only the sign of compare's result matters.
 */
public interface Comparer {
	// Returns 0 means equals
	// Returns positive if a>b, negative if a<b
	int compare(Object a, Object b);
}
