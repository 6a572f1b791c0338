/*
 * Reports game-side role events to EventUtil, each tagged with the logged-in user id, or with an
 * empty string when no one is logged in. The three fixed events send role id, server id, level and
 * vip in that order. customEvent lets the caller choose the event name and the extra values.
 */
package com.brarorio.ast.hwsdk.manager;

import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameDataUploadManage {

    /**
     * 创建新角色时上传角色和服务器信息
     *
     * @param roleId   角色ID
     * @param serverId 服务器ID
     */
    public static void create(String roleId, String serverId, String level, String vip) {
        // Reads the user from the platform singleton at the moment of the call.
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        EventUtil.log("create", userInfo == null ? "" : userInfo.getUserId(), roleId, serverId, level, vip);
    }

    /**
     * 登陆游戏时上传角色和服务器信息
     *
     * @param roleId   角色ID
     * @param serverId 服务器ID
     */
    public static void login(String roleId, String serverId, String level, String vip) {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        EventUtil.log("login", userInfo == null ? "" : userInfo.getUserId(), roleId, serverId, level, vip);
    }

    /**
     * 玩家级别提升时上传角色和服务器信息
     *
     * @param roleId   角色ID
     * @param serverId 服务器ID
     */
    public static void levelUp(String roleId, String serverId, String level, String vip) {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        EventUtil.log("levelUp", userInfo == null ? "" : userInfo.getUserId(), roleId, serverId, level, vip);
    }

    /**
     * 自定义事件
     *
     * @param flag  事件
     * @param param 参数
     */
    public static void customEvent(String flag, Object... param) {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String baseParams = "";
        if (userInfo != null) {
            baseParams = userInfo.getUserId();
        }
        // The user id always comes first, then the caller's values in order; for example, user u1
        // calling customEvent("buy", "gem", 5) logs buy with u1, gem, 5.
        List<Object> pList = new ArrayList<>();
        pList.add(baseParams);
        pList.addAll(Arrays.asList(param));
        EventUtil.log(flag, pList.toArray());
    }


}
