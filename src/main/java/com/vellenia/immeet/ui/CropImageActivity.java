/*
 * Lets the user crop a picture. The image at the "filePath" extra is loaded scaled, rotated
 * upright using the rotation read from the file, and shown in a ClipImageView. Confirming clips
 * the visible area, compresses it to JPEG at quality 60 and returns the bytes as the "bitmapBytes"
 * extra with RESULT_OK. Going back finishes without setting a result.
 */
package com.vellenia.immeet.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.ImageUtils;
import com.vellenia.immeet.view.ClipImageView;

import java.io.ByteArrayOutputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    private ClipImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corp_image_layout);

        Intent intent = getIntent();
        String filePath = intent.getStringExtra("filePath");
        LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        LinearLayout layoutOk = (LinearLayout) findViewById(R.id.layout_ok);
        layoutBack.setOnClickListener(this);
        layoutOk.setOnClickListener(this);
        imageView = (ClipImageView) findViewById(R.id.src_pic);
        Bitmap bitmap = ImageUtils.getScaledBitmap(filePath,480,800);

        // Rotation runs only for a non-zero degree, so pictures that are already upright skip
        // rotateBitmap.
        int degree = ImageUtils.readPictureDegree(filePath);
        if(degree != 0) {
            bitmap = ImageUtils.rotateBitmap(bitmap,degree);
        }

        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.layout_back) {
            finish();
        } else if(v.getId() == R.id.layout_ok) {
            // The cropped image goes back to the caller as a byte array inside the result Intent
            // rather than as a file. The quality setting of 60 controls how large that array gets.
            Bitmap bitmap = imageView.clip();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] bitmapByte = baos.toByteArray();
            Intent intent = new Intent();
            intent.putExtra("bitmapBytes",bitmapByte);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
