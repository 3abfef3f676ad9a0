package com.jhlabs.map.io;

import com.jhlabs.map.PathFeature;

/**
 * Singly linked list node that pairs a path feature with the next node.
 */
class Link {
	public Link next;
	public PathFeature feature;
}
