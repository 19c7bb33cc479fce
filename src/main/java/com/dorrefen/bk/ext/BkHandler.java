/*
 * Receives throwables posted as messages, for example by AsyncNetworkTask, on its looper's thread
 * and dispatches them by what. EXCEPTION goes to onHandleException and ERROR to onHandleError,
 * each with msg.obj cast to the matching type. Unknown codes are logged. While no throwable
 * handler is set, every message is logged and dropped.
 */
package com.dorrefen.bk.ext;

import android.os.Handler;
import android.os.Message;

import com.dorrefen.bk.util.BkLog;

public class BkHandler extends Handler {

    public static final int EXCEPTION = 1;
    public static final int ERROR = 2;

    /**
     * Null until setThrowableHandler is called; it can be replaced or cleared at any time.
     */
    private IThrowableHandler mThrowableHandler;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (mThrowableHandler != null) {
            switch (msg.what) {
                case BkHandler.EXCEPTION:
                    // msg.obj must be an Exception for EXCEPTION (and an Error for ERROR below),
                    // or the cast throws on the handler thread.
                    mThrowableHandler.onHandleException((Exception) msg.obj);
                    break;

                case BkHandler.ERROR:
                    mThrowableHandler.onHandleError((Error) msg.obj);
                    break;

                default:
                    BkLog.w(BkHandler.class.getName(), "Handler could not identify message type: <" + msg.what + "> " +
                            msg);
            }

        } else {
            BkLog.w(BkHandler.class.getName(), "Handler has no throwable handler setted");
        }

    }

    public void setThrowableHandler(IThrowableHandler pThrowableHandler) {
        mThrowableHandler = pThrowableHandler;
    }

    public interface IThrowableHandler {
        void onHandleException(Exception pException);

        void onHandleError(Error pError);
    }
}
