/*
 * Plain bean holding two env ids, one for im data and one for forum data; both are null until set.
 */
package com.galnotra.sdk.base.model;

/**
 * The environments that the personal-info page shows the player's data from.
 */
public class EnvInfo {
    private String imEnvId;
    private String forumEnvId;

    public String getImEnvId() {
        return imEnvId;
    }

    public void setImEnvId(String imEnvId) {
        this.imEnvId = imEnvId;
    }

    public String getForumEnvId() {
        return forumEnvId;
    }

    public void setForumEnvId(String forumEnvId) {
        this.forumEnvId = forumEnvId;
    }
}
