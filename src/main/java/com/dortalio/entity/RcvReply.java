package com.dortalio.entity;

/**
 * 收到的回复，与 Reply 同样的字段
 */
public class RcvReply extends Reply {
}
