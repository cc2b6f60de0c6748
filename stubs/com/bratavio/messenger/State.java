// Stand-in for the maker's messenger library (news feed client), which is not available.
package com.bratavio.messenger;

/** State carried between the calls of one news check. */
public class State {
    boolean updateAvailable;
}
