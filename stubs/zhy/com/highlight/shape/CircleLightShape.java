// Stand-in for HighLight's circle shape (not served by the registry): clears a circle around the
// highlighted view out of the mask.
package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class CircleLightShape implements HighLight.LightShape {

    @Override
    public void shape(Canvas mask, RectF rectF) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float radius = Math.max(rectF.width(), rectF.height()) / 2f;
        mask.drawCircle(rectF.centerX(), rectF.centerY(), radius, paint);
    }
}
