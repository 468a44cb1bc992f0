/*
 * Checks that the information screen shows the data string resource in txtData and points its
 * video view at the raw miss_hapapp resource. That resource's URI is built from the
 * android.resource scheme, the package name and the resource id.
 */
package com.app.myequipmentchecker.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.VideoView;

import com.app.myequipmentchecker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Test
    public void showsItsTextAndSetsItsVideo() {
        Information screen = Robolectric.buildActivity(Information.class).setup().get();
        assertEquals(screen.getString(R.string.data), ((TextView) screen.findViewById(R.id.txtData)).getText().toString());
        assertEquals("android.resource://com.app.myequipmentchecker/" + R.raw.miss_hapapp,
                shadowOf((VideoView) screen.findViewById(R.id.videoView)).getVideoURIString());
    }
}
