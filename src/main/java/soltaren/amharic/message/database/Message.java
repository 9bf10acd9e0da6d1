/*
 * Holds one message row: its id, text, mobile number and status.
 */
package soltaren.amharic.message.database;

public class Message {
    public int id;
    public String msg;
    public String mobile;
    public String status;
}
