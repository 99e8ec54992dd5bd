/*
 * Lets the user rotate and crop the image named by the launching intent's data URI, then saves the
 * crop as a JPEG in the cache directory. On every resume a background thread reads the image's
 * stored orientation, loads it, scales large images down and hands the bitmap to the cropping view
 * on the main thread. onPause recycles a bitmap that has not been handed over yet. The crop button
 * returns the file's absolute path in the "path" extra with RESULT_OK, or RESULT_CANCELED when
 * cropImage returns null.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatImageButton;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixdalio.android.view.CroppingImageView;
import com.ixdalio.spikemoreapps.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCropImage extends Activity implements View.OnClickListener {

    private CroppingImageView imageCroppingView;
    private AppCompatImageButton buttonCrop;
    private AppCompatImageButton rotateLeft;
    private AppCompatImageButton rotateRight;
    private Uri uriImage;
    /**
     * Holds the loader's result only until the main-thread hand-off nulls it. Nulling it there
     * keeps onPause from recycling the image the view is showing.
     */
    private Bitmap bitmap;
    /**
     * Pixel limits from density-independent sizes, 128 and 256 times the display density. At
     * density 2 they are 256 and 512 px.
     */
    private float maxSizeSave;
    private float maxSizeCropping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.maxSizeSave = metrics.density * 128;
        this.maxSizeCropping = metrics.density *256;
        Intent intent = getIntent();
        this.uriImage = intent.getData();
        this.setContentView(R.layout.activity_image_cropper);
        this.imageCroppingView = (CroppingImageView)findViewById(R.id.image_to_crop);
        this.buttonCrop = (AppCompatImageButton)findViewById(R.id.button_crop);

        this.rotateLeft = (AppCompatImageButton)findViewById(R.id.rotate_left);
        this.rotateRight = (AppCompatImageButton)findViewById(R.id.rotate_right);
        this.rotateRight.setOnClickListener(this);
        this.rotateLeft.setOnClickListener(this);
        this.buttonCrop.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloaded on every resume because onPause may have recycled a bitmap that was not yet
        // handed over.
        loadBitmapIntoCroppingView();
    }

    @Override
    public void onPause(){
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.rotateLeft)){
            this.imageCroppingView.rotateImage(-90);
        }
        else if (v.equals(this.rotateRight)){
            this.imageCroppingView.rotateImage(90);
        }
        else if (v.equals(this.buttonCrop)){
            // A fixed name, so each crop overwrites the previous file.
            File targetFile = new File(getCacheDir(), "/cropped.jpg");
            try {
                targetFile.createNewFile();
                Bitmap cropped = this.imageCroppingView.cropImage();
                if (cropped == null){
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
                else {
                    // Shrinks by powers of two until both sides fit within maxSizeSave. The result
                    // is then written at JPEG quality 80.
                    Bitmap resized = resizeBitmapToMinimalSize(cropped, this.maxSizeSave);
                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        resized.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        fileOutputStream.write(bos.toByteArray());
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent result = new Intent();
                    result.putExtra("path", targetFile.getAbsolutePath());
                    setResult(RESULT_OK,result);
                    finish();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadBitmapIntoCroppingView(){
        final ContentResolver resolver = getContentResolver();
        BitmapLoader bitmapLoader = new BitmapLoader(resolver);
        new Thread(bitmapLoader).start();
    }

    private class BitmapLoader implements Runnable{

        ContentResolver resolver;

        public BitmapLoader(ContentResolver resolver){
            this.resolver = resolver;
        }

        @Override
        public void run() {
            try {
                // Stays 0 when the query returns no row.
                int rotation = 0;
                String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                Cursor cur = getContentResolver().query(uriImage, orientationColumn, null, null, null);
                // The orientation stored in the MediaStore ORIENTATION column, in degrees.
                if (cur != null && cur.moveToFirst()) {
                    rotation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                }
                if (cur != null) {
                    cur.close();
                }
                // Loaded and scaled apart from the field, which onPause may recycle meanwhile.
                Bitmap loaded = MediaStore.Images.Media.getBitmap(resolver, uriImage);
                float size = Math.min(loaded.getHeight(), loaded.getWidth());
                // Only images whose shorter side exceeds maxSizeCropping are scaled. Example:
                // 1000x2000 with a 512 px limit gives coef 0.512 and a 512x1024 result, rotated by
                // the stored orientation in the same pass.
                if (size > maxSizeCropping){
                    float coef = maxSizeCropping / size;
                    Matrix matrix = new Matrix();
                    matrix.setScale(coef, coef);
                    matrix.postRotate(rotation);
                    Bitmap temporaryBitmap = Bitmap.createBitmap(loaded, 0, 0, loaded.getWidth(), loaded.getHeight(), matrix, true);
                    // The full-size source is released as soon as the scaled copy exists.
                    loaded.recycle();
                    loaded = temporaryBitmap;
                }
                bitmap = loaded;
            } catch (Exception ex) {ex.printStackTrace();}

            // setImageBitmap must run on the main thread, so the hand-off is posted to a handler
            // on the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imageCroppingView.setImageBitmap(bitmap);
                    bitmap = null;
                }
            });
        }
    }

    /**
     * Example: 1000x600 with a limit of 256. Ratio goes 1, 2, 4, because 1000/2 is 500, which is
     * over 256, and 1000/4 is 250, which is not. The result is 250x150. The input is recycled only
     * when scaled; at ratio 1 the same object is returned.
     */
    private Bitmap resizeBitmapToMinimalSize(Bitmap bitmap, float minimalSize){
        int ratio = 1;
        // Integer division, so each side is compared after truncation.
        while((bitmap.getHeight()/ratio > minimalSize) || bitmap.getWidth()/ratio > minimalSize){
            ratio = ratio * 2;
        }
        Bitmap resized = bitmap;
        if (ratio != 1){
            Matrix matrix = new Matrix();
            float coef = 1f / ratio;
            matrix.setScale(coef, coef);
            resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        }
        return resized;
    }
}
