package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SocializeEntity, the shared item a post reports back; the
 * app never looks into it.
 */
public class SocializeEntity {
}
