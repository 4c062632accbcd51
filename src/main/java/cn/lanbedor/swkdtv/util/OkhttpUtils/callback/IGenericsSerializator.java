package cn.lanbedor.swkdtv.util.OkhttpUtils.callback;

/**
 * 用来对 数据进行转型,可以用google的Gson或阿里的fastJson。
 */
public interface IGenericsSerializator
{
    <T> T transform(String response, Class<T> classOfT);
}
