/*
 * Keeps the running Application in a static field from onCreate onward, so code without a Context
 * can reach it; getInstance returns null until then.
 */
package com.fentanex.space.wallpapers;

import android.app.Application;

/**
 * The application, reachable from parts that hold no context of their own.
 */
public class AndromoApplication extends Application
{
	private static AndromoApplication instance;

	public static AndromoApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}
}
