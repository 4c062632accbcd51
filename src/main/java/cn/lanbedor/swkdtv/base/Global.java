/*
 * Holds app-wide mutable static settings and a helper that builds shuffled index arrays.
 */
package cn.lanbedor.swkdtv.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Global {
	public static boolean lowMemory=false;
	public static float g_sy_rate=1;
	public static float g_sx_rate=1;
	public static int basic_frame=20;
	public static int anim_interval=5;

	/**
	 * Returns 0 to len-1 in random order; len 4 might give [2, 0, 3, 1], and len 0 gives an empty
	 * array.
	 */
	public static Integer[] disorderArray(int len){
		Integer[] disorders=new Integer[len];
		List<Integer> disOrderList=new ArrayList<Integer>();
		for(int i=0;i<len;i++){
			disOrderList.add(i);
		}
		Collections.shuffle(disOrderList);
		disOrderList.toArray(disorders);
		return disorders;
	}
}
