/*
 * Renders a view into a JPEG and offers it through a share chooser. doInBackground draws the view
 * above a strip that holds the launcher icon and a two-line caption. It writes the image to a
 * Quran folder under the public Pictures directory and returns a FileProvider URI. onPostExecute
 * runs on the main thread and sends that URI in an ACTION_SEND chooser, or shows a toast when no
 * URI came back. The first execute argument serves as both caption text and file name.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veltenia.salatbn.R;

import app.util.StringHelper;
import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageTask extends AsyncTask<String, Void, Uri> {
    public final Context context;
    public final View view;

    @Override
    public Uri doInBackground(String... strings) {
        Context context = this.context;
        View view = this.view;

        long start = SystemClock.uptimeMillis();

        // Stays null if the launcher icon cannot be decoded. That skips the save and leads
        // onPostExecute to the toast.
        Bitmap bitmap = null;
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        if (logoBitmap != null) {
            int logoWidth = logoBitmap.getWidth();
            int logoHeight = logoBitmap.getHeight();
            int viewHeight = view.getHeight();
            // The cast keeps 5 raw pixels, not dp. With a 1000-pixel-high view and a 144-pixel
            // icon, the bitmap below is 1149 pixels high at the view's width.
            int padding = (int) 5.0f;

            // The view on top, the launcher icon and a two-line caption below it
            bitmap = Bitmap.createBitmap(view.getWidth(), logoHeight + viewHeight + padding, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // The background is read from the AppTheme style and falls back to 0 if the attribute
            // yields no colour.
            TypedArray a = context.obtainStyledAttributes(R.style.AppTheme, new int[] {android.R.attr.windowBackground});
            int backgroundColor = a.getColor(0, 0);
            a.recycle();
            canvas.drawColor(backgroundColor);

            // Drawing the view after the fill lets its transparent areas show the theme background
            // in the image.
            view.draw(canvas);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(dpToPx(14.0f));
            int textColor = ThemeColors.getTextColor(context);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.LEFT);

            // ascent() is negative, so negating it gives the line height, rounded to whole pixels.
            float lineHeight = (int) (-paint.ascent() + 0.5f);

            // Both caption lines start 20dp plus the icon's width from the left. The first
            // baseline sits one line height plus 3dp below the view, and the second sits two line
            // heights plus 7dp below it.
            canvas.drawText(strings[0] + ", " + context.getString(R.string.getapp), dpToPx(20.0f) + logoWidth, dpToPx(3.0f) + (viewHeight + lineHeight), paint);
            canvas.drawText(context.getString(R.string.playstore_shorten), dpToPx(20.0f) + logoWidth, dpToPx(7.0f) + (lineHeight * 2.0f + viewHeight), paint);

            // The icon sits 10dp from the left edge, with its top level with the bottom of the
            // view.
            canvas.drawBitmap(logoBitmap, dpToPx(10.0f), viewHeight, null);
            // Logs the elapsed milliseconds and the bitmap's byte count.
            Timber.d("getImage %d ms %d", StringHelper.elapsedSince(start), bitmap.getByteCount());
        }

        Uri imageUri = null;
        if (bitmap != null) {
            String filename = StringHelper.appendBoth(new StringBuilder(), strings[0], ".jpg");
            try {
                String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Quran";
                File folder = new File(folderPath);
                if (!folder.exists())
                    folder.mkdirs();

                // If the folder still does not exist, FileOutputStream throws
                // FileNotFoundException, an IOException caught below, and the method returns null.
                File file = new File(folder, filename);
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                stream.flush();
                stream.close();

                // The authority is the package name plus .fileprovider. It must match a declared
                // FileProvider authority, or getUriForFile throws IllegalArgumentException.
                imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IOException e) {
                Timber.e(e);
            }
        }

        return imageUri;
    }

    @Override
    public void onPostExecute(Uri imageUri) {
        if (imageUri != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/jpg");
            // The read grant lets the receiving app open the content URI without its own storage
            // access.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
        } else {
            Toast.makeText(context, R.string.permission_save_in_sdcard_unable, Toast.LENGTH_SHORT).show();
        }
    }

    public ShareImageTask(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Converts dp to pixels with the system display metrics rather than the context's.
     */
    private static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
