package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;

import java.util.Stack;

/**
 * Shows one child controller at a time in the content frame; the top of the stack is the visible
 * one.
 */
public abstract class NavigationController extends GroupController {

	/**
	 * Controller stack; the top is the visible controller
	 */
	protected final Stack<Controller> stack = new Stack<Controller>();
	private FrameLayout mViewFrame;

	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		// setRoot adds views to this frame, so it must run after this.
		mViewFrame = (FrameLayout)findViewById(R.id.content);
	}
	
	/**
	 * By default we add the controller layout to the super view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.controller_main, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Start and resume assume setRoot has run, while pause and stop tolerate an empty stack.
		stack.peek().onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		stack.peek().onResume();
	}
	
	@Override
	public void onPause() {
		if(!stack.isEmpty())
			stack.peek().onPause();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		if(!stack.isEmpty())
			stack.peek().onStop();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Destroys top-down and leaves the stack empty, so a later onPause or onStop does nothing.
		while(!stack.isEmpty()) {
			Controller oldController = stack.pop();
			oldController.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Notifies the root and the top controller of the stack that an update of data has been made
	 */
	@Override
	public void update(final OBSERVER_TYPE... observerType) {
		// notify the first controller about updates, except startScreenController(main-menu)
		if (!(stack.firstElement() instanceof StartScreenController)) {
			// The top is updated only when it differs from the root, so no controller is updated
			// twice.
			stack.firstElement().update(observerType);
		}
		// notify the overlay controller
		if (stack.size() > 1) {
			stack.peek().update(observerType);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NavigationController.this.update();
			}
		});
	}

	/**
	 * Initializes controller stack by given controller-class and bundle.
	 * @param controllerClass the controller-class
	 * @param mBundle arguments for the controller.
	 */
	public void setRoot(Class<? extends Controller> controllerClass, Bundle mBundle) {
		// The root can be set only once.
		if (!stack.empty()) throw new IllegalStateException("this navigation controller already has controllers added to it.");
		
		Controller controller = Controller.create(controllerClass, mBundle, activity(), this);
		controller.createView(LayoutInflater.from(activity()), null); 
		stack.push(controller);
		
		mViewFrame.removeAllViews();
		mViewFrame.addView( controller.getView() );
	}

	/**
	 * Clears the backstack of any hierarchy.
	 */
	public void showRoot() {
		Controller top = stack.firstElement();

		if (top instanceof StartScreenController) {
			((StartScreenController) top).updateWorldSelector();
		}

		// Only the former top gets onPause and onStop; controllers popped between it and the root
		// get no callbacks.
		if (!stack.lastElement().equals(top)) {
			Controller oldController = stack.peek();
			while (stack.size() > 1) {
				stack.pop();
			}
			oldController.onPause();
			oldController.onStop();

			stack.peek().onStart();
			stack.peek().onResume();

			super.replaceView(mViewFrame, top.getView() , R.anim.show_root_in, R.anim.show_root_out, oldController);
		}
	}

	/**
	 * Method that is called when a back-button is pressed.
	 * This controls back-navigation in screens.
	 */
	@Override
	public void onBackPressed() {
		stack.peek().onBackPressed();
	}
	
	/**
	 * Pushes a controller upon a stack.
	 * @param controllerClass the controller-class e.g. StartScreenController.class
	 * @param mBundle arguments for the new controller.
	 */
	private void pushController(Class<? extends Controller> controllerClass, Bundle mBundle) {
		// Push this controller
		// --------------------
		stack.peek().onPause();
		stack.peek().onStop();

		Controller oldController = null;
		// The root is never passed as oldController; it stays null when the root is the top.
		if (stack.size() > 1)
			oldController = stack.peek();

		if (context().session != null && onLowMemory)
			context().session.database.onMemoryTrim(activity());

		if (mBundle == null) {
			mBundle = new Bundle();
		}
		// Always overwrites "isModal", including in a caller's bundle; a null bundle becomes an
		// empty one.
		mBundle.putBoolean("isModal", false);
		Controller controller = Controller.create(controllerClass, mBundle, activity(), this);
		stack.push(controller);
		
		
		controller.createView(LayoutInflater.from(activity()), null);
		replaceView(mViewFrame, stack.peek().getView() , R.anim.slide_in_right, R.anim.slide_out_left, oldController);
		// Start and resume run only after the new view has been swapped in.
		controller.onStart();
		controller.onResume();
		
		
	}

	@Override
	public void openController(Class<? extends Controller> controllerClass, Bundle mBundle) {
		// While the activity's input is locked, the request is dropped silently.
		if(!activity().isInputLocked()) {
			pushController(controllerClass, mBundle);
		}
	}

	@Override
	public void closeController() {
		if (stack.size() <= 1) {
			// With only the root left, closing is handed to the parent.
			parent().closeController();
		} else {
			stack.peek().onPause();
			stack.peek().onStop();
			Controller oldController = stack.pop();
			if (stack.size() > 1) {
				// The root keeps its view; any other revealed controller gets onCreate and a new
				// view.
				stack.peek().onCreate();
				stack.peek().createView(LayoutInflater.from(activity()), null);
			}
			replaceView(mViewFrame, stack.peek().getView(), R.anim.slide_in_left, R.anim.slide_out_right, oldController);
			stack.peek().onStart();
			stack.peek().onResume();
		}

	}

	/**
	 * Checks whether a controller of the given class is on the stack.
	 * 
	 * @param controllerClass
	 * @return true if such a controller is on the stack
	 */
	public boolean isControllerOnStack(Class<? extends Controller> controllerClass) {
		for (Controller controller : stack) {
			if(controllerClass.isInstance(controller))
				return true;
		}
		return false;
	}
	
	/**
	 * Checks if the parameter of controller is already on stack<br>
	 * If it already exists the stack will be closed until this controller is at
	 * the top of the stack<br>
	 * If it not exists, the stack is closed down to the root controller
	 * 
	 * @param controllerClass
	 * @return boolean controllerFound
	 */
	public boolean popUntilControllerFound(Class<? extends Controller> controllerClass) {
		// Matches the exact class, unlike isControllerOnStack, which also accepts subclasses.
		boolean controllerFound = false;

		//Retrieve the class of the top controller of the stack
		Class<? extends Controller> stackControllerClass = stack.peek().getClass();
		
		//If top of the stack is not the wanted controller, pop until it is found
		if (stackControllerClass != controllerClass) {
			if (stack.size() > 1) {
				stack.peek().onPause();
				stack.peek().onStop();
				// Only the old top gets pause, stop and destroy. If nothing matches, popping stops
				// at the root and false is returned.
				stack.peek().onDestroy();
				
				while (stack.size() > 1 && !controllerFound) {
					stack.pop();
					if (stack.peek().getClass() == controllerClass) {
						controllerFound = true;
					}
				}
				
				stack.peek().onStart();
				stack.peek().onResume();
				mViewFrame.removeAllViews();
				mViewFrame.addView(stack.peek().getView());

				
				GroupController group = stack.peek().parent();
				if(group != null) {
					if(group instanceof TitleController)
						((TitleController) group).updateTitlebar();
				}
			}
		} else {
			controllerFound = true; //Top of the stack is already the controller wanted
		}
		return controllerFound;
	}

	/**
	 * @return top of the stack controller
	 */
	public Controller getCurrentController() {
		// Null when empty, while isMultiTouch peeks without this check.
		return (!stack.isEmpty()) ? stack.peek() : null;
	}

	@Override
	public boolean isMultiTouch() {
		return stack.peek().isMultiTouch();
	}

}
