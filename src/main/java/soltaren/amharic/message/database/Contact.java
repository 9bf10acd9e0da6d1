/*
 * Plain holder for one contact row: name, phone number and sync status.
 */
package soltaren.amharic.message.database;

public class Contact {
    public String name;
    public String phone;
    public String status;
}
