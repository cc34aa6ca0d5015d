/*
 * Declares one method, check, that returns a yes-or-no answer.
 */
package com.solnolia.app.easyscreenshot.ui.base;

/**
 * 这是一个条件接口。
 */
public interface Condition {
    boolean check();
}
