/*
 * Keeps OkHttp cookies per HttpUrl: add a list for a URL, read them back by URL or all together,
 * and remove one cookie or all of them.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore
{
    void add(HttpUrl uri, List<Cookie> cookie);

    List<Cookie> get(HttpUrl uri);

    List<Cookie> getCookies();

    boolean remove(HttpUrl uri, Cookie cookie);

    boolean removeAll();
}
