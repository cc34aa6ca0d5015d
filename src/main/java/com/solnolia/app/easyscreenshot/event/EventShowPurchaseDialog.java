/*
 * An empty event class; its type alone carries the signal.
 */
package com.solnolia.app.easyscreenshot.event;

public class EventShowPurchaseDialog {
}
