/*
 * Describes one download: source URL, destination folder and file name.
 */
package app.download;

import java.io.File;

public class DownloadTask {
    public String url;
    public File folder;
    public String fileName;
}
