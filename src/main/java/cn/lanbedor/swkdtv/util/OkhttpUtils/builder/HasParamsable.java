/*
 * Builders that take request parameters, either as a whole map or one key-value pair at a time,
 * each call returning a builder.
 */
package cn.lanbedor.swkdtv.util.OkhttpUtils.builder;

import java.util.Map;

public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String, String> params);
    OkHttpRequestBuilder addParams(String key, String val);
}
