/*
 * Checks the background image uploader, which keeps its queue of files in the "prefKeyImage"
 * preferences under the key of the same name. uploadNow sends each queued file with its id as a
 * multipart request. A fully successful run leaves the queue as an empty JSON array. A failed
 * upload stays queued and is sent on a later run.
 */
package com.app.myequipmentchecker.extras;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundImageUploadTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Returns the stored queue text, or "" when nothing has been stored.
     */
    private String queue() {
        return app.getSharedPreferences("prefKeyImage", Context.MODE_PRIVATE).getString("prefKeyImage", "");
    }

    @Test
    public void queuedFilesAreUploadedAndAFailedOneIsQueuedAgain() throws Exception {
        reply("uploadImageWithId", "1", "", "");
        // Each call uses a new uploader, so the queue has to live in preferences rather than in
        // object state.
        new BackgroundImageUpload(app).addFiletoUpload("3", image("a.jpg"));
        new BackgroundImageUpload(app).addFiletoUpload("3", image("b.jpg"));
        new BackgroundImageUpload(app).uploadNow();
        waitFor(() -> requests("uploadImageWithId").size() == 2);
        String bodies = body(requests("uploadImageWithId").get(0)) + body(requests("uploadImageWithId").get(1));
        assertTrue(bodies.contains("filename=\"a.jpg\"") && bodies.contains("filename=\"b.jpg\""));
        // The id travels in a part named "id", here with the value 3.
        assertTrue(bodies.contains("name=\"id\"") && bodies.contains("\r\n\r\n3\r\n"));
        assertEquals("[]", queue());

        fail("uploadImageWithId");
        new BackgroundImageUpload(app).addFiletoUpload("4", image("c.jpg"));
        new BackgroundImageUpload(app).uploadNow();
        // After the failed upload c.jpg is still queued, and the next run sends it once the reply
        // succeeds again.
        waitFor(() -> queue().contains("c.jpg"));
        reply("uploadImageWithId", "1", "", "");
        new BackgroundImageUpload(app).uploadNow();
        waitFor(() -> body(requests("uploadImageWithId").get(requests("uploadImageWithId").size() - 1)).contains("filename=\"c.jpg\""));

        reset(); // no replies: the server answers 500
        // With no reply set the upload fails, so d.jpg must remain queued.
        new BackgroundImageUpload(app).addFiletoUpload("5", image("d.jpg"));
        new BackgroundImageUpload(app).uploadNow();
        waitFor(() -> queue().contains("d.jpg"));
    }
}
