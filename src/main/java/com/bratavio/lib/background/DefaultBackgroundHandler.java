package com.bratavio.lib.background;

/**
 * <p>Singleton handler on the default background thread. If you do not need
 * a thread with a different name, use this one.</p>
 */
public class DefaultBackgroundHandler extends BackgroundHandler {

	private static BackgroundHandler instance;

	public synchronized static BackgroundHandler getInstance() {
		if (DefaultBackgroundHandler.instance == null) {
			DefaultBackgroundHandler.instance = new DefaultBackgroundHandler();
		}
		return DefaultBackgroundHandler.instance;
	}

	private DefaultBackgroundHandler() {
		super("QhBackgroundHandlerInstance");
	}
}
