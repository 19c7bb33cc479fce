/*
 * Turns exceptions and errors into error dialogs, and tells registered listeners about them when
 * the user presses a dialog button. For exceptions, only a NetworkException of type NETWORK has
 * its text matched to pick the message. For a NetworkClientCommand error, exact server message
 * strings select special flows. Otherwise the attached ClientCommand decides between log-out,
 * clearing cached data and refreshing the session, with or without a dialog first. Listeners are
 * called only from button click handlers, after the dialog is dismissed.
 */
package com.dorrefen.bk.ext;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.BkErrorDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.ErrorMessages;
import com.dorrefen.engine.net.ClientCommand;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

public class BkThrowableConsumer {

    /**
     * A plain ArrayList iterated inside click handlers, so registering or unregistering from
     * within a listener callback throws ConcurrentModificationException.
     */
    private List<IThrowableListener> mListeners;

    public BkThrowableConsumer() {
        mListeners = new ArrayList<IThrowableListener>();
    }

    public void registerThrowableListener(IThrowableListener pListener) {
        mListeners.add(pListener);
    }

    public void unregisterThrowableListener(IThrowableListener pListener) {
        mListeners.remove(pListener);
    }

    /**
     * pActivity supplies the strings and hosts the dialog; both NetworkException and other
     * exceptions end in one OK dialog whose click notifies onException.
     */
    public void onConsumeException(final Exception pException, final BkActivity pActivity) {
        if (pException instanceof NetworkException) {
            String title = null;
            String message = null;
            final NetworkException networkException = (NetworkException) pException;

            switch (networkException.type) {
                case NETWORK:
                    title = pActivity.getString(R.string.internal_error);
                    // Assumes getMessage() is non-null. A message containing any of the three
                    // markers, for example one that mentions ETIMEDOUT, gives the
                    // world-not-available text; anything else gives the no-connection text.
                    if (networkException.getMessage().contains("java.io.FileNotFoundException") || networkException
                            .getMessage().contains("EHOSTUNREACH") ||
                            networkException.getMessage().contains("ETIMEDOUT")) {
                        message = pActivity.getString(R.string.errormessageworldnotavailable);
                    } else {
                        message = pActivity.getString(R.string.error_no_connection);
                    }
                    break;
                // Every other NetworkException type is shown as a server-output parse failure.
                default:
                    title = pActivity.getString(R.string.internal_error);
                    message = pActivity.getString(R.string.could_not_parse_server_output);
                    break;
            }

            BkAlertDialog.Builder bkErrorDialogBuilder = new BkErrorDialog.Builder(pActivity)
                    .setTitle(title).setMessage(message)
                    .setDismissButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface pDialog, int pWhich) {
                            // The dialog is dismissed before the listeners run, so they see it
                            // already gone.
                            pDialog.dismiss();

                            for (IThrowableListener mListener : mListeners) {
                                mListener.onException(pException);
                            }
                        }
                    });

            bkErrorDialogBuilder.build().show();
        } else {
            String title = pActivity.getString(R.string.internal_error);
            // Shows the exception's raw message, which may be null.
            String message = pException.getMessage();

            new BkErrorDialog.Builder(pActivity).setTitle(title).setMessage(message)
                    .setDismissButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface pDialog, int pWhich) {
                            pDialog.dismiss();

                            for (IThrowableListener mListener : mListeners) {
                                mListener.onException(pException);
                            }
                        }
                    }).build().show();
        }
    }

    public void onConsumeError(final Error pError, final BkActivity pActivity) {

        // Only NetworkClientCommand gets special handling; the message checks below run in order
        // and the first exact match wins. Calling equals on the literal keeps a null message from
        // throwing.
        if (pError instanceof NetworkClientCommand) {
            if ("You have no castle left. Do you want to start anew?".equals(pError.getMessage())) {
                pActivity.context
                        ().getSoundManager().playSfxSound(pActivity.context().soundsResourceMap.get("game_over"));
                // The only cancelable dialog in this class; cancelling it presses neither button,
                // so no listener is notified and no action is taken.
                new BkErrorDialog.Builder(pActivity).setCancelable(true)
                        .setTitle(pActivity.getString(R.string.no_habitats))
                        .setMessage(pActivity.getString(R.string.you_have_no_castle_left_do_you_want_to_start_anew))
                        .setNegativeButton(R.string.logout, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int pWhich) {
                                dialog.dismiss();
                                for (IThrowableListener mListener : mListeners) {
                                    mListener.onError();
                                }
                                // Order: listeners hear onError first, then the player is removed,
                                // then the current controller reloads its world list if it
                                // implements ILoginWorldsLoader.
                                pActivity.onRemovePlayerFromGame();

                                if (pActivity.controller.getCurrentController() instanceof ILoginWorldsLoader) {
                                    ILoginWorldsLoader controllerWithRegistrationCallback = (ILoginWorldsLoader)
                                            pActivity
                                            .controller.getCurrentController();
                                    controllerWithRegistrationCallback.reloadLoginWorldList();
                                }
                            }
                        }).setPositiveButton(R.string.ok, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        pDialog.dismiss();
                        for (IThrowableListener mListener : mListeners) {
                            mListener.onError();
                        }
                        // OK keeps the player and starts a new habitat instead of logging out.
                        pActivity.onCreateNewHabitatForPlayer();
                    }
                }).build().show();
            } else if ("New server version".equals(pError.getMessage())) {
                // Not cancelable, so the user must press OK, which notifies the listeners and logs
                // the player out.
                IBkDialog errorDialog = new BkErrorDialog.Builder(pActivity).setCancelable(false)
                        .setTitle(pActivity.getString(R.string.logout))
                        .setMessage(pActivity.getString(R.string.alerttextmodelchanged))
                        .setDismissButton(R.string.ok, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface pDialog, int pWhich) {
                                pDialog.dismiss();
                                for (IThrowableListener mListener : mListeners) {
                                    mListener.onError();
                                }
                                pActivity.onLogOutPlayer(null);
                            }
                        }).build();
                errorDialog.show();
            } else if (ErrorMessages.isFacebookError(pError.getMessage())) {
                // The text comes from the command's message key, not from its raw message.
                String errorMessage = ErrorMessages.getErrorMessage(((NetworkClientCommand) pError).getMessageKey(),
                        pActivity.context());
                IBkDialog errorDialog = new BkErrorDialog.Builder(pActivity).setCancelable(false)
                        .setMessage(errorMessage).setDismissButton(R.string.ok, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface pDialog, int pWhich) {
                                pDialog.dismiss();
                                for (IThrowableListener mListener : mListeners) {
                                    mListener.onError();
                                }
                                // The account manager is reset before worlds are reloaded, so the
                                // reload runs with the account state cleared.
                                pActivity.context().accountManager.reset();
                                pActivity.controller.reloadWorlds();
                            }
                        }).build();
                errorDialog.show();
            } else if ("The login is locked because of several login attempts with a wrong password.".equals(
                    pError.getMessage())) {
                String errorMessage =
                        pActivity.context().getString(R.string.the_login_is_locked_because_of_several_login_attempts_with_a_wrong_password);
                IBkDialog errorDialog = new BkErrorDialog.Builder(pActivity).setCancelable(false)
                        .setMessage(errorMessage).setPositiveButton(R.string.ok, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface pDialog, int pWhich) {
                                pDialog.dismiss();
                                for (IThrowableListener mListener : mListeners) {
                                    mListener.onError();
                                }
                                // Closes the activity once the user acknowledges the lockout.
                                pActivity.finish();
                            }
                        }).build();
                errorDialog.show();

            } else {
                // A command without a ClientCommand falls to the plain dialog at the end, whose OK
                // button notifies no listener.
                if (((NetworkClientCommand) pError).getClientCommand() != null) {
                    final ClientCommand aClientCommand = ((NetworkClientCommand) pError).getClientCommand();
                    if (aClientCommand.message != null) {
                        // The action code is logged in both cases, with the message prepended when
                        // present.
                        BkLog.e("ClientCommand", aClientCommand.message + " (" + Integer.toString(aClientCommand
                                .action) + ")");
                    } else {
                        BkLog.e("ClientCommand", Integer.toString(aClientCommand.action));
                    }
                    // Log-out takes precedence. Otherwise clearing cached data and refreshing the
                    // session are independent, so both may happen, and each is skipped while there
                    // is no session (or no database, for the cache).
                    Runnable aRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (aClientCommand.shouldLogOut()) {
                                pActivity.onLogOutPlayer(null);
                            } else {
                                if (aClientCommand.shouldClearCachedData() && pActivity.context().session != null &&
                                        pActivity.context().session.database != null) {
                                    pActivity.context().session.database.onLowMemory();
                                }
                                if (aClientCommand.shouldUpdateSession() && pActivity.context().session != null) {
                                    pActivity.context().session.fireSessionUpdate();
                                }
                            }
                        }
                    };
                    // With a dialog, the command's effects wait until OK, and listeners get
                    // onClientCommandReceived rather than onError. Without one, the effects run at
                    // once and no listener is told.
                    if (aClientCommand.shouldDisplayDialog()) {
                        String aMessage;
                        // A localized message is shown as-is; otherwise it is treated as a key and
                        // resolved through ErrorMessages.
                        if (aClientCommand.isLocalized) {
                            aMessage = aClientCommand.message;
                        } else {
                            aMessage = ErrorMessages.getErrorMessage(aClientCommand.message, pActivity.context());
                        }
                        // The action code is appended with no space; for example, text "Failed"
                        // with action 42 becomes "Failed(42)".
                        if (pActivity.context().isSupportAppInstalled()) {
                            aMessage = aMessage + "(" + aClientCommand.action + ")";
                        }

                        IBkDialog errorDialog = new BkErrorDialog.Builder(pActivity).setCancelable(false)
                                .setTitle(pActivity.getString(R.string.error)).setMessage(aMessage)
                                .setDismissButton(R.string.ok, new OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface pClientCommandDialog, int pWhich) {
                                        pClientCommandDialog.dismiss();

                                        for (IThrowableListener mListener : mListeners) {
                                            mListener.onClientCommandReceived(aClientCommand);
                                        }
                                        aRunnable.run();
                                    }
                                }).build();

                        errorDialog.show();
                    } else {
                        aRunnable.run();
                    }
                } else {
                    // Dismiss-only button: pressing OK closes the dialog without notifying
                    // listeners or running any command.
                    IBkDialog errorDialog = new BkErrorDialog.Builder(pActivity).setCancelable(false)
                            .setTitle(pActivity.context().getString(R.string.error))
                            .setMessage(ErrorMessages.getErrorMessage(((NetworkClientCommand) pError)
                                    .getMessageKey(), pActivity.context())).setDismissButton(R.string.ok).build();
                    errorDialog.show();
                }
            }
        } else {
            // Any other Error is logged with its stack trace and shown with an empty title and its
            // raw message.
            BkLog.e(BkThrowableConsumer.class.getName(), "Handled error", pError);

            new BkErrorDialog.Builder(pActivity).setCancelable(false).setTitle("").setMessage(pError.getMessage())
                    .setDismissButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface pDialog, int pWhich) {
                            pDialog.dismiss();

                            for (IThrowableListener mListener : mListeners) {
                                mListener.onError();
                            }
                        }
                    }).build().show();
        }
    }
}
