/*
 * Stand-in for the SDK's extension message model (sign-in SDK, not rebuilt).
 */
package com.xinxin.gamesdk.net.model;

public class ExtensionBean {
}
