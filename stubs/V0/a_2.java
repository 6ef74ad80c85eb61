// Stand-in for the file download library's error.
package V0;

public class a_2 {
    private final boolean serverError;

    public a_2(boolean serverError) {
        this.serverError = serverError;
    }

    /** True when the server answered with an error status, false when the connection failed. */
    public boolean a() {
        return serverError;
    }
}
