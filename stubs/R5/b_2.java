// Stand-in for the zip library the app calls by these names: a zip archive, handing on to zip4j's ZipFile.
package R5;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class b_2 {
    private final ZipFile zipFile;

    public b_2(String path) {
        zipFile = new ZipFile(path);
    }

    /** Extracts every entry into dest. */
    public void a(String dest) throws ZipException {
        zipFile.extractAll(dest);
    }
}
