/*
 * Walks the report flow from the home screen through the tabbed form, the causes screen and the
 * signature. Each screen hands its data to the next through the intent it starts, which the tests
 * pass on with start(..., started(previous)). The online test gets one failed send and then a
 * successful one, and inspects the form body and the later signature and photo uploads. The other
 * tests check that cancelling the picker keeps a reopened report's photos. They also check that an
 * offline report is queued in Paper under "dbkey" and that editing it replaces it.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.myequipmentchecker.R;
import com.app.myequipmentchecker.model.DataModel;
import com.app.myequipmentchecker.model.ModelImage;
import com.app.myequipmentchecker.model.ParentModel;
import com.app.myequipmentchecker.model.PreviousInceptionModel;
import com.app.myequipmentchecker.model.ProfileInformationModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class ReportFlowTest {

    @Before
    public void setUp() throws Exception {
        reset();
        // Stored user id 5 is what the sent report must carry as user_fk.
        prefs().edit().putString("user_fk", "5").commit();
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Turns a URL-encoded form body into a map. The value is split with a limit of 2, so an '='
     * inside it is kept. A pair with no '=' throws ArrayIndexOutOfBoundsException, and a repeated
     * key keeps its last value.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            fields.put(URLDecoder.decode(pair.split("=")[0], "UTF-8"), URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
        }
        return fields;
    }

    @Test
    public void reportSentOnlineWithItsSignatureAndPhotos() throws Exception {
        // The first send is answered with status 0 and "Try again", so the first submit must leave
        // the user on the signature screen showing that message.
        reply("sendInspection", "0", "Try again", "");
        reply("uploadImage", "1", "", "");
        reply("uploadImageWithId", "1", "", "");
        // The spaces in the folder and file name check that the path reaches the upload filename
        // unchanged.
        File photo = image("DCIM/site photos/cable 1.jpg");
        Home home = start(Home.class, null);
        home.findViewById(R.id.btnSendReport).performClick();
        TabActivity tab = start(TabActivity.class, started(home));
        View first = tab.findViewById(R.id.viewpager_myreport);
        first.findViewById(R.id.rbNearmiss).performClick();
        type(first, R.id.edtDate, "16/12/2026");
        type(first, R.id.edtTime, "10:15 AM");
        type(first, R.id.edtLocation, "Leeds");
        type(first, R.id.edtRisk, "Trip hazard");
        first.findViewById(R.id.btnNext).performClick();
        // Idling the main looper lets the switch from the first form page to the second finish
        // before the second page's views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View second = tab.findViewById(R.id.frame_container);
        type(second, R.id.edtDescribe, "Cable across the walkway");
        type(second, R.id.edtWitness, "Carl");
        ((RecyclerView) second.findViewById(R.id.recyclerViewPhoto)).getChildAt(0).performClick();
        pick(tab, photo);
        second.findViewById(R.id.btnNext).performClick();
        PossibleCases cases = start(PossibleCases.class, started(tab));
        ((CheckBox) ((RecyclerView) cases.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.chkbox)).performClick();
        type(cases.getWindow().getDecorView(), R.id.edtOtherReason, "Rushed");
        type(cases.getWindow().getDecorView(), R.id.edtDescribe, "Cable moved");
        cases.findViewById(R.id.btnNext).performClick();
        Signature signature = start(Signature.class, started(cases));
        sign(signature.findViewById(R.id.signature_pad));
        signature.findViewById(R.id.btnSubmitReport).performClick();
        // Waits for the failure message, then swaps the reply to a success and submits again with
        // the same signature.
        waitFor(() -> "Try again".equals(snackbar(signature)));
        reply("sendInspection", "1", "Report sent", "{\"inspection_fk\":\"42\"}");
        signature.findViewById(R.id.btnSubmitReport).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(signature)) != null);
        assertEquals(SubmitReport.class.getName(), next[0].getComponent().getClassName());

        // Index 1 is the second, successful send.
        Map<String, String> sent = form(body(requests("sendInspection").get(1)));
        assertEquals("YOUR_API_TOKEN", sent.get("token"));
        assertEquals("1", sent.get("count"));
        JSONObject report = new JSONObject(sent.get("data"));
        String[] expected = {"user_fk", "5", "report_type", "Near-Miss", "date_of_event", "16/12/2026", "time_of_event", "10:15 AM",
                "location", "Leeds", "what_risk", "Trip hazard", "event_describe", "Cable across the walkway", "witness_name", "Carl",
                "other_reason", "Rushed", "immediate_action", "Cable moved"};
        // The array holds key and value pairs; the JSON keys differ from the screen field names,
        // and the near-miss radio button must send "Near-Miss".
        for (int i = 0; i < expected.length; i += 2) assertEquals(expected[i + 1], report.getString(expected[i]));
        assertEquals(1, report.getJSONArray("checkList").length());
        assertEquals(cases.getString(R.string.list1), report.getJSONArray("checkList").getJSONObject(0).getString("text"));
        // The chosen photo is expected as the second entry in the image list.
        assertEquals(photo.getAbsolutePath(), report.getJSONArray("imageList").getJSONObject(1).getString("name"));
        String signUpload = body(requests("uploadImage").get(0));
        // The signature upload must carry inspection id 42 from the successful reply and travel as
        // the "userfile" part.
        assertTrue(signUpload.contains("42") && signUpload.contains("name=\"userfile\"; filename=\""));
        // Photo uploads follow the signature, so they are polled for separately.
        waitFor(() -> !requests("uploadImageWithId").isEmpty());
        String photoUpload = body(requests("uploadImageWithId").get(0));
        assertTrue(photoUpload.contains("42") && photoUpload.contains("filename=\"cable 1.jpg\""));
    }

    @Test
    public void reopenedReportKeepsItsPhotosWhenThePickerIsCancelled() throws Exception {
        DataModel queued = report("1", "Accident", null, true);
        queued.getImageList().add(new ModelImage("", image("DCIM/cable.jpg").getAbsolutePath(), false, 0));
        TabActivity tab = start(TabActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("dataModelObj", queued));
        tab.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = tab.findViewById(R.id.recyclerViewPhoto);
        photos.getChildAt(0).performClick();
        // Returns RESULT_CANCELED with no data for the picker intent the tab activity started.
        shadowOf(tab).receiveResult(started(tab), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.frame_container).findViewById(R.id.btnNext).performClick();
        ProfileInformationModel sent = started(tab).getParcelableExtra("profileInformationModelObj");
        assertEquals(queued.getImageList(), sent.getImageList());
    }

    @Test
    public void offlineReportIsQueuedAndEditingItReplacesIt() throws Exception {
        // Offline, a submit must queue the report instead of sending it; the last assertion
        // confirms that no send request was made.
        offline();
        List<ModelImage> images = new ArrayList<>(Arrays.asList(new ModelImage("", "", true, 0)));
        ParentModel parent = new ParentModel(new PreviousInceptionModel("Incident", "16/12/2026", "10:15 AM", "Leeds", "Spill"),
                new ProfileInformationModel("Oil on floor", "Dee", images), new ArrayList<>(Arrays.asList("Fatigue")), "None", "Cleaned");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Signature.class).putExtra("parentmodel", parent);
        Signature signature = start(Signature.class, intent);
        sign(signature.findViewById(R.id.signature_pad));
        signature.findViewById(R.id.btnSubmitReport).performClick();
        assertEquals(SubmitReport.class.getName(), started(signature).getComponent().getClassName());
        // One submit adds one entry to the queue, built from the parent model.
        List<DataModel> queue = Paper.book().read("dbkey");
        assertEquals(1, queue.size());
        assertEquals("Leeds", queue.get(0).getLocation());
        assertEquals("Fatigue", queue.get(0).getCheckList().get(0).getText());

        DataModel reopened = queue.get(0);
        // Edit mode plus the same entry passed as dataModelObj makes the second submit replace
        // that entry. The size stays 1, the id is kept, and the location becomes York.
        reopened.setEditMode(true);
        parent.getPreviousInceptionModel().setLocation("York");
        Signature again = start(Signature.class, new Intent(intent).putExtra("dataModelObj", reopened));
        sign(again.findViewById(R.id.signature_pad));
        again.findViewById(R.id.btnSubmitReport).performClick();
        queue = Paper.book().read("dbkey");
        assertEquals(1, queue.size());
        assertEquals(reopened.getId(), queue.get(0).getId());
        assertEquals("York", queue.get(0).getLocation());
        assertTrue(requests("sendInspection").isEmpty());
    }
}
