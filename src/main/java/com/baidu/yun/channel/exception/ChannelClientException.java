/*
 * Checked exception that carries only a text message and no cause.
 */
package com.baidu.yun.channel.exception;

public class ChannelClientException extends Exception {

    private static final long serialVersionUID = 4666593066875898324L;

    public ChannelClientException(String msg) {
        super(msg);
    }

}
