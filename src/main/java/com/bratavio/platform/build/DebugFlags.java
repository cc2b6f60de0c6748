package com.bratavio.platform.build;

/**
 * PUBLIC - Debug flags
 */
public final class DebugFlags {
	/**
	 * A compile-time constant, so javac leaves out the code inside if (DEBUG) blocks.
	 */
	public static final boolean DEBUG	= false;
}
