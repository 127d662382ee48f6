/*
 * Checked exception for request time-outs. getMessage returns a copy of the message kept in a
 * separate field. The cause-only and no-argument constructors leave that field null, so getMessage
 * then returns null even when the superclass holds "".
 */
package com.zenvito.servicecentre.utils;

public class TimeOutException extends Exception {

    /**
     * 自定义异常类，为了记录请求超时的异常信息
     */

    private static final long serialVersionUID = 1L;
    // 异常信息
    protected String message;

    /**
     * 父类异常
     */
    public TimeOutException() {
        super();
    }

    /**
     * 异常初始化
     *
     * @param msg
     */
    public TimeOutException(String msg) {
        super(msg);
        message = msg;
    }

    /**
     * 获取开发者提供的自定义message,如果没有提供,返回null
     */
    @Override
    public String getMessage() {
        return message;
    }

    public TimeOutException(String msg, Throwable ex) {
        super(msg, ex);
        this.message = msg;
    }

    public TimeOutException(Throwable ex) {
        super("", ex);
    }
}
