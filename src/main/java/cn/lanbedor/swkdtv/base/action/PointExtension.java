/*
 * Point difference a minus b, returned as a new PointF.
 */
package cn.lanbedor.swkdtv.base.action;

import android.graphics.PointF;

public class PointExtension {
	public static PointF ccpSub(PointF a, PointF b) {
		return new PointF(a.x - b.x, a.y - b.y);
	}
}
