/*
 * Checked exception with no detail message, whose toString always returns the same fixed text.
 */
package com.bratavio.platform.utils;

public class NoMemoryException extends Exception{
    
    @Override
    public String toString() {
		return "No Memory Available";
    }
}
