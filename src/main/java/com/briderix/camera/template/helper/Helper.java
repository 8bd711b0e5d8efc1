package com.briderix.camera.template.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.briderix.camera.template.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Helper {

    /**
     * Draws the view into a bitmap and writes it as a JPEG, named by MainActivity.createFileName,
     * into the folder, which is made when missing. The media scanner is then told of the new file.
     */
    public static void SavePic(String folder, View view, Context context) {
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        File directory = new File(folder);
        // The result of mkdirs is not checked. A folder that cannot be made shows up as the
        // IOException below.
        directory.mkdirs();
        File file = new File(directory, MainActivity.createFileName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most detail. JPEG keeps no alpha.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.v("ERROR", e.toString());
            // A file that failed to write is never broadcast to the scanner.
            return;
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }
}
