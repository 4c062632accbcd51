package cn.lanbedor.swkdtv.base.sprite;

import java.util.Comparator;

public class SpritesZOrderCompare implements Comparator{

	/**
	 * Z轴排序，根据sprite的tag进行排序
	 * @param spritePre
	 * @param spriteNext
	 */
	@Override
	public int compare(Object spritePre, Object spriteNext) {
		Sprite first = (Sprite)spritePre;
		Sprite second = (Sprite)spriteNext;
		// Ascending by tag, so TAG_ORIGIN (-1) sorts before tags of 0 and up.
		return first.getTag() - second.getTag();
	}

}
