/*
 * Stand-in for the MultiImageSelector image picker library, which no registry serves: the builder
 * the app calls. It starts MultiImageSelectorActivity, which lists the image files on the device's
 * storage and returns the chosen paths under EXTRA_RESULT.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class MultiImageSelector {
    /** The chosen paths in the result Intent, an ArrayList of String. */
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_MULTI = "multi";
    static final String EXTRA_COUNT = "count";
    static final String EXTRA_ORIGIN = "origin";

    private boolean showCamera = true;
    private boolean multi = true;
    private int count = 9;
    private ArrayList<String> origin;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** One image: the picker returns as soon as one is tapped. */
    public MultiImageSelector single() {
        multi = false;
        return this;
    }

    /** Up to count images, returned with Done. */
    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /** The paths chosen before, shown ticked. */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCode);
    }

    private Intent createIntent(Context context) {
        return new Intent(context, MultiImageSelectorActivity.class)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(EXTRA_MULTI, multi)
                .putExtra(EXTRA_COUNT, count)
                .putStringArrayListExtra(EXTRA_ORIGIN, origin);
    }
}
