/*
 * Stand-in for the share SDK's platform list (its obfuscated name kept as the app uses it).
 */
package com.umeng.socialize.c;

/**
 * Only four platforms here; Umeng's platform list has many more.
 */
public enum a {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
