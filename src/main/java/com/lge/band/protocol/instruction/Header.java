/*
 * Plain holder returned by parseHeader; in this code only mKey is read.
 */
package com.lge.band.protocol.instruction;

class Header {
	long mInstruction;
	String mIdentifier;
	String mCategory;
	String mKey;
}
