package app.resources;

/**
 * Compile-time constant; callers inline the value and need recompiling if it changes.
 */
public final class SingleResourceIds {
    // Declares an int field to store the resource ID.
    public static final int iconResId = 2131099761;
}
