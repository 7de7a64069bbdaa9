/*
 * Holds an immutable role and server identity, read once from the page's enterGame JSON. Each
 * missing key becomes an empty string. WWTHttpUtil.getOrder sends the role and server names from
 * it along with an order.
 */
package com.quasarel.proxy.framework.bean;

import org.json.JSONObject;

/**
 * The role the player entered the game with (the page's enterGame JSON).
 */
public class WDRoleInfo {
    private final String roleId;
    private final String roleName;
    private final String serverId;
    private final String serverName;

    public WDRoleInfo(JSONObject json) {
        roleId = json.optString("role_id");
        roleName = json.optString("role_name");
        serverId = json.optString("server_id");
        serverName = json.optString("server_name");
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
