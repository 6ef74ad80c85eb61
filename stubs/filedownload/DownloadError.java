// Stand-in for the file download library's error.
package filedownload;

public class DownloadError {
    private final boolean serverError;

    public DownloadError(boolean serverError) {
        this.serverError = serverError;
    }

    /** True when the server answered with an error status, false when the connection failed. */
    public boolean isServerError() {
        return serverError;
    }
}
