package com.zenlanor.statistics;

import java.util.TimerTask;

/**
 * The upload timer's job in cache mode: send the stored events.
 */
final class PeriodicTask extends TimerTask {
	@Override
	public void run() {
		if (CYAgent.appContext != null) {
			CYAgent.uploadCachedEvents(CYAgent.appContext);
		}
	}
}
