package eu.torvaza.io;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import eu.torvaza.BaseApplication;
import eu.torvaza.http.HttpHelper;
import eu.torvaza.http.HttpResponseObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * A helper class for image functionalities 
 *
 */
public class ImageHelper {

    /**
     * Creates a new bitmap scaled to fit a certain width and height, keeping the aspect ratio
     * 
     * @param b the source bitmap
     * @param destWidth the desired width
     * @param destHeight the desired height
     * @return the scaled bitmap
     */
    public static Bitmap getScaledBitmap(Bitmap b, float destWidth, float destHeight){
        int width = b.getWidth();
        int height = b.getHeight();

        float xScale = destWidth / width;
        float yScale = destHeight / height;
        // Taking the smaller factor makes the whole image fit inside the target box. For example,
        // 400x200 into 100x100 gives xScale 0.25 and yScale 0.5, so 0.25 is used and the result is
        // 100x50.
        float scale = Math.min(xScale, yScale);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
    }
    
    /**
     * Creates a new bitmap stretched to exactly a certain width and height
     * 
     * @param b the source bitmap
     * @param destWidth the desired width
     * @param destHeight the desired height
     * @return the resized bitmap
     */
    public static Bitmap getCroppedBitmap(Bitmap b, float destWidth, float destHeight){
        int width = b.getWidth();
        int height = b.getHeight();

        // The two axes are scaled separately, so the aspect ratio is not kept. For example,
        // 400x200 into 100x100 uses 0.25 and 0.5 and gives exactly 100x100.
        float xScale = destWidth / width;
        float yScale = destHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);

