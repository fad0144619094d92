/*
 * Runnable that starts the given intent from the given context, so the start can be posted to a
 * Handler.
 */
package fi.pridavia.appconfig.service;

import android.content.Context;
import android.content.Intent;

class StartActivityTask implements Runnable
{
	private final Context	context;
	private final Intent	intent;

	StartActivityTask(final Context context, final Intent intent)
	{
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void run()
	{
		context.startActivity(intent);
	}
}
