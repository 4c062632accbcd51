/*
 * Read-only holder for the token and openid; nothing in this class sets the fields.
 */
package cn.lanbedor.swkdtv.bean;

/**
 * 登录服务返回的 access_token JSON
 */
public class Access_token {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
