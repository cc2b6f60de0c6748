/*
 * Stand-in for the outside engine-update library's handle com.bratavio.qhupdate.QHUpdateHandle
 * (native in the product): the folders the stand-in updater works in.
 */
package com.bratavio.qhupdate;

public class QHUpdateHandle {
    String enginePath;
    String downloadPath;

    public QHUpdateHandle() {
    }
}
