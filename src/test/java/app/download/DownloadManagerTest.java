/*
 * Runs DownloadManager against a local HTTP server serving a temp folder. Each test writes source
 * files, queues tasks, and waits on a latch that the manager's finish callback counts down before
 * it checks what landed in the save folder.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.drateto.DratetoHttpServer;

/** The download queue fetches media files from the stand-in file host into a folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DratetoHttpServer server;
    private File served;
    private File saved;

    @Before
    public void setUp() throws Exception {
        served = tmp.newFolder("served");
        saved = tmp.newFolder("saved");
        // Port 0 lets the server take any free port, and baseUrl reports the one it got.
        server = new DratetoHttpServer(served.toPath());
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadTask task(String name, String fileName) {
        DownloadTask task = new DownloadTask();
        // Files are fetched by name under /media/ on the server.
        task.url = server.baseUrl() + "/media/" + name;
        task.folder = saved;
        task.fileName = fileName;
        return task;
    }

    @Test
    public void queuedTasksAreSavedInTurn() throws Exception {
        // 10000 patterned bytes make any cut-off or reordering show up in the byte comparison.
        byte[] a = new byte[10000];
        for (int i = 0; i < a.length; i++) a[i] = (byte) i;
        Files.write(new File(served, "a.mp3").toPath(), a);
        Files.write(new File(served, "b.mp3").toPath(), "second".getBytes("UTF-8"));
        // One count is expected per task, so the wait only ends once both downloads have reported.
        CountDownLatch done = new CountDownLatch(2);
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), done::countDown);
        manager.startDownload(task("a.mp3", "1.mp3"));
        manager.startDownload(task("b.mp3", "2.mp3"));

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(a, Files.readAllBytes(new File(saved, "1.mp3").toPath()));
        assertEquals("second", new String(Files.readAllBytes(new File(saved, "2.mp3").toPath()), "UTF-8"));
        // After both tasks finish, no file named cache1.mp3 may be left in the save folder.
        assertFalse(new File(saved, "cache1.mp3").exists());
    }

    @Test
    public void aMissingFileLeavesNothingAndStillReports() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), done::countDown);
        manager.startDownload(task("none.mp3", "3.mp3"));

        // The callback fires for a failed fetch too; without it the wait would time out instead of
        // reaching the file check.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(new File(saved, "3.mp3").exists());
    }
}
