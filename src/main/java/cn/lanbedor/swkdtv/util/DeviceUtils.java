/*
 * Keeps one device id in shared data under a fixed key and hands it out through a single shared
 * instance.
 */
package cn.lanbedor.swkdtv.util;

import android.content.Context;

import java.util.UUID;

/**
 * 设备标识：首次调用时生成并保存，之后每次返回同一个值
 */
public class DeviceUtils {
    private static final String KEY_UUID = "lanbedor_device_uuid";
    private static final DeviceUtils instance = new DeviceUtils();

    public static DeviceUtils getInstance() {
        return instance;
    }

    public String runCheckUUID(Context context) {
        String uuid = SharedDataUtil.getString(context, KEY_UUID);
        // Only an empty stored value causes a new random UUID, which is saved so every later call
        // returns the same one.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedDataUtil.setString(context, KEY_UUID, uuid);
        }
        return uuid;
    }
}
