package com.jalrovio.notification;

import android.content.Context;

/* Нотификации сервиса; опрос (PullThread) создаёт его с контекстом сервиса */

public class NotifyManager {

	private Context context;

	public NotifyManager(Context ctx) {
		this.context = ctx;
	}
}
