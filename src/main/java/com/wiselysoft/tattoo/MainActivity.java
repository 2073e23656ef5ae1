/*
 * Shows a three-column grid of symbol characters and returns the tapped one as an image file. A
 * tap draws the symbol in black on a 600×600 bitmap, writes it as a PNG into the app's cache
 * directory, sets RESULT_OK with the file's Uri as the result data, and finishes. If writing
 * throws, the activity still finishes, but without setResult, so the caller gets the default
 * canceled result.
 */
package com.wiselysoft.tattoo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Tattoo picker: a grid of designs; the picked one is drawn into an image file whose Uri is
 * returned as the result's data.
 */
public class MainActivity extends Activity {
    /**
     * The grid's adapter and the click handler both index this array, so a tapped grid position
     * maps straight to the symbol that gets drawn.
     */
    static final String[] DESIGNS = {"♥", "★", "⚓", "☯", "✿", "♛", "☀", "♞", "✝"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, DESIGNS));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Size 480 with centered alignment at x = 300 (half of 600) centers the glyph
                // horizontally. The baseline y = 470 leaves room below for the glyph's descent.
                Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setTextSize(480);
                paint.setTextAlign(Paint.Align.CENTER);
                new Canvas(bitmap).drawText(DESIGNS[position], 300, 470, paint);
                try {
                    // The timestamp gives each pick its own file name. Nothing here deletes
                    // earlier files.
                    File file = new File(getCacheDir(), "tattoo_" + System.currentTimeMillis() + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs on both success and failure, so a failed write closes the picker
                // without data.
                finish();
            }
        });
        setContentView(grid);
    }
}
