/*
 * Holds one notification setting: its key and status.
 */
package soltaren.amharic.message.database;

public class Notification {
    public String enablefor;
    public String status;
}
