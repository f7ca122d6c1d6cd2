/*
 * Stand-in for the publisher SDK's real-name upload: the data's fields and the player id.
 */
package com.ms.sdk.plugin.channel.bean;

public class UserEventDataUpload {
    public String realNameFlag;
    public String minors;
    public String age;
    public String pid;

    public UserEventDataUpload(UserEventData data) {
        realNameFlag = data.realNameFlag;
        minors = data.minors;
        age = data.age;
    }
}
