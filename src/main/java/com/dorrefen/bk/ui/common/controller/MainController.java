/*
 * Keeps a stack of child controllers and shows only the top one's view inside the content
 * container, driving each child's lifecycle calls by hand as controllers are opened, closed or
 * reset to the root. A covered controller is paused, stopped and destroyed, and its view is built
 * again with createView when it comes back on top. The root controller is kept in a field so
 * showRoot can rebuild it after emptying the stack. setRoot may run before onViewCreated, so the
 * content container is filled only once it exists.
 */
package com.dorrefen.bk.ui.common.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.NavigationController;
import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.ext.ILoginWorldsLoader;

public class MainController extends NavigationController {
	private Controller rootController;
	
	private ViewGroup mViewContent;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		mViewContent = (ViewGroup) findViewById(R.id.content);
	}

	@Override
	public void openController(Class<? extends Controller> controllerClass, Bundle arguments) {
		// Only the current top is torn down. Its view is removed before onDestroy and is built
		// again in closeController when it returns to the top.
		stack.peek().onPause();
		stack.peek().onStop();
		mViewContent.removeAllViews();

		stack.peek().onDestroy();

		Controller controller = Controller.create(controllerClass, arguments, this.activity(), this);
		controller.createView(LayoutInflater.from(activity()), null);
		controller.onStart();
		controller.onResume();
		this.stack.push(controller);

		mViewContent.addView(controller.getView());
	}

	@Override
	public void closeController() {
		// With one controller or none left there is nothing to go back to, so closing passes up to
		// the parent.
		if (stack.size() <= 1) {
			parent().closeController();
		} else {
			Controller oldController = stack.pop();
			oldController.onPause();
			oldController.onStop();
			mViewContent.removeAllViews();
			oldController.onDestroy();

			// The uncovered controller was destroyed when it was covered, so its view is created
			// again before it is started and resumed.
			stack.peek().createView(LayoutInflater.from(activity()), null);
			mViewContent.addView(stack.peek().getView());

			stack.peek().onStart();
			stack.peek().onResume();
		}
	}

	@Override
	public void setRoot(Class<? extends Controller> controllerClass, Bundle bundle) {
		if (!stack.empty()) {
			throw new IllegalStateException("this navigation rootController already has controllers added to it.");
		}
		rootController = Controller.create(controllerClass, bundle, activity(), this);
		rootController.createView(LayoutInflater.from(activity()), null);
		stack.push(rootController);
		if (mViewContent != null) {
			mViewContent.removeAllViews();
			mViewContent.addView(rootController.getView());
		}
	}

	@Override
	public void showRoot() {
		if (!stack.isEmpty()) {
			stack.peek().onPause();
			stack.peek().onStop();
			// Every controller, the root included, is destroyed here. The root is then pushed back
			// and gets a fresh view.
			while (!stack.isEmpty()) {
				Controller controller = stack.pop();				
				controller.onDestroy();
			}
		}
		
		stack.push(rootController);
		inflateRootController();
		System.gc();
	}
	
	private void inflateRootController() {
		rootController.createView(LayoutInflater.from(activity()), null);
		rootController.onStart();
		rootController.onResume();
		mViewContent.removeAllViews();
		mViewContent.addView(rootController.getView());
	}

	@Override
	public void update() {
		for (Controller c : stack) {
			c.update();
		}
	}

	public void onLastModalControllerDestroyed() {
		if (stack.peek() instanceof StartScreenController) {
			context().getAdvertisingManagers().onEnteredInterstitialPointWithName("Main menu");
		}
	}

	/**
	 * Asks every controller on the stack that loads login worlds to reload its list.
	 */
	@Deprecated
	public void reloadWorlds() {
		for (Controller c: stack) {
			if (c instanceof ILoginWorldsLoader) {
				((ILoginWorldsLoader) c).reloadLoginWorldList();				
			}
		}
	}
}
