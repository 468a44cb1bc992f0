package com.app.myequipmentchecker.extras;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.app.myequipmentchecker.model.DataModel;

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

    private static DataModel queued(String id) throws Exception {
        return report(id, "Accident", Uri.parse(image("sign" + id + ".jpg").getAbsolutePath()), false);
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void networkBackSendsTheFirstQueuedReportAndDropsItFromTheQueue() throws Exception {
        Paper.book().write("dbkey", new ArrayList<>(Arrays.asList(queued("1"), queued("2"))));
        reply("sendInspection", "1", "Report sent", "{\"inspection_fk\":\"9\"}");
        reply("uploadImage", "1", "", "");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> Paper.book().<List<DataModel>>read("dbkey").size() == 1);
        assertEquals("2", Paper.book().<List<DataModel>>read("dbkey").get(0).getId());
        assertEquals(1, requests("sendInspection").size());
        assertTrue(body(requests("sendInspection").get(0)).contains("%22id%22%3A%221%22"));
        waitFor(() -> !requests("uploadImage").isEmpty());
        String signUpload = body(requests("uploadImage").get(0));
        assertTrue(signUpload.contains("\r\n\r\n9\r\n") && signUpload.contains("filename=\"sign1.jpg\""));
    }
}
