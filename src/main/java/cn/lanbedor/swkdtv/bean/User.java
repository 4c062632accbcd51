/*
 * Read-only holder for nickname, sex and head image URL; there are no setters, so each getter
 * returns null until something outside the class fills the fields.
 */
package cn.lanbedor.swkdtv.bean;

import java.io.Serializable;

/**
 * 登录用户信息，由登录服务返回的用户信息 JSON 填充
 */
public class User implements Serializable {
    private String nickname;
    private String sex;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
