/*
 * Marks an object that can hand out its CookieStore.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.cookie.store;

public interface HasCookieStore
{
    CookieStore getCookieStore();
}
