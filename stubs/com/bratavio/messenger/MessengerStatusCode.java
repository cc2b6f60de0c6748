// Stand-in for the maker's messenger library (news feed client), which is not available.
package com.bratavio.messenger;

/** Codes that Messenger calls leave in MessengerStatus.code. */
public interface MessengerStatusCode {
    int SUCCESS = 1;
    int NO_DATA = 2;
    int IO_ERROR = 3;
}
