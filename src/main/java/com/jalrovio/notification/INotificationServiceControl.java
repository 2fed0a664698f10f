package com.jalrovio.notification;

/**
 * Control of the notification service as the app holds it once bound.
 */
public interface INotificationServiceControl {
}
