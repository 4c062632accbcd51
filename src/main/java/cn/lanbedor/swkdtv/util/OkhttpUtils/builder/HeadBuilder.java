/*
 * Builds a HEAD request from the url, tag, params, headers and id a GET builder gathers, passing
 * null for both leading constructor arguments.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.builder;

import cn.lanbedor.swkdtv.util.OkhttpUtils.request.OtherRequest;
import cn.lanbedor.swkdtv.util.OkhttpUtils.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers,id).build();
    }
}
