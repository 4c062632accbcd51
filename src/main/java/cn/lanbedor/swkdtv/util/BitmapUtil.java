/*
 * Turns any bitmap into a round image at the requested size with a white ring around it.
 */
package cn.lanbedor.swkdtv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtil {
    /**
     * 把图片缩放到 width x height，裁成圆形，并加上宽 border 的白边
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int width, int height, int border) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The shorter side sets the radius so the circle fits: 100x80 gives 40.
        float radius = Math.min(width, height) / 2f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // A full white disc goes down first; the image disc drawn on top is border pixels smaller,
        // leaving a white ring of that width.
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);

        // The shader paints the scaled image at its own coordinates, which match the output's
        // because both are width x height.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(width / 2f, height / 2f, radius - border, paint);
        return output;
    }
}
