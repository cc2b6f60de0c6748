/*
 * Holds the path, name, size and last-modified time of one file as a read-only value, with getters
 * only and a pipe-separated text form from toString.
 */
package com.bratavio.platform.optimization.appusage;

public class PrefsFileInfo
{
	private long lastModified;
	private long size;
	private String name;
	private String path;

	/**
	 * Empty strings and zero numbers mean that a default instance never returns null from getName
	 * or getPath.
	 */
	public PrefsFileInfo()
	{
		this.path = "";
		this.name = "";
		this.size = 0;
		this.lastModified = 0;
	}

	public PrefsFileInfo(String path, String name, long size, long lastModified)
	{
		this.path = path;
		this.size = size;
		this.lastModified = lastModified;
		this.name = name;
	}

	/**
	 * Size and lastModified keep Java's default of 0 here.
	 */
	public PrefsFileInfo(String path, String name)
	{
		this.path = path;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public long getLastModified()
	{
		return lastModified;
	}

	public long getSize()
	{
		return size;
	}
	
	@Override
	public String toString()
	{
		return path + " | " + name + " | " + lastModified + " | " + size ;
	}

}
