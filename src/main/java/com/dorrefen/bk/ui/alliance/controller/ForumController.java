/*
 * Builds the alliance forum's thread list and its title-bar actions, and deletes selected threads
 * for players with the moderate-forum permission. generateSectionList feeds the cached thread list
 * into a ForumDataSource and a ForumSection, refreshes the menu, and may request more threads from
 * the server. Row checkboxes go through ForumEventListener back to updateEditMenu, so the delete
 * label tracks mSelectedEntries. The edit button flips mIsEditMode and notifies FORUM observers,
 * the type this controller registers for in onCreate.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.ForumThreadList;
import com.dorrefen.bk.ui.alliance.datasource.ForumDataSource;
import com.dorrefen.bk.ui.alliance.section.ForumSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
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

public class ForumController extends ListViewController {
	private ForumDataSource mDataSource;
	/**
	 * Selected thread ids. The same set instance is handed to every ForumSection built here, so
	 * the section and the delete task share one selection.
	 */
	private Set<Integer> mSelectedEntries = new HashSet<Integer>();
	private boolean mIsEditMode;
	/**
	 * Alternates with each list rebuild while threads are missing, so a rebuild that follows a
	 * request does not request again at once.
	 */
	private boolean mHasAskedForForumThreads;

	private View.OnClickListener mEditListener;
	private ForumEventListener mEventListener;

	@Override
	public void onCreate() {
		super.onCreate();

		setTitle(R.string.forum);
		this.isRequestingData = true;
		this.mHasAskedForForumThreads = false;
		this.setNotificationType(Controller.OBSERVER_TYPE.FORUM);

		this.mEditListener = new View.OnClickListener() {

			/*
			 * (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				// Both the flag and the data source must flip together, since the data source
				// decides how rows render while the controller decides which buttons show.
				mIsEditMode = !mIsEditMode;
				mDataSource.setEditMode(mIsEditMode);
				session().notifyObservers(Controller.OBSERVER_TYPE.FORUM);
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#onViewCreated()
	 */
	@Override
	public void onViewCreated() {
		// The delete button's listener and the initial menu state are set before the base class
		// finishes creating the view.
		this.prepareEditMenu();
		this.updateEditMenu();
		super.onViewCreated();
	}

	public void updateEditMenu() {
		// Reset the menu
		this.setRightButton(0, null);
		this.setSecondaryRightButton(0, null);

		// A player who is not in an alliance, or whose alliance id is 0 or less, gets neither the
		// new-thread nor the edit button.
		if (this.session().player.getPrivateAlliance() != null && this.session().player.getPrivateAlliance().getId() > 0) {
			final View.OnClickListener newThreadListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MultiLineController.openNewForumThread(ForumController.this);
				}
			};

			this.setRightButton(android.R.drawable.ic_menu_add, newThreadListener);

			// A permission of -1 counts as every right; otherwise the moderate-forum bit must be
			// set in the permission mask.
			if (this.session().player.getAlliancePermission() == -1
					|| (this.session().player.getAlliancePermission() & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue()) > 0) {
				// show edit button
				this.setSecondaryRightButton(android.R.drawable.ic_menu_edit, this.mEditListener);
			}
			else {
				// Forces edit mode off for players without moderate rights, so a stale edit state
				// cannot keep the delete menu visible.
				mIsEditMode = false;
			}
		}

		if (mIsEditMode) {
			// show delete button and edit menu

			this.setSecondaryRightButton(android.R.drawable.ic_menu_close_clear_cancel, this.mEditListener);

			// The label is formatted with the current selection size, so it is refreshed each time
			// a checkbox changes.
			this.mBtnDelete.setText(this.getString(R.string.delete_entries_xld, this.mSelectedEntries.size()));
			mEditMenu.setVisibility(View.VISIBLE);
		}
		else {
			this.mEditMenu.setVisibility(View.GONE);
		}

		((TitleController) this.parent()).updateTitlebar();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#generateDataSourceList()
	 */
	@Override
	protected void generateDataSourceList() {
		this.mDataSource = new ForumDataSource();
		this.mEventListener = new ForumEventListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#generateSectionList()
	 */
	@Override
	protected List<SectionListView> generateSectionList() {
		final Player player = this.session().player;
		final Alliance alliance = player.getPrivateAlliance();
		final ForumThreadList forumThreadList = this.session().database.getForumThreadList();
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		this.mDataSource.setForumThreadList(forumThreadList);
		this.mDataSource.generateSectionItemList(this.context(), this);
		aSectionList.add(new ForumSection(this.mDataSource, this.activity(), this, this.mEventListener, this.mSelectedEntries));

		// Runs after the section exists so the delete count and buttons match the rebuilt list.
		this.updateEditMenu();

		if (alliance != null) {
			// Example: the alliance reports 30 threads and 20 are cached. The first rebuild
			// requests and sets the flag, the next rebuild (still 20) only clears it, and the one
			// after that requests again.
			if (forumThreadList.size() < alliance.getCountForumThreads() && !this.mHasAskedForForumThreads) {
				this.mHasAskedForForumThreads = true;
				this.loadForumThreads();
			}
			else {
				this.mHasAskedForForumThreads = false;
			}
		}

		return aSectionList;
	}

	private void prepareEditMenu() {
		final View.OnClickListener deleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDeleteThreads();
			}
		};

		this.mBtnDelete.setOnClickListener(deleteListener);
	}

	/**
	 * Does nothing when no thread is selected.
	 */
	private void onDeleteThreads() {
		if (mSelectedEntries.size() > 0) {
			this.runNetworkTask(new NetworkTask() {
				private List<Controller.OBSERVER_TYPE> mObserverTypeList;

				@Override
				public void doNetwork() throws NetworkException, NetworkClientCommand {
					this.mObserverTypeList = ForumController.this.session().deleteThreads(StringUtils.urlArray(mSelectedEntries));
				}

				@Override
				public void onPostExecute() {
					// The ids are copied into strings before the set is cleared, because the
					// database removal takes a String array.
					String[] forumThreadIdArray = new String[mSelectedEntries.size()];
					int index = 0;
					for (final Integer entry : mSelectedEntries) {
						forumThreadIdArray[index++] = String.valueOf(entry);
					}

					ForumController.this.context().session.database.removeForumThreadList(forumThreadIdArray);
					mSelectedEntries.clear();

					if (this.mObserverTypeList != null && !this.mObserverTypeList.isEmpty()) {
						ForumController.this.session().notifyObservers(this.mObserverTypeList);
					}
				}
			});
		}
	}

	private void loadForumThreads() {
		this.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				ForumController.this.session().getForumThreads();
			}
		});
	}
}
