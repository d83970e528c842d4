/*
 * Holds one notification; the adapter expects date as a day, a space, then colon-separated time.
 */
package lannomex.com.lannomex.notifications;

public class NotificationData {
    String title;
    String message;
    String date;
    String id;
}
