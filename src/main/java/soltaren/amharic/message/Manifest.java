/*
 * Exposes a permission name as a compile-time string constant for other code to reference.
 */
package soltaren.amharic.message;

public final class Manifest { 
    public final static class permission {
        public final static String C2D_MESSAGE = "soltaren.amharic.message.permission.C2D_MESSAGE";
    }
}
