/*
 * Empty marker interface extended by MvpView. Inside this package it shadows android.view.View,
 * which is why the fragments here write that class fully qualified.
 */
package com.sytetor.anbattery.view;

public interface View {
}
