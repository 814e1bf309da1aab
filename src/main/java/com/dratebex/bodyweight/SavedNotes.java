/*
 * Holds one Note in a static field, shared by all classes.
 */
package com.dratebex.bodyweight;

public class SavedNotes {
    public static Note note1;
}
