package com.bratavio.platform.utils;

/**
 * Singleton handler class
 *
 *
 */
public class BackgroundHandler extends MainHandler
{

	private static MainHandler instance;

	/**
	 * Synchronized so concurrent first calls create a single handler and a single
	 * "BackgroundHandlerInstance" thread.
	 */
	public final synchronized static MainHandler createLooper()
	{

		if(instance == null)
		{
			instance = new BackgroundHandler();

		}
		

		return instance;

	}

	private BackgroundHandler()
	{
		super("BackgroundHandlerInstance");

	}

}
