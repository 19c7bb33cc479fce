/*
 * Runs a NetworkTask's network work on an AsyncTask background thread, calling its onPreExecute
 * and onPostExecute on the main thread before and after. A NetworkException or
 * NetworkClientCommand thrown by doNetwork is sent to the Handler as an EXCEPTION or ERROR
 * message, and onPostExecute is then skipped. Any other throwable escapes doInBackground.
 */
package com.dorrefen.bk.ext;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class AsyncNetworkTask extends AsyncTask<Void, Void, Void> {
    private final Handler handler;
    private final NetworkTask task;
    /**
     * Set on the background thread and read in onPostExecute; AsyncTask runs onPostExecute only
     * after doInBackground returns.
     */
    private boolean cancelled = false;

    public AsyncNetworkTask(Handler handler, NetworkTask task) {
        this.handler = handler;
        this.task = task;
    }

    protected void onPreExecute() {
        task.onPreExecute();
    }

    protected Void doInBackground(Void... nothing /*nothing = no arguments*/) {
        try {
            task.doNetwork();
        } catch (NetworkException e) {
            e.printStackTrace();
            // The thrown object travels in obj; BkHandler casts it back to Exception for EXCEPTION
            // and to Error for ERROR.
            Message msg = new Message();
            msg.obj = e;
            msg.what = BkHandler.EXCEPTION;
            handler.sendMessage(msg);
            // Suppresses onPostExecute, so the task's success path never runs after a reported
            // failure.
            cancelled = true;
        } catch (NetworkClientCommand e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = e;
            msg.what = BkHandler.ERROR;
            handler.sendMessage(msg);
            cancelled = true;
        }

        return null;
    }

    protected void onPostExecute(Void nothing /*nothing = no result*/) {
        if (!cancelled) {
            task.onPostExecute();
        }
    }

}
