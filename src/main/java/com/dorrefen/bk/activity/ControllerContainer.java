/*
 * Holds the new view, its container, the replaced view and the replaced controller, which are set
 * in the constructor and never changed. GroupController.replaceView stores it as the obj of a
 * lock-input message while the views animate.
 */
package com.dorrefen.bk.activity;

import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.controller.Controller;

/**
 * To be used with the LockInputMessage
 */
public class ControllerContainer {

  private View mView;
  private ViewGroup mContainer;
  private View mOldView;
  private Controller mOldController;

  public ControllerContainer(View pView, ViewGroup pContainer, View pOldView, Controller pOldController) {
    mView = pView;
    mContainer = pContainer;
    mOldView = pOldView;
    mOldController = pOldController;

  }

  public View getView() {
    return mView;
  }

  public ViewGroup getContainer() {
    return mContainer;
  }

  public View getOldView() {
    return mOldView;
  }

  public Controller getOldController() {
    return mOldController;
  }
}
