// Stand-in for uCrop's UCropActivity: shows the picture, crops it to the asked ratio and size, writes the output file.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            source = BitmapFactory.decodeStream(in);
            if (source == null) throw new IllegalArgumentException("Cannot decode the picture");
        } catch (Exception e) {
            fail(e);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(source);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    void crop() {
        Intent in = getIntent();
        float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int w = source.getWidth(), h = source.getHeight();
        if (ax > 0 && ay > 0) {
            // Always the largest centred area of the asked ratio, e.g. 4000x3000 at 1:1 gives
            // 3000x3000; uCrop's activity instead lets the user move and scale the crop.
            if (w * ay > h * ax) w = Math.round(h * ax / ay);
            else h = Math.round(w * ay / ax);
        }
        Bitmap out = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int mx = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), my = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float scale = Math.min(mx > 0 ? (float) mx / w : 1, my > 0 ? (float) my / h : 1);
        if (scale < 1) out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream os = getContentResolver().openOutputStream(output)) {
            // The format follows a .png ending here, while uCrop uses its compression-format
            // option, JPEG by default.
            boolean png = output.toString().toLowerCase().endsWith(".png");
            out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void fail(Exception e) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        finish();
    }
}
