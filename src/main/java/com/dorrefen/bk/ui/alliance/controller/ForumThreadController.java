/*
 * Shows the entries of one forum thread, chosen by the thread id in the controller's arguments,
 * and gives moderators an edit mode. In edit mode a moderator can delete selected entries, delete
 * the whole thread after a confirmation, or close and reopen it. generateSectionList reads the
 * thread from the session database and starts requestForumEntries when the thread is unknown,
 * unread or empty. When that request finishes it marks the thread read and sets mShouldAutoScroll,
 * and update() then scrolls to the first entry newer than the last read date. mIsForumThreadEmpty
 * limits repeated requests, and mSelectedEntries is shared with ForumThreadSection and the delete
 * tasks.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.content.DialogInterface;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.ui.alliance.datasource.ForumThreadDataSource;
import com.dorrefen.bk.ui.alliance.section.ForumThreadSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ForumThreadController extends ListViewController {
	public static final String KEY_THREAD_ID = "threadId";
	private String mCurrentThreadId;
	private ForumThreadDataSource mDataSource;
	/**
	 * Selected entry ids, the same set instance that each ForumThreadSection receives, so checkbox
	 * state and the delete task stay in sync.
	 */
	private final Set<Integer> mSelectedEntries = new HashSet<Integer>();
	/**
	 * Set once an entry request has been made for an empty or unknown thread, so the following
	 * rebuilds do not request again; onStop and onDeleteThread change it.
	 */
	private boolean mIsForumThreadEmpty = false;
	private ForumThread mForumThread;
	private ForumThreadEventListener mEventListener;

	private boolean mIsEditMode;
	private View.OnClickListener mRightButtonListener;
	/**
	 * Starts true so the first update after opening scrolls to new entries; each finished entry
	 * request turns it on again.
	 */
	private boolean mShouldAutoScroll = true;

	@Override
	public void onCreate() {
		super.onCreate();
		this.mEventListener = new ForumThreadEventListener(this);
		this.isRequestingData = true;
		this.setNotificationType(Controller.OBSERVER_TYPE.FORUM);
		mCurrentThreadId = this.getArguments().getString(KEY_THREAD_ID);
	}

	public void updateEditMode() {

		this.setRightButton(0, null);

		// Same rule as the thread list: a permission of -1, or the moderate-forum bit in the mask,
		// allows editing; without it edit mode is forced off.
		if (this.session().player.getAlliancePermission() == -1
				|| (this.session().player.getAlliancePermission() & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue()) > 0) {

			// show edit button
			this.setRightButton(android.R.drawable.ic_menu_edit, this.mRightButtonListener);
		}
		else {
			this.mIsEditMode = false;
		}

		if (mIsEditMode) {
			// show delete button and edit menu

			this.setRightButton(android.R.drawable.ic_menu_close_clear_cancel, this.mRightButtonListener);

			this.mBtnDelete.setText(this.getString(R.string.delete_entries_xld, this.mSelectedEntries.size()));
			this.mEditMenu.setVisibility(View.VISIBLE);
		}
		else {
			this.mEditMenu.setVisibility(View.GONE);
		}

		((TitleController) this.parent()).updateTitlebar();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#onViewCreated()
	 */
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		// The listener is built only after the base view exists; it toggles the mode, redraws the
		// buttons and notifies FORUM observers so the list is rebuilt in the new mode.
		this.mRightButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsEditMode = !mIsEditMode;
				mDataSource.setEditMode(mIsEditMode);
				updateEditMode();
				session().notifyObservers(Controller.OBSERVER_TYPE.FORUM);
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#update()
	 */
	@Override
	public void update() {
		super.update();
		if (this.mShouldAutoScroll) {
			final int firstNewEntryPosition = this.findFirstNewEntry(this.mForumThread);
			this.scrollListToPositionDirectly(firstNewEntryPosition);
			// Cleared after one scroll so that later updates, such as checkbox changes, leave the
			// scroll position alone.
			this.mShouldAutoScroll = false;

			// The last read date is stored only when there are entries, so opening an empty thread
			// does not mark it as read up to now.
			if (this.mForumThread != null && !this.mForumThread.getEntries().isEmpty()) {
				this.mForumThread.setLastReadDate(this.context());
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Lets a thread that was empty be requested again the next time this controller is shown.
		this.mIsForumThreadEmpty = false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#generateDataSourceList()
	 */
	@Override
	protected void generateDataSourceList() {
		this.mDataSource = new ForumThreadDataSource();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#generateSectionList()
	 */
	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		final Session session = this.session();
		final Alliance alliance = session.player.getPrivateAlliance();

		if (alliance != null) {
			this.mForumThread = this.session().database.getForumThread(this.mCurrentThreadId);

			// Load the entries when the thread is unknown, unread or has no entries.
			if (this.mForumThread != null) {
				boolean shouldLoadThread = false;

				// Unread threads are always refetched; requestForumEntries marks them read on
				// success, which stops the next rebuild from requesting again.
				if (session.isThreadUnread(this.mForumThread.getId())) {
					shouldLoadThread = true;
				}

				// An empty thread triggers one request; while the flag stays set, later rebuilds
				// with the thread still empty skip the request.
				if (!this.mIsForumThreadEmpty && this.mForumThread.getEntries().size() == 0) {
					this.mIsForumThreadEmpty = true;
					shouldLoadThread = true;
				}

				if (shouldLoadThread) {
					this.requestForumEntries();
				}

				this.mDataSource.setEntries(this.mForumThread);
				this.mDataSource.generateSectionItemList(this.context(), this);
				aSectionList.add(new ForumThreadSection(this.mDataSource, this.activity(), this, this.mEventListener, mSelectedEntries));

				this.updateEditMode();

				if (this.mForumThread != null) {
					this.setTitle(this.mForumThread.getTopic());

					if (this.mIsEditMode) {
						// The close, delete-thread and delete-entries actions are wired only while
						// edit mode is on.
						this.prepareEditMenu();
					}
				}
				else {
					this.mEditMenu.setVisibility(View.GONE);
					this.setRightButton(0, null);
				}
			}
			else if (!this.mIsForumThreadEmpty) {
				this.mIsForumThreadEmpty = true;
				this.requestForumEntries();
			}
		}

		return aSectionList;
	}

	/**
	 * Public so that the reload row handled by ForumThreadEventListener can call it.
	 */
	public void requestForumEntries() {
		this.runNetworkTask(new NetworkTask() {
			private List<Controller.OBSERVER_TYPE> mObserverTypeList;

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				this.mObserverTypeList = ForumThreadController.this.session().getForumThreadEntries(mCurrentThreadId);
			}

			@Override
			public void onPostExecute() {
				// Marking the thread read before observers are notified means the rebuild they
				// cause will not start another request.
				ForumThreadController.this.session().setThreadRead(mCurrentThreadId);
				ForumThreadController.this.mShouldAutoScroll = true;
				if (this.mObserverTypeList != null && !this.mObserverTypeList.isEmpty()) {
					ForumThreadController.this.session().notifyObservers(this.mObserverTypeList);
				}
			}
		});
	}

	private void prepareEditMenu() {

		// The icon follows the thread's current closed state, and the listener below sends the
		// opposite state, so each tap toggles it.
		if (!this.mForumThread.isClosed()) {
			this.mBtnRightSecondButton.setImageResource(R.drawable.thread_closed_white);
		}
		else {
			this.mBtnRightSecondButton.setImageResource(R.drawable.thread_open_white);
		}

		final View.OnClickListener deleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDeleteThreadEntries();
			}
		};

		final View.OnClickListener removeThreadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoDialog(getString(R.string.delete_thread));
			}
		};

		final View.OnClickListener closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCloseThread(!ForumThreadController.this.mForumThread.isClosed());
			}
		};

		this.mBtnDelete.setOnClickListener(deleteListener);
		this.mBtnRightSecondButton.setOnClickListener(closeListener);
		this.mBtnRightSecondButton.setVisibility(View.VISIBLE);

		// The right button's click listener is replaced here with the delete-thread confirmation.
		this.mBtnRightButton.setOnClickListener(removeThreadListener);
		this.mBtnRightButton.setVisibility(View.VISIBLE);
	}

	private void onDeleteThreadEntries() {
		if (this.mSelectedEntries.size() > 0) {
			// Selecting every entry deletes the thread instead. Example: with 5 entries, selecting
			// 5 calls onDeleteThread, while selecting 2 deletes only those messages.
			if (this.mSelectedEntries.size() >= this.mForumThread.getEntries().size()) {
				onDeleteThread();
			}
			else {
				this.runNetworkTask(new NetworkTask() {
					private List<Controller.OBSERVER_TYPE> mObserverTypeList;

					@Override
					public void doNetwork() throws NetworkException, NetworkClientCommand {
						this.mObserverTypeList = ForumThreadController.this.session().deleteThreadMessages(
								StringUtils.urlArray(mSelectedEntries));
					}

					@Override
					public void onPostExecute() {
						// Removes the deleted entries from the cached thread before the thread is
						// read back from the database.
						for (int entryId : ForumThreadController.this.mSelectedEntries) {
							ForumThreadController.this.mForumThread.getEntries().removeById(entryId);
						}

						ForumThreadController.this.mSelectedEntries.clear();

						// refetch from the database
						ForumThreadController.this.mForumThread = ForumThreadController.this.session().database
								.getForumThread(mForumThread.getId());

						if (this.mObserverTypeList != null && !this.mObserverTypeList.isEmpty()) {
							ForumThreadController.this.session().notifyObservers(this.mObserverTypeList);
						}
					}
				});
			}
		}
	}

	/**
	 * Returns the list position of the first entry created after the last read date. Example:
	 * entries e0 to e4 with e3 the first newer one, whose item is at position 3, gives 3. With no
	 * read date or no newer entry it returns the entry count, here 5, and a null thread gives 0. A
	 * newer entry that has no matching section item is skipped, and the search goes on to the next
	 * one.
	 */
	private int findFirstNewEntry(ForumThread forumThread) {
		if (forumThread != null) {
			if (forumThread.getLastReadDate() != null) {
				final BkDate lastReadDate = forumThread.getLastReadDate();
				for (ForumThreadEntry currentEntry : forumThread.getEntries()) {
					if (lastReadDate.before(currentEntry.getCreationDate())) {
						int index = 0;
						for (SectionItem item : this.mDataSource.getSectionItemList()) {
							if (currentEntry.equals(item.getObject())) {
								return index;
							}
							index++;
						}
					}
				}
			}
			return forumThread.getEntries().size();
		}
		return 0;
	}

	private void onCloseThread(final Boolean close) {
		this.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				final Session session = ForumThreadController.this.session();
				session.closeThread(mForumThread.getId(), close);
			}

			@Override
			public void onPostExecute() {
				// After a successful close or reopen, only the thread's last read date is updated
				// here.
				ForumThreadController.this.mForumThread.setLastReadDate(ForumThreadController.this.context());
			}
		});
	}

	private void onDeleteThread() {

		this.runNetworkTask(new NetworkTask() {
			private List<Controller.OBSERVER_TYPE> mObserverTypeList;

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				this.mObserverTypeList = ForumThreadController.this.session().deleteThread(mForumThread.getId());
			}

			@Override
			public void onPostExecute() {
				ForumThreadController.this.session().database
						.removeForumThreadList(new String[] { ForumThreadController.this.mForumThread.getId() });

				// Keeps the rebuild caused by the notification below from requesting entries for
				// the thread that was just deleted.
				ForumThreadController.this.mIsForumThreadEmpty = true;

				if (this.mObserverTypeList != null && !this.mObserverTypeList.isEmpty()) {
					ForumThreadController.this.session().notifyObservers(this.mObserverTypeList);
				}
				// Leaves the thread view after the server and the local cache have both dropped
				// the thread.
				ForumThreadController.this.parent().closeController();
			}
		});
	}

	/**
	 * Asks for confirmation; only the positive button deletes the thread.
	 */
	private void showInfoDialog(String pInfoText) {

		new BkAlertDialog.Builder(activity()).setTitle(pInfoText).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDeleteThread();
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).build().show();

	}

}
