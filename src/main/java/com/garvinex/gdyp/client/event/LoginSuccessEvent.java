/*
 * Immutable event naming which kind of account just logged in, fixed at construction.
 */
package com.garvinex.gdyp.client.event;

/**
 * 登录成功事件
 */
public class LoginSuccessEvent {
    /** 0 企业, 1 个人 */
    private int type;

    public LoginSuccessEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
