/*
 * Wraps a remote pointer string of exactly 32 characters. The constructor stores the NULL_POINTER
 * constant as null, so ordering, equality and hashing treat it like a missing pointer.
 */
package de.zaldevex.pen.base.jbob.net;

import de.zaldevex.pen.base.jbob.JBOBCoreException;

public class RBOBRemotePointer implements Comparable<RBOBRemotePointer> {
	private String pointer;

	private final static String NULL_POINTER = "00000000000000000000000000000000";

	public RBOBRemotePointer(String pointer) throws JBOBCoreException {
		// Any non-null string that is not exactly 32 characters long is rejected. Null passes this
		// check and is stored as null.
		if (pointer != null && pointer.length() != 32) {
			throw new JBOBCoreException("Invalid remote pointer: " + pointer);
		}
		this.pointer = (pointer == null || !pointer.equals(NULL_POINTER)) ? pointer : null;
	}

	public final String getPointer() {
		return pointer;
	}
	
	@Override
	public final int compareTo(RBOBRemotePointer other) {
		// Null pointers sort before non-null ones. A null argument counts as a null pointer, so a
		// non-null pointer compared with null gives 1.
		if (null == other || other.pointer == null) return (pointer == null) ? 0 : 1;
		if (pointer == null) return -1;
		return pointer.compareTo(other.pointer);
	}
	
	@Override
	public final boolean equals(Object otherobject) {
		if (!(otherobject instanceof RBOBRemotePointer)) return false;
		RBOBRemotePointer otherremotepointer = (RBOBRemotePointer) otherobject;
		return (pointer != null) ? pointer.equals(otherremotepointer.pointer) : 
			otherremotepointer.pointer == null;
			
	}
	@Override
	public final int hashCode() {
		// A null pointer hashes to 0, which fits equals treating any two null pointers as equal.
		return (pointer != null) ? pointer.hashCode() : 0;
	}
}
