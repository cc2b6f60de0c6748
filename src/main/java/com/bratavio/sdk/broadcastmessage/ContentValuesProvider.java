package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;

/** This is an interface to be implemented by those objects that can be persisted to a database **/
interface ContentValuesProvider {

    /** Returns a ContentValues object to be inserted into the database **/
    public ContentValues toContentValues();

}
