/*
 * Hosts one text editor screen that serves five actions, chosen by the integer the static open
 * methods put under KEY_ACTION. onCreate reads that action and any payload (receivers, discussion
 * or forum thread), then sets the title and binds one of three submit listeners to the right
 * button. generateDataSourceList creates the data source and event listener, and
 * generateSectionList then fills the data source and wraps it in one section, so it needs the data
 * source to exist first. On submit, a listener reads the edit texts from the data source and
 * checks them. It then runs a NetworkTask whose doNetwork calls the session and whose
 * onPostExecute closes this controller.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.ui.alliance.datasource.MultiLineDataSource;
import com.dorrefen.bk.ui.alliance.section.MultiLineSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller used for editing alliance descriptions, game mails, forum threads and forum thread replies.
 */
public class MultiLineController extends ListViewController {

    /**
     * Key for the action to perform
     */
    public static final String KEY_ACTION = "action";
    /**
     * Key for the list of receiver used for mass mails
     */
    public static final String KEY_MASS_MAIL_RECEIVERS = "massMailReceivers";
    /**
     * Key to set the discussion to write to
     */
    public static final String KEY_DISCUSSION = "discussion";
    /**
     * Key for posting to a thread
     */
    public static final String KEY_FORUM_THREAD = "forumThread";

    /* Type of value to change */
    public static final int CHANGE_ALLIANCE_DESCRIPTION = 0;
    /**
     * These are the values stored under KEY_ACTION. onCreate switches on them, and
     * generateSectionList hands the same value to the data source through setAction.
     */
    public static final int NEW_MAIL = 1;
    public static final int REPLY_ON_DISCUSSION = 2;
    public static final int NEW_FORUM_THREAD = 3;
    public static final int REPLY_ON_FORUM_THREAD = 4;

    /**
     * -1 marks that no action was supplied. The onCreate switch then matches no case, so the
     * screen gets neither a title nor a submit button.
     */
    private int mAction = -1;
    /**
     * Set only for NEW_MAIL when the bundle holds the receivers key. It is copied to the data
     * source and turned into the receiver string when the mail is sent.
     */
    private Players mReceivers;
    /**
     * Non-null only for REPLY_ON_DISCUSSION with a discussion in the bundle. Its presence switches
     * sendNewMailListener from a new mass mail to a reply.
     */
    private Discussion mDiscussion;
    /**
     * Non-null only for REPLY_ON_FORUM_THREAD with a thread in the bundle. sendForumThreadListener
     * uses it to choose between creating a thread and replying.
     */
    private ForumThread mForumThread;

    /**
     * Created in generateDataSourceList. The listeners read the single and multi line edit texts
     * from it at click time.
     */
    private MultiLineDataSource mDataSource;
    private MultiLineEventListener mEventListener;

    /**
     * Used for CHANGE_ALLIANCE_DESCRIPTION. This path has no empty-content dialog, so the multi
     * line text goes straight to the network call.
     */
    private final View.OnClickListener changeAllianceDescriptionListener = new View.OnClickListener() {
        public void onClick(View v) {
            onChangeAllianceDescription(mDataSource.getMultiLineEditText());
        }
    };

