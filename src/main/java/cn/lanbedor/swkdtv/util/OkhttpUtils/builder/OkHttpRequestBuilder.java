/*
 * Common base of request builders: holds the url that a subclass turns into a RequestCall.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.builder;

import cn.lanbedor.swkdtv.util.OkhttpUtils.request.RequestCall;

public abstract class OkHttpRequestBuilder
{
    protected String url;

    public abstract RequestCall build();
}