        return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
    }


    /**
     * Gets a bitmap from file cache
     * 
     * @param fileName the cached file path
     * @return the bitmap, or null if it isn't cached
     */
    public Bitmap getBitmap(String fileName){
        return getBitmap(fileName, null);
    }

    /**
     * Gets a bitmap from file cache, or downloads it and stores it in the cache
     * 
     * @param fileName the cached file path
     * @param url the address to download from when the file isn't cached
     * @return the bitmap, or null
     */
    public Bitmap getBitmap(String fileName, String url){
        Bitmap b = null;
        // An existing cached file always wins and the url is then ignored. With an empty fileName
        // the download happens but nothing is cached.
        if(!TextUtils.isEmpty(fileName) && new File(fileName).exists())
            b = decodeFile(fileName);
        else if(!TextUtils.isEmpty(url)){
            b = getBitmapFromUrl(url);
            // writeFile does nothing when the download returned null, so a failed download leaves
            // no file behind.
            if(!TextUtils.isEmpty(fileName))
                writeFile(b, fileName);
        }
        return b;
    }

    /**
     * Creates a bitmap with a custom rounded frame across a bitmap from cache 
     * 
     * @param fileName the cached file path
     * @param url the address to download from when the file isn't cached
     * @return the rounded bitmap, or null
     */
    public Bitmap getRoundedBitmap(String fileName, String url){
        Bitmap b = getBitmap(fileName, url);
        if(b!=null){
            Bitmap bitmap = b;
            Drawable myDrawable = new BitmapDrawable(bitmap);
            Bitmap imageRounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(imageRounded);
            Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The application instance must already exist, since its resources supply the display
            // density.
            Resources r = BaseApplication.getInstance().getApplicationContext().getResources();
            // Converts 25dp to pixels using the screen density, so at density 2.0 the radius is
            // 50px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
            // The opaque rounded shape is the mask. It must be drawn before the layer is opened.
            canvas.drawRoundRect(rect, px,px, mpaint);// Round Image Corner
            // SRC_IN is applied when the layer is restored, so the image keeps only the pixels
            // covered by the mask. The mode must be set before saveLayer, because the layer copies
            // its paint at that point.
            mpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            myDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.saveLayer(rect, mpaint, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            myDrawable.draw(canvas);
            canvas.restore();
            float borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
            Bitmap immutable = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(immutable);
            RectF borderRect = new RectF(borderWidth, borderWidth, bitmap.getWidth() - borderWidth, bitmap.getHeight() - borderWidth);
            Paint mpaintB = new Paint(Paint.ANTI_ALIAS_FLAG);
            mpaintB.setColor(Color.RED);
            // The red never reaches the output. It only marks the inner area for the SRC_OUT pass
            // below, which clears that area.
            c.drawRoundRect(borderRect, px, px, mpaintB);

            // darken everything outside the inner rounded rectangle to form the frame
            Paint mpaintC = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_OUT keeps the new paint only where the red fill has no alpha. This leaves a
            // translucent black band between borderRect and rect, with a transparent centre.
            mpaintC.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)); 
            mpaintC.setColor(Color.argb(100, 0, 0, 0));
            // Using the same radius as the mask keeps the band inside the rounded corners.
            c.drawRoundRect(rect, px, px, mpaintC); 


            // The band is drawn over the rounded image with normal blending, so only the edge is
            // darkened.
            canvas.drawBitmap(immutable, 0f, 0f, null);
            canvas.save();

            // writeFile never overwrites an existing file, so this only stores the rounded image
            // when nothing exists at fileName yet.
            writeFile(imageRounded, fileName);

            return imageRounded; 
        } else
            return null;
    }

    /**
     * Creates a bitmap with a custom rounded frame across a bitmap 
     * 
     * @param bmp the source bitmap
     * @return the rounded bitmap, or null
     */
    public Bitmap getRoundedBitmap(Bitmap bmp){
        // These defaults of 25dp radius and 1dp border match the cached overload.
        return getRoundedBitmap(bmp, 25, 1);
    }

    /**
     * Creates a bitmap with a custom rounded frame across a bitmap 
     * 
     * @param bmp the source bitmap
     * @param cornerRadius the corner radius in dp
     * @param borderWidth the border width in dp
     * @return the rounded bitmap, or null
     */
    public Bitmap getRoundedBitmap(Bitmap bmp, int cornerRadius, int borderWidth){
        if(bmp!=null){
            Bitmap bitmap = bmp;
            Drawable myDrawable = new BitmapDrawable(bitmap);
            Bitmap imageRounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(imageRounded);
            Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Resources r = BaseApplication.getInstance().getApplicationContext().getResources();
            // Same dp-to-pixel conversion as above: cornerRadius 10 at density 3.0 gives 30px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, r.getDisplayMetrics());
            canvas.drawRoundRect(rect, px,px, mpaint);// Round Image Corner
            mpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            myDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.saveLayer(rect, mpaint, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            myDrawable.draw(canvas);
            canvas.restore();
            float bWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, r.getDisplayMetrics());
            Bitmap immutable = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(immutable);
            RectF borderRect = new RectF(bWidth, bWidth, bitmap.getWidth() - bWidth, bitmap.getHeight() - bWidth);
            Paint mpaintB = new Paint(Paint.ANTI_ALIAS_FLAG);
            mpaintB.setColor(Color.RED);
            c.drawRoundRect(borderRect, px, px, mpaintB);

            // darken everything outside the inner rounded rectangle to form the frame
            Paint mpaintC = new Paint(Paint.ANTI_ALIAS_FLAG);
            mpaintC.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)); 
            mpaintC.setColor(Color.argb(100, 0, 0, 0));
            c.drawRoundRect(rect, px, px, mpaintC); 


            canvas.drawBitmap(immutable, 0f, 0f, null);
            canvas.save();

            return imageRounded; 
        } else
            return null;
    }

    /**
     * Decodes a bitmap from a file
     * 
     * @param bitmapFilePath the file path
     * @return the decoded bitmap, or null
     */
    private Bitmap decodeFile(String bitmapFilePath){
        return BitmapFactory.decodeFile(bitmapFilePath);
    }

    /**
     * Download a bitmap
     * 
     * @param url the address to download from
     * @return the decoded bitmap, or null
     */
    private Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        BufferedInputStream buf=null;
        if(!TextUtils.isEmpty(url)){
            // Any exception from the request or the decoding is printed and results in null, never
            // a throw.
            try {
                HttpResponseObject response = new HttpHelper(url).get();
                // A bitmap is decoded only when the request recorded no exception and returned a
                // body. Otherwise null is returned.
                if (response.Ex == null && response.Data != null) {
                    buf=new BufferedInputStream(response.Data);
                    bitmap = BitmapFactory.decodeStream(buf);
                }
            } catch (Exception e) {  
                e.printStackTrace();
            } finally{
                // Closing in finally releases the stream even when decoding fails.
                try{
                    if(buf!=null)
                        buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Writes a bitmap as PNG to a file, unless the file already exists
     * 
     * @param b the bitmap to write
     * @param fileName the target file path
     */
    private void writeFile(Bitmap b, String fileName) {        
        if(b!=null && !TextUtils.isEmpty(fileName)){
            String foldPath = FileHelper.getFilePath(fileName);
            File fold = new File(foldPath);
            // The result of mkdirs is not checked. If the folder can't be created, opening the
            // file fails and that exception is caught below.
            if(!fold.exists())
                fold.mkdirs();//it can create missing parent folders
            OutputStream fOut = null;
            try {
                File file = new File(fileName);
                // An existing file is never replaced, so the first image written to a path stays
                // there.
                if(!file.exists()){
                    fOut = new FileOutputStream(fileName);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(fOut!=null){
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
