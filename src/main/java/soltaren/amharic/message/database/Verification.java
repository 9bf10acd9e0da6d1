/*
 * Carries the device id value stored in the verification table.
 */
package soltaren.amharic.message.database;

public class Verification {
    public String deviceid;
}
