package com.solnolia.app.easyscreenshot.ui.base;

/**
 * 这是一个标记，当标识某个对象时，实现该接口即可
 */

public interface Marker {
}
