/*
 * Stand-in for the publisher SDK's real-name data of a channel user, with null-safe comparisons.
 */
package com.ms.sdk.plugin.channel.bean;

import java.util.Objects;

public class UserEventData {
    public String realNameFlag;
    public String minors;
    public String age;

    public boolean equalsRealNameFlag(String realNameFlag) {
        return Objects.equals(this.realNameFlag, realNameFlag);
    }

    public boolean equalsMinors(String minors) {
        return Objects.equals(this.minors, minors);
    }

    public boolean equalsAge(String age) {
        return Objects.equals(this.age, age);
    }
}
