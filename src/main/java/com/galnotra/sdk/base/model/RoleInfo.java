/*
 * Mutable, serializable bean of the game's role. String fields start empty rather than null and
 * numbers start at zero, so an unset field reads as "" or 0.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/** The game role that the game reports: ids, names, levels and creation time (ms). */
public class RoleInfo implements Serializable {
    private String roleId = "";
    private String roleName = "";
    /**
     * Numeric server id; serverIdForReport below is a separate string, and setting one never
     * changes the other.
     */
    private int serverId;
    private String serverIdForReport = "";
    private String serverName = "";
    private int level;
    private int vipLevel;
    /**
     * Stays 0 until the game sets it.
     */
    private long createRoleTime;

    public String getRoleId() {
        return roleId;
    }

    /**
     * Setters store what they get, so passing null replaces the "" default with null.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerIdForReport() {
        return serverIdForReport;
    }

    public void setServerIdForReport(String serverIdForReport) {
        this.serverIdForReport = serverIdForReport;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }
}
