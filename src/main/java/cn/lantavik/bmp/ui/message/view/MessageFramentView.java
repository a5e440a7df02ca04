/*
 * Marker interface that MessageFrament implements; it declares no methods.
 */
package cn.lantavik.bmp.ui.message.view;

public interface MessageFramentView {
}
