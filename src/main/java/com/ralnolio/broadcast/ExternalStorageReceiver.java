package com.ralnolio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnolio.utils.CacheManager;

/**
 * Registered by MainActivity for ACTION_MEDIA_MOUNTED. CacheManager picks its storage root once
 * (the SD card when mounted, else internal files), so when a card comes in the manager is built
 * again and the app's folders move onto the card.
 */
public class ExternalStorageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			CacheManager.getInstance(context.getApplicationContext());
		}
	}
}
