/*
 * Stand-in for the SIMalliance Open Mobile API's SEService, which a phone provides with its
 * secure-element service. It connects on a thread of its own, as the phone's service binds, and
 * offers one reader, SIM1, holding the stand-in card of Reader.
 */
package org.simalliance.openmobileapi;

import android.content.Context;

public class SEService {

	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private volatile boolean connected;

	public SEService(Context context, final CallBack listener) {
		new Thread(new Runnable() {
			public void run() {
				connected = true;
				listener.serviceConnected(SEService.this);
			}
		}).start();
	}

	public boolean isConnected() {
		return connected;
	}

	public Reader[] getReaders() {
		return new Reader[] { new Reader("SIM1") };
	}

	/**
	 * Only clears the flag, whereas the Open Mobile API's shutdown also closes all open sessions
	 * and channels.
	 */
	public void shutdown() {
		connected = false;
	}
}
