/*
 * Checks that a connectivity broadcast sends every queued report, then its signature and photos,
 * and empties the Paper queue under "dbkey". Each queued report has its own signature file and one
 * photo in a folder whose name contains a space. The signature upload carries the inspection id
 * from the send reply. A signature that fails to upload is retried on the next broadcast without
 * the report being sent again.
 */
package com.app.myequipmentchecker.extras;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.app.myequipmentchecker.model.DataModel;
import com.app.myequipmentchecker.model.ModelImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * Builds report id with signature sign<id>.jpg and one photo named photo <id>.jpg, so each
     * upload can be matched to its report by file name.
     */
    private static DataModel queued(String id) throws Exception {
        DataModel report = report(id, "Accident", Uri.parse(image("sign" + id + ".jpg").getAbsolutePath()), false);
        report.getImageList().add(new ModelImage("", image("site photos/photo " + id + ".jpg").getAbsolutePath(), false, 0));
        return report;
    }

    private static void networkBack() {
        // Only sends the connectivity-change broadcast; the network state itself is left as it is.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void networkBackSendsEveryQueuedReportWithItsSignatureAndPhotosAndEmptiesTheQueue() throws Exception {
        Paper.book().write("dbkey", new ArrayList<>(Arrays.asList(queued("1"), queued("2"))));
        reply("sendInspection", "1", "Report sent", "{\"inspection_fk\":\"9\"}");
        reply("uploadImage", "1", "", "");
        reply("uploadImageWithId", "1", "", "");
        networkBack();
        waitFor(() -> Paper.book().<List<DataModel>>read("dbkey").isEmpty());
        assertEquals(2, requests("sendInspection").size());
        String sent = body(requests("sendInspection").get(0)) + body(requests("sendInspection").get(1));
        // The bodies are URL-encoded, so these fragments are "id":"1" and "id":"2", one for each
        // report.
        assertTrue(sent.contains("%22id%22%3A%221%22") && sent.contains("%22id%22%3A%222%22"));
        waitFor(() -> requests("uploadImage").size() == 2);
        // Both sends share the reply with inspection id 9; one signature upload must carry 9
        // together with sign1.jpg.
        assertTrue(requests("uploadImage").stream().map(r -> body(r)).anyMatch(b -> b.contains("\r\n\r\n9\r\n") && b.contains("filename=\"sign1.jpg\"")));
        waitFor(() -> requests("uploadImageWithId").stream().anyMatch(r -> body(r).contains("filename=\"photo 2.jpg\"")));
    }

    @Test
    public void aSignatureThatFailsToUploadIsSentTheNextTimeTheNetworkIsBack() throws Exception {
        Paper.book().write("dbkey", new ArrayList<>(Arrays.asList(queued("1"))));
        reply("sendInspection", "1", "Report sent", "{\"inspection_fk\":\"9\"}");
        fail("uploadImage");
        networkBack();
        // The queue empties even though the signature upload failed, so the report itself is not
        // queued again.
        waitFor(() -> !requests("uploadImage").isEmpty() && Paper.book().<List<DataModel>>read("dbkey").isEmpty());
        reply("uploadImage", "1", "", "");
        // The pause lets the first round finish before the next broadcast.
        Thread.sleep(300);
        networkBack();
        waitFor(() -> requests("uploadImage").size() == 2);
        String signUpload = body(requests("uploadImage").get(1));
        assertTrue(signUpload.contains("\r\n\r\n9\r\n") && signUpload.contains("filename=\"sign1.jpg\""));
        // A single send in total: the second broadcast retries only the signature.
        assertEquals(1, requests("sendInspection").size());
    }
}
