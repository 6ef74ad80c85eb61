// Stand-in for the file download library's progress event.
package V0;

public class j_2 {
    public final long currentBytes;
    public final long totalBytes;

    public j_2(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
