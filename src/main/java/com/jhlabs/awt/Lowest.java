/*
 * A node in an ascending list of pending event rows.
 */
package com.jhlabs.awt;

class Lowest {

	Lowest higher;
	int	e;
}
