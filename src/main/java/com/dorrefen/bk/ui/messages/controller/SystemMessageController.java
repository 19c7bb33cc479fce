/*
 * Shows one system message and lets the player delete it. onCreate() reads the message id from the
 * arguments, and each update() looks the message up among the player's system messages: if it is
 * absent or its content has not been loaded, the contents are requested from the server, otherwise
 * the list is rebuilt from SystemMessageDataSource. Deleting goes through a confirmation dialog,
 * then a server request, then local removal, closing the controller and notifying observers with
 * the types the server call returned.
 */
package com.dorrefen.bk.ui.messages.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.messages.datasource.SystemMessageDataSource;
import com.dorrefen.bk.ui.messages.section.SystemMessageSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageController extends ListViewController {
    /**
     * key of the id of the currently selected discussion
     */
    public static final String KEY_DISUSSION_ID = "currentDiscussionId";

    private String mSystemMessageId;
    /**
     * Null until update() finds the message; generateSectionList() passes whatever is here to the
     * data source.
     */
    private SystemMessage mSystemMessage;

    private SystemMessageDataSource mDataSource;
    private SystemMessageEventListener mEventListener;

    @Override
    public void onCreate() {
        Bundle b = getArguments();
        mSystemMessageId = b.getString(KEY_DISUSSION_ID);

        // deleteListener is a field initializer, so it already exists when onCreate() runs, even
        // though it is declared further down.
        setRightButton(android.R.drawable.ic_menu_delete, deleteListener);
        super.onCreate();
    }
    
    @Override
    protected void generateDataSourceList() {
        mDataSource = new SystemMessageDataSource();
        mEventListener = new SystemMessageEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();

        mDataSource.setSystemMessage(mSystemMessage);
        mDataSource.generateSectionItemList(this.context(), this);
        aSectionList.add(new SystemMessageSection(mDataSource, this.activity(), this, mEventListener));

        return aSectionList;
    }

    @Override
    public void update() {
        // get the current message
        mSystemMessage = session().player.getSystemMessages().findById(mSystemMessageId);
        // if the message could not be found in the list
        if (mSystemMessage == null) {
            // On this path the title stays unset, since there is no message to take it from.
            requestMessageContents();
        } else {
            // correctly set the title
            setTitle(mSystemMessage.getTitle());
            // if we haven't loaded the message contents
            if (mSystemMessage.content == null) {
                // verify if it is read
                if (mSystemMessage.isUnread()) {
                    // mark the current message as read
                    mSystemMessage.setLastReadDate(new BkDate(context()));
                    // Marking happens only while the contents are still missing; a message whose
                    // content is already loaded goes straight to display without this step.
                    session().updateUnreadCounts();
                }
                // request the message contents to the server
                requestMessageContents();
            } else {
                // system message already loaded, display the contents
                super.update();
            }
        }
    }
    
    private void requestMessageContents() {
        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // Nothing is assigned here; update() looks the message up again among the player's
                // system messages.
                session().getSystemMessage(mSystemMessageId);
            }
        });
    }
    
    private final android.view.View.OnClickListener deleteListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDeleteMessage(getString(R.string.delete_message));
        }
    };

    public void onDeleteMessage(String message) {
        new BkAlertDialog.Builder(activity()).setTitle(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked OK, delete the message */
                        runNetworkTask(new NetworkTask() {
                            private List<Controller.OBSERVER_TYPE> mObserverTypeList;

                            @Override
                            public void doNetwork() throws NetworkException, NetworkClientCommand {
                                mObserverTypeList = session().deleteSystemMessage(mSystemMessageId);
                            }

                            @Override
                            public void onPostExecute() {
                                // The local copy is removed only in onPostExecute, after the
                                // server call in doNetwork() has returned.
                                session().player.getSystemMessages().remove(session().player.getSystemMessages().findById(mSystemMessageId));
                                parent().closeController();
                                // Observers are notified only when the server call returned a
                                // non-empty list of types; a null or empty list skips the
                                // notification.
                                if (mObserverTypeList != null && !mObserverTypeList.isEmpty()) {
                                    session().notifyObservers(mObserverTypeList);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        dialog.dismiss();
                    }
                })
                .build().show();
    }
}
