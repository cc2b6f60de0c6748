/*
 * Mutable holder of public boolean blocking and logging switches; every flag starts false until a
 * caller sets it.
 */
package com.bratavio.sdk.blocker;

public class BlockPolicy
{
    public boolean blockWapPush;
    public boolean blockHidden;
    public boolean blockContacts;
    public boolean blockSpam;
    public boolean blockNumbers;
    public boolean blockKeywords;
    public boolean blockEnabled;
    public boolean blockLogging;
}
