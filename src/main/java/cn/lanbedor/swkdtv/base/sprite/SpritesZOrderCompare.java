/*
 * Orders sprites by ascending tag for z-order sorting, so lower tags sort first.
 */
package cn.lanbedor.swkdtv.base.sprite;

import java.util.Comparator;

public class SpritesZOrderCompare implements Comparator<Sprite>{

	/**
	 * Z轴排序，根据sprite的tag进行排序
	 * @param first
	 * @param second
	 */
	@Override
	public int compare(Sprite first, Sprite second) {
		return first.getTag() - second.getTag();
	}

}
