/*
 * Stand-in for the publisher SDK's signed-in account.
 */
package com.ms.sdk.plugin.login.bean;

public class MSLDAccount {
    public String openId;
    public String playerId;
    public String phoneNumber;
}
