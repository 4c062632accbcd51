/*
 * Serializable type with no fields or behaviour of its own.
 */
package cn.lanbedor.swkdtv.bean;

import java.io.Serializable;

public class Market implements Serializable {
}
