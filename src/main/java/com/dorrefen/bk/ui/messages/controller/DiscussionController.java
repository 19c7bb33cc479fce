/*
 * Shows the player's message list and lets the player open, select and delete messages. update()
 * chooses between a reload through loadMessages and a plain refresh, using a cached unread count
 * and a flag that is reset on every resume. loadMessages fetches messages over the network and
 * then notifies observers. The selection set is shared with the DiscussionSection that fills the
 * list, and the edit button toggles edit mode in both this controller and its data source.
 * onDeleteMessages removes the selected discussions and system messages locally and on the server,
 * then redraws the edit bar through updateEditMode.
 */
package com.dorrefen.bk.ui.messages.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.model.AbstractMessage;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Messages;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.messages.datasource.DiscussionDataSource;
import com.dorrefen.bk.ui.messages.section.DiscussionSection;
import com.dorrefen.bk.ui.report.controller.ReportController;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DiscussionController extends ListViewController {


	/**
	 * This value indicates that the view has not yet been updated.
	 */
	private int numUnreadCount = -1;
	private DiscussionDataSource mDataSource;
	private boolean editMode;
	private View.OnClickListener mEditListener;

	private DiscussionEventListener mEventListener;

	/**
	 * Ids of the selected messages, passed by reference to DiscussionSection. onDeleteMessages
	 * parses each message id to an int to compare it with this set.
	 */
	private final Set<Integer> mSelectedEntries = new HashSet<Integer>();

	/** Whether the messages have been loaded since the last resume **/
	private AtomicBoolean mHasJustLoaded = new AtomicBoolean(false);


	@Override
	public void onCreate() {
		super.onCreate();
		this.isRequestingData = true;
		this.setNotificationType(Controller.OBSERVER_TYPE.MESSAGE);
		this.setTitle(R.string.messages);

		// create Edit listener.
		mEditListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit mode is flipped and pushed to the data source before the redraw, so the
				// list and the buttons show the same mode.
				editMode = !editMode;
				DiscussionController.this.mDataSource.setEditMode(editMode);
				DiscussionController.this.updateEditMode();
			}
		};
		this.setRightButton(android.R.drawable.ic_menu_edit, mEditListener);


		// offer the report view if we are on a mobile display
		if (DeviceProfile.ScreenSpec.MOBILE.equals(this.context().deviceProfile.getCurrentScreenSpec())) {
			View.OnClickListener reportListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle arguments = new Bundle();
					parent().openController(ReportController.class, arguments);
				}
			};
			this.setLeftButton(R.drawable.bar_reports, reportListener);
		}

		// disable the editmode for all DataEntries
		editMode = false;

	}

	/**
	 * Swaps the right button between the edit and close icons and shows or hides the edit menu. In
	 * edit mode the delete button's label includes the number of selected entries, so 3 selected
	 * entries give the text for 3. It then notifies MESSAGE observers and refreshes the titlebar,
	 * which requires the parent to be a TitleController.
	 */
	public void updateEditMode() {
		if (editMode) {
			setRightButton(android.R.drawable.ic_menu_close_clear_cancel, mEditListener);
			mBtnDelete.setText(getString(R.string.delete_entries_xld, mSelectedEntries.size()));
			mEditMenu.setVisibility(View.VISIBLE);
		} else {
			setRightButton(android.R.drawable.ic_menu_edit, mEditListener);
			mEditMenu.setVisibility(View.GONE);
		}

		session().notifyObservers(Controller.OBSERVER_TYPE.MESSAGE);
		// update the titlebar.
		((TitleController) parent()).updateTitlebar();
	}

	@Override
	public void onViewCreated() {

		// find Edit Entry menu
		mEditMenu = (RelativeLayout) findViewById(R.id.edit_menu);

		// Deleting acts on whatever mSelectedEntries holds at the time of the click.
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteMessages();
			}
		});
		super.onViewCreated();

	}

	@Override
	public void onResume() {
		// Clearing the flag before the base resume means that, after each resume, update() reloads
		// again if the session database reports cleaned-up discussions.
		mHasJustLoaded.set(false);
		super.onResume();
	}

	@Override
	public void update() {
		Session session = context().session;
		// A null session is logged with a new Throwable to record the calling stack, and nothing
		// is updated.
		if (session == null) {
			Throwable throwable = new Throwable("Discussions is being called even though it should be dead");
			BkLog.e(DiscussionController.class.getName(), "Session is null", throwable);

		} else {
			// A hidden controller skips both the reload and the refresh.
			if (!isVisible()) return;
			// Reload if the discussions were cleaned up and not loaded since, or the unread count has changed
			if ((session.database.discussionsCleanedUp() && !mHasJustLoaded.get())
					|| numUnreadCount != session.getUnreadDiscussionCount()) {
				// numUnreadCount starts at -1, which differs from any count of zero or more, so
				// the first visible update reloads.
				loadMessages();
			} else {
				super.update();
				// After the base refresh, the scroll position is set again on the list view.
				setScrollPos(listView);
			}
		}
	}

	private void loadMessages() {
		runNetworkTask(new NetworkTask() {
			private List<Controller.OBSERVER_TYPE> mObserverTypeList;


			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				// The flag is set before the fetch, so update() calls made during it do not start
				// another reload for the cleaned-up case.
				mHasJustLoaded.set(true);
				this.mObserverTypeList = DiscussionController.this.session().getMessages();
			}


			@Override
			public void onPostExecute() {
				// Caching the session's unread count here lets later update() calls refresh
				// without reloading until that count changes.
				DiscussionController.this.numUnreadCount = DiscussionController.this.session()
						.getUnreadDiscussionCount();

				if (mObserverTypeList != null) {
					// MESSAGE is added if it is missing, so this controller's own observer type is
					// always notified; a null list means no one is notified.
					if (!mObserverTypeList.contains(Controller.OBSERVER_TYPE.MESSAGE)) {
						mObserverTypeList.add(Controller.OBSERVER_TYPE.MESSAGE);
					}
					DiscussionController.this.session().notifyObservers(mObserverTypeList);
				}

			}
		});
	}


	private void onDeleteMessages() {
		final Messages<AbstractMessage> deletedMessages = new Messages<AbstractMessage>();
		final Messages<AbstractMessage> deletedSystemMessages = new Messages<AbstractMessage>();
		// With nothing selected the method does nothing, and edit mode stays as it is.
		if (mSelectedEntries.size() > 0) {

			Iterator<Discussion> dIter = session().player.getDiscussions().iterator();
			while (dIter.hasNext()) {
				Discussion msg = dIter.next();
				// Integer.parseInt throws NumberFormatException for an id that is not a number.
				if (mSelectedEntries.contains(Integer.parseInt(msg.getId()))) {
					deletedMessages.add(msg);
				}
			}
			Iterator<SystemMessage> sIter = session().player.getSystemMessages().iterator();
			while (sIter.hasNext()) {
				SystemMessage msg = sIter.next();
				if (mSelectedEntries.contains(Integer.parseInt(msg.getId()))) {
					deletedSystemMessages.add(msg);
				}
			}

			runNetworkTask(new NetworkTask() {

				@Override
				public void doNetwork() throws NetworkException, NetworkClientCommand {
					Messages<Discussion> discussions = DiscussionController.this.session().player.getDiscussions();
					// The local lists are trimmed before the server call, and the selection is
					// cleared only if deleteMessages returns without throwing.
					discussions.removeAll(deletedMessages);

					Messages<SystemMessage> systemMessages = DiscussionController.this.session().player
							.getSystemMessages();
					systemMessages.removeAll(deletedSystemMessages);
					DiscussionController.this.session().deleteMessages(deletedMessages.keysToUrlString(),
							deletedSystemMessages.keysToUrlString());
					mSelectedEntries.clear();
				}


				@Override
				public void onPostExecute() {
					// Edit mode stays on; the redraw relabels the delete button with the now empty
					// selection and notifies observers.
					DiscussionController.this.updateEditMode();
				}
			});
		}
	}

	@Override
	protected void generateDataSourceList() {
		// generateSectionList uses both of these objects, so this method must run before it.
		mDataSource = new DiscussionDataSource();
		mEventListener = new DiscussionEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// The data source builds its items before the single DiscussionSection is created over it.
		mDataSource.generateSectionItemList(context(), this);

		SectionListView mDiscussionDataSection = new DiscussionSection(mDataSource, activity(), this, mEventListener,
				mSelectedEntries);
		aSectionList.add(mDiscussionDataSection);

		return aSectionList;
	}

	public void loadMessage(AbstractMessage discussion) {
		// A null message is ignored.
		if (discussion != null) {
			if (discussion.isUnread()) {
				// Opening an unread message lowers the cached count by one, so an equal drop in
				// the session's unread count does not by itself trigger a reload in update().
				numUnreadCount--;
			}

			Bundle arguments = new Bundle();
			// The entry controller receives the message id under the key DISCUSSION_ID.
			arguments.putString("DISCUSSION_ID", discussion.getId());
			parent().openController(DiscussionEntryController.class, arguments);
		}
	}


	public void loadSystemMessage(AbstractMessage discussion) {
		Bundle arguments = new Bundle();
		// The system message controller receives the id under a different key,
		// currentDiscussionId, stored as a Serializable.
		arguments.putSerializable("currentDiscussionId", discussion.getId());
		parent().openController(SystemMessageController.class, arguments);
	}

}
