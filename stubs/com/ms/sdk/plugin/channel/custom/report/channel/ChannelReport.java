/*
 * Stand-in for the publisher SDK's report annotation, read at run time from the method it marks.
 */
package com.ms.sdk.plugin.channel.custom.report.channel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ChannelReport {
    String eventId();
}
