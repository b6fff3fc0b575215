/*
 * Shows a notification prepared in CanvasActivity after that class's delay. When the service is
 * started, onStart reads the shared notification, its id and its delay, and schedules a one-shot
 * timer task. The task posts the notification and then cancels its timer and stops the service.
 * Nothing happens if no notification is set.
 */
package com.jalvedex.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalvedex.si.SdkContext;

import java.util.Timer;
import java.util.TimerTask;

public class GameNotificationService extends Service {

	private int notificationId = 0;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {

	}

	@Override
	public void onStart(Intent intent, int startID) {
		final Notification notification = CanvasActivity.gameNotification;
		if (notification != null) {
			notificationId = CanvasActivity.gameNotificationId;
			final int id = notificationId;
			// The timer thread is a daemon, so it does not keep the process alive by itself.
			final Timer timer = new Timer(true);
			timer.schedule(new TimerTask() {

				@Override
				public final void run() {
					NotificationManager notificationManager = (NotificationManager) SdkContext
							.getApplicationContext().getSystemService(
									Context.NOTIFICATION_SERVICE);
					// Uses the id captured when the task was scheduled, so a later change to
					// gameNotificationId does not affect it.
					notificationManager.notify(id, notification);
					timer.cancel();
					stopSelf();
				}
			}, CanvasActivity.gameNotificationDelay);
		}
	}
}
