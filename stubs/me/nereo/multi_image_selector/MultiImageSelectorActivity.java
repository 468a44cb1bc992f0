/*
 * Stand-in for the MultiImageSelector library's picker screen: a list of the image files on the
 * device's storage. Single mode returns the tapped image; multi mode ticks up to count images
 * (the origin paths start ticked) and returns them with Done. The camera row is a device's
 * stand-in: there is no camera here, so it only says so.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MultiImageSelectorActivity extends Activity {
    private final ArrayList<String> rows = new ArrayList<>();
    private ListView listView;
    private boolean multi;
    private boolean showCamera;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        multi = intent.getBooleanExtra(MultiImageSelector.EXTRA_MULTI, true);
        count = intent.getIntExtra(MultiImageSelector.EXTRA_COUNT, 9);
        showCamera = intent.getBooleanExtra(MultiImageSelector.EXTRA_SHOW_CAMERA, true);
        ArrayList<String> origin = intent.getStringArrayListExtra(MultiImageSelector.EXTRA_ORIGIN);

        ArrayList<String> images = new ArrayList<>();
        findImages(Environment.getExternalStorageDirectory(), images);
        Collections.sort(images);
        if (showCamera) rows.add("Camera");
        rows.addAll(images);

        listView = new ListView(this);
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, multi
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, rows));
        if (multi && origin != null) {
            for (String path : origin) {
                int position = rows.indexOf(path);
                if (position >= 0) listView.setItemChecked(position, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });

        Button done = new Button(this);
        done.setText("Done");
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                for (int i = 0; i < rows.size(); i++) {
                    if (listView.isItemChecked(i)) chosen.add(rows.get(i));
                }
                finishWith(chosen);
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private void onRowClick(int position) {
        // In this stub, tapping the camera row only unticks it and shows a message, unlike the
        // library, which opens the camera to take a photo.
        if (showCamera && position == 0) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "No camera on this device", Toast.LENGTH_SHORT).show();
        } else if (!multi) {
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(rows.get(position));
            finishWith(chosen);
        } else if (listView.getCheckedItemCount() > count) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "At most " + count + " images", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishWith(ArrayList<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, chosen));
        finish();
    }

    /** Adds the image files under dir, folders included, to images. */
    private static void findImages(File dir, ArrayList<String> images) {
        // This stub walks the storage folders itself, unlike the library, which asks the
        // MediaStore image provider for the images.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file, images);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
    }
}