    /**
     * Shared by NEW_MAIL and REPLY_ON_DISCUSSION. If no discussion was loaded, the subject and
     * body go out as a mass mail; otherwise only the body is posted to the discussion.
     */
    private final View.OnClickListener sendNewMailListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mDiscussion == null) {
                onSendMassmail(mDataSource.getSingleLineEditText(), mDataSource.getMultiLineEditText());
            } else {

                onAddDiscussionEntry(mDataSource.getMultiLineEditText());
            }
        }
    };

    /**
     * Shared by NEW_FORUM_THREAD and REPLY_ON_FORUM_THREAD. With no thread loaded, a new thread is
     * created from subject and body; otherwise only the body is posted as a reply.
     */
    private final View.OnClickListener sendForumThreadListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mForumThread == null) {
                onCreateThread(mDataSource.getSingleLineEditText(), mDataSource.getMultiLineEditText());
            } else {
                onReplyForumThread(mDataSource.getMultiLineEditText());
            }
        }
    };

    /**
     * Sends a forum thread to the server
     * 
     * @param subject CharSequence
     * @param content CharSequence
     */
    private void onCreateThread(final CharSequence subject, final CharSequence content) {
        // Both fields must be non-null and non-empty. For example, subject "" with body "hi" shows
        // the dialog and sends nothing.
        if (subject == null || subject.length() == 0 || content == null || content.length() == 0) {
            showEmptyContentDialog(getString(R.string.topic_and_content), getString(R.string.please_enter_topic_and_content));
            return;
        }

        // The session call sits in doNetwork and the close in onPostExecute, so the screen closes
        // only after that step has run.
        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                session().createForumThread(subject.toString(), content.toString());
            }

            @Override
            public void onPostExecute() {
                MultiLineController.this.close();
            }
        });
    }

    /**
     * Posts a posting to a thread
     * 
     * @param content CharSequence
     */
    private void onReplyForumThread(final CharSequence content) {
        // A reply has no subject, so only the multi line content is checked.
        if (content == null || content.length() == 0) {
            showEmptyContentDialog(getString(R.string.invalid_input), getString(R.string.please_enter_content));
            return;
        }

        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // mForumThread is non-null here, because sendForumThreadListener takes this branch
                // only when a thread was loaded.
                session().createForumThreadEntry(mForumThread.getId(), content.toString());
            }

            @Override
            public void onPostExecute() {
                MultiLineController.this.close();
            }
        });

    }

    /**
     * Adds an entry to a discussion
     * 
     * @param content CharSequence
     */
    private void onAddDiscussionEntry(final CharSequence content) {
        if (content == null || content.length() == 0) {
            showEmptyContentDialog(getString(R.string.invalid_input), getString(R.string.please_enter_content));
            return;
        }

        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // mDiscussion is non-null here, because sendNewMailListener calls this method only
                // when a discussion was loaded.
                session().answerMessage(mDiscussion.getId(), content.toString());
            }

            @Override
            public void onPostExecute() {
                MultiLineController.this.close();
            }
        });
    }

    /**
     * Shows a dialog if the content is not valid
     * 
     * @param pTitle String
     * @param pContent String
     */
    private void showEmptyContentDialog(String pTitle, String pContent) {
        // A single-button alert whose OK only dismisses it. The controller stays open with its
        // text, so the user can fix the input.
        new BkAlertDialog.Builder(activity())
            .setTitle(pTitle)
            .setMessage(pContent)
            .setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .build()
            .show();
    }

    /**
     * Sends a mass mail to the server
     * 
     * @param subject CharSequence
     * @param content CharSequence
     */
    private void onSendMassmail(final CharSequence subject, final CharSequence content) {
        // Test if subject or content is empty
        if (subject == null || subject.length() == 0 || content == null || content.length() == 0) {
            showEmptyContentDialog(getString(R.string.topic_and_content), getString(R.string.please_enter_topic_and_content));
            return;
        }

        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // mReceivers is set only when the bundle carried KEY_MASS_MAIL_RECEIVERS. It is
                // turned into a string by membersToUrlString for sendMessage.
                session().sendMessage(subject.toString(), content.toString(), mReceivers.membersToUrlString());
            }

            @Override
            public void onPostExecute() {
                MultiLineController.this.close();
            }
        });
    }

    /**
     * Changes the alliance description
     * 
     * @param description CharSequence
     */
    private void onChangeAllianceDescription(final CharSequence description) {
        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                session().changeAllianceData(null, description.toString());
            }

            @Override
            public void onPostExecute() {
                MultiLineController.this.close();
            }
        });

    }

    @Override
    public void onCreate() {
        // Get data
        if (getArguments().containsKey(KEY_ACTION)) {
            mAction = getArguments().getInt(KEY_ACTION);

            // Initiate the multiline according to the action
            switch (mAction) {
            case CHANGE_ALLIANCE_DESCRIPTION:
                setTitle(R.string.description);
                setRightButton(R.drawable.button_submit, changeAllianceDescriptionListener);
                break;
            case NEW_MAIL:
                setTitle(R.string.new_message);
                setRightButton(R.drawable.button_submit, sendNewMailListener);

                // Receivers are read only for NEW_MAIL; the other actions leave mReceivers null.
                if (getArguments().containsKey(KEY_MASS_MAIL_RECEIVERS)) {
                    mReceivers = (Players) getArguments().getSerializable(KEY_MASS_MAIL_RECEIVERS);
                }
                break;
            case REPLY_ON_DISCUSSION:
                // If the key is missing or holds null, no title or submit button is set, so this
                // screen cannot send anything.
                if (getArguments().containsKey(KEY_DISCUSSION)) {
                    mDiscussion = (Discussion) getArguments().getSerializable(KEY_DISCUSSION);
                    if (mDiscussion != null) {
                        setTitle(mDiscussion.getTitle());
                        setRightButton(R.drawable.button_submit, sendNewMailListener);
                    }
                }
                break;
            case NEW_FORUM_THREAD:
                setTitle(R.string.new_thread);
                setRightButton(R.drawable.button_submit, sendForumThreadListener);
                break;
            case REPLY_ON_FORUM_THREAD:
                // The same guard as for discussions: a thread is needed before the button is
                // bound.
                if (getArguments().containsKey(KEY_FORUM_THREAD)) {
                    mForumThread = (ForumThread) getArguments().getSerializable(KEY_FORUM_THREAD);
                    if (mForumThread != null) {
                        setTitle(mForumThread.getTopic());
                        setRightButton(R.drawable.button_submit, sendForumThreadListener);
                    }
                }
                break;
            }
        }

        // The action and payload fields are filled before the parent setup. generateSectionList
        // copies mAction and mReceivers into the data source.
        super.onCreate();

        // Detaches this controller from session observation once the parent setup has run.
        session().removeObserver(this);
    }

    @Override
    protected void generateDataSourceList() {
        // Generate the data from the gamestate
        mDataSource = new MultiLineDataSource();
        // The listener gets this controller so it can refresh separator rows when the text
        // changes.
        mEventListener = new MultiLineEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();

        // Action and receivers are pushed into the data source on every regeneration, so the
        // generated cells match the current mode.
        mDataSource.setAction(mAction);
        mDataSource.setReceivers(mReceivers);

        // Generate the data from the gamestate
        mDataSource.generateSectionItemList(context(), this);

        // Build the ListViewSection
        aSectionList.add(new MultiLineSection(mDataSource, activity(), this, mEventListener));
        // One MultiLineSection holds the whole editor.
        return aSectionList;
    }

    /******************************************************************************************
     * PUBLIC STATIC FOR OPENING THE CONTROLLER WITH SPECIFIC ACTION
     ******************************************************************************************/

    /**
     * Opens the multiline controller to edit the alliance description
     * 
     * @param pController Controller
     */
    public static void openAllianceDescription(Controller pController) {
        Bundle bundle = new Bundle();
        // This action needs no payload, so the bundle carries only the action.
        bundle.putInt(KEY_ACTION, CHANGE_ALLIANCE_DESCRIPTION);
        pController.showModalController(MultiLineController.class, bundle);
    }

    /**
     * Opens the multiline controller for the new mail
     * 
     * @param pController Controller
     * @param pReceivers Players
     */
    public static void openSendNewMail(Controller pController, Players pReceivers) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION, NEW_MAIL);
        // pReceivers may be null. onCreate then reads null back and mReceivers stays null.
        bundle.putSerializable(KEY_MASS_MAIL_RECEIVERS, pReceivers);
        pController.showModalController(MultiLineController.class, bundle);
    }

    /**
     * Opens the multiline controller for an answer to a discussion
     * 
     * @param pController Controller
     * @param pDiscussion Discussion
     */
    public static void openAnswereDiscussion(Controller pController, Discussion pDiscussion) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION, REPLY_ON_DISCUSSION);
        // If pDiscussion is null, onCreate binds no submit button.
        bundle.putSerializable(KEY_DISCUSSION, pDiscussion);
        pController.showModalController(MultiLineController.class, bundle);
    }

    /**
     * Opens the multiline controller for creating a new forum thread
     * 
     * @param pController Controller
     */
    public static void openNewForumThread(Controller pController) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION, NEW_FORUM_THREAD);
        pController.showModalController(MultiLineController.class, bundle);
    }

    /**
     * Opens the multiline controller for a reply to a forum thread
     * 
     * @param pController Controller
     * @param pThread ForumThread
     */
    public static void openReplyOnForumThread(Controller pController, ForumThread pThread) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION, REPLY_ON_FORUM_THREAD);
        // If pThread is null, onCreate binds no submit button.
        bundle.putSerializable(KEY_FORUM_THREAD, pThread);
        pController.showModalController(MultiLineController.class, bundle);
    }
}
