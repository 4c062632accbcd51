/*
 * Builds a plain GET from the stored url; url must be set first, since Request.Builder rejects a
 * null or malformed URL.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.builder;

import cn.lanbedor.swkdtv.util.OkhttpUtils.request.RequestCall;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder
{
    public GetBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public RequestCall build()
    {
        return new RequestCall(new Request.Builder().url(url).get().build());
    }
}
