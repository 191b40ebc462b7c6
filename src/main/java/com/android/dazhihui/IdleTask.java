/*
 * A Runnable whose run method does nothing when executed.
 */
package com.android.dazhihui;

class IdleTask
		implements Runnable
{
	@Override
	public void run()
	{
	}
}
