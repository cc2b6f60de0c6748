package com.bratavio.sdk.wappush;

import java.util.ArrayList;
import java.util.List;

public class WapPushDecoder {


    public static class DecodeException extends Exception {
    }

    /**
     * Extracts the URL values from a WAP push message.
     *
     * @param wapMsgArray wap push message in byte array
     * @return decoded url String
     * '12' : MAP_URL
     * '3'  : URL Value
     * '0'  : Null character
     * @throws DecodeException if the URL marker or the URL value prefix is missing
     */
    public static String decodeUrl(byte[] wapMsgArray) throws DecodeException {
        if (wapMsgArray == null) {
            throw new DecodeException();
        }
        // Boxed into a list so that indexOf can find the marker byte.
        List<Byte> msgList = new ArrayList<Byte>(wapMsgArray.length);

        for (int index = 0; index < wapMsgArray.length; index++) {
            msgList.add(wapMsgArray[index]);
        }

        StringBuilder msgBuilder = new StringBuilder();

        // Wap Msg parsing
        // 12 - MAP_URL
        int addressHeaderType_URL = 12;
        int headerContentTypeTextPrefix = 3; // marks the start of a URL value
        int headerContentTypeTextSuffix = 0; //Termination Character

        // Only the first marker byte is used, and the next byte must be the prefix.
        int index = msgList.indexOf((byte) addressHeaderType_URL);

        if (index == -1) {
            throw new DecodeException();
        }

        // Added once, so only the first URL gets the scheme.
        msgBuilder.append("http://");

        // there can be multiple urls, the for loop collects each one
        if (index + 1 < msgList.size() && msgList.get(index + 1) == headerContentTypeTextPrefix) {

            for (int i = index + 1; i < msgList.size(); i++) {
                if (msgList.get(i) == headerContentTypeTextPrefix) {
                    i++;
                    while (i < msgList.size()) {
                        if (msgList.get(i) != headerContentTypeTextSuffix) {
                            char c = (char) Integer.parseInt(msgList.get(i).toString());
                            msgBuilder.append(c);
                            i++;
                        } else {
                            break;
                        }
                    }
                    // One newline follows each value, including the last.
                    msgBuilder.append("\n");

                }
            }
        } else {
            throw new DecodeException();
        }

        return msgBuilder.toString();
    }
}
