package app.resources;

/**
 * Three consecutive IDs held as compile-time constants that callers inline.
 */
public final class TripleResourceIds {
    // Declares an int field to store the resource ID.
    public static final int firstResId = 2131558539;
    // Declares an int field to store the resource ID.
    public static final int secondResId = 2131558540;
    // Declares an int field to store the resource ID.
    public static final int thirdResId = 2131558541;
}
