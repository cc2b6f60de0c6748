package com.bratavio.java.common;

public class PathNullException extends Exception 
{
	/**
	 * Returns a fixed message stating that the current path is null.
	 */
	@Override 
	 public String toString()
	 {
		 return "Current path is null.";
	 }
}
