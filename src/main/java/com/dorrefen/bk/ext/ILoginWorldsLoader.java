/*
 * Lets BkThrowableConsumer ask the current controller to reload the login world list after a
 * player with no castle logs out.
 */
package com.dorrefen.bk.ext;

import java.io.Serializable;

public interface ILoginWorldsLoader extends Serializable {
    void reloadLoginWorldList();
}
