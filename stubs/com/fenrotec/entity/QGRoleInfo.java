package com.fenrotec.entity;

/**
 * Stand-in for the sign-in/billing SDK's role info: it keeps what the game sets.
 */
public class QGRoleInfo {
    public String roleId;
    public String roleName;
    public String serverName;
    public String roleLevel;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
