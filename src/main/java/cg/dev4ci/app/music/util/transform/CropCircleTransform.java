/*
 * Glide transformation that takes the centered square of a bitmap and draws it as an anti-aliased
 * circle filling a square bitmap. Nothing is drawn outside the circle. It reuses a pooled bitmap
 * when one is available. getId gives the name Glide uses for this transformation.
 */
package cg.dev4ci.app.music.util.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CropCircleTransform implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;

    public CropCircleTransform( Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleTransform( BitmapPool pool) {
        this.bitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The square side is the shorter edge. E.g. for a 300x200 source: size 200, x 50, y 0, so
        // the shader shifts 50 px left to center the square.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        // The pool returns null when it holds no bitmap of this size and config, and a new bitmap
        // is allocated in that case.
        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // With the radius at half the side, the circle is centered in the square and touches all
        // four edges.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // Wraps the result with the pool, so Glide can return the bitmap to it when the resource
        // is released.
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }

}
