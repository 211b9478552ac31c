/*
 * Declares a notification listener service with no behavior of its own.
 */
package com.telnero.madaniqaida.pro;

import android.service.notification.NotificationListenerService;

public class NotificationService extends NotificationListenerService {

}
