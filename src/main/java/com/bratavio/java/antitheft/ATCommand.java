/*
 * Models one anti-theft command, identified by name, with an argument, a parameter, flags and a
 * list of storage results, and carries it across Android process boundaries as a Parcelable.
 * Commands compare, test equal and hash by name ignoring case, so a sorted or hashed collection
 * treats "Snap" and "snap" as one command. addResult tags each stored item with a MediaStore
 * content URI chosen from the command name and storage type. getResultCodeStrings turns the stored
 * statuses back into text.
 */
package com.bratavio.java.antitheft;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.bratavio.platform.antitheft.AntiTheftStrings.Messages;
import com.bratavio.platform.antitheft.backend.AntiTheftMedia.StorageLocation;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.ArrayList;

public class ATCommand implements Parcelable, Comparable {

    private String name;

    private String argument;

    private String parameter;

    private boolean active;

    /**
     * Default priority until setPriority changes it; the parcel does not carry it, so an
     * unparceled command starts with this value again.
     */
    private int priority = 201;

    private boolean locked;

    public boolean repeat;

    public String contentUri;

    /** The reply text built for this command once it has run. */
    public String resultMsg;

    public int index = 0;
    public int resultCode = 0;

    /**
     * Holds only non-null entries, since addResult skips null.
     */
    private ArrayList<StorageLocation> results = new ArrayList<StorageLocation>();

    @Override
    public int compareTo(Object another) {

        // The argument must be an ATCommand; any other type fails the cast with a
        // ClassCastException.
        return compareName(((ATCommand) another));

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    private ATCommand(Parcel in) {

        name = in.readString();
        argument = in.readString();
        parameter = in.readString();
        // The two flags travel as a two-element boolean array: index 0 is active and index 1 is
        // repeat.
        boolean[] adapt = new boolean[2];
        in.readBooleanArray(adapt);
        active = adapt[0];
        repeat = adapt[1];
        index = in.readInt();
        resultCode = in.readInt();
    }

    public ATCommand(String name, String argument, String parameter) {

        this.name = name;
        this.argument = argument;
        this.parameter = parameter;
    }

    public ATCommand(String commandName, String commandArgument,
            String commandParameter, boolean bpersistent) {
        this.name = commandName;
        this.argument = commandArgument;
        this.parameter = commandParameter;
        this.repeat = bpersistent;
        index = 0;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getArgument() {
        return this.argument;
    }

    public String getParameter() {
        return this.parameter;
    }

    /**
     * Example: results with status 0, -1 and 5 give {"0", "5"}; negative statuses are dropped, and
     * an empty list gives an empty array.
     */
    public String[] getResultCodeStrings() {

        ArrayList<String> strList = new ArrayList<String>();
        int status;
        for (StorageLocation storage : results) {

            status = storage.status;
            if (status > -1) {

                strList.add(String.valueOf(status));
            }
        }

        String str[] = new String[strList.size()];
        for (int index = 0; index < strList.size(); index++) {
            str[index] = strList.get(index);
        }
        strList.clear();
        return str;
    }

    public void setArgument(String argument) {
        this.argument = argument;

    }

    public String getName() {
        return this.name;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int compareName(ATCommand another) {

        // Case-insensitive, so it agrees with equals: "Video" and "video" compare as 0.
        return this.name.compareToIgnoreCase(another.name);
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof ATCommand)) {
            return false;
        }
        ATCommand another = (ATCommand) o;
        return (this.name.equalsIgnoreCase(another.name));
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            // Each character is folded through upper then lower case so that names equal apart
            // from case, such as "Snap" and "SNAP", give the same hash, as equals requires.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(argument);
        parcel.writeString(parameter);
        // Only name, argument, parameter, the two flags, index and resultCode are written;
        // priority, locked, contentUri, resultMsg and results are left out.
        boolean[] adapt = { active, repeat };
        parcel.writeBooleanArray(adapt);
        parcel.writeInt(index);
        parcel.writeInt(resultCode);
    }

    public static final Parcelable.Creator<ATCommand> CREATOR = new Parcelable.Creator<ATCommand>() {

        @Override
        public ATCommand createFromParcel(final Parcel source) {
            return new ATCommand(source);
        }

        @Override
        public ATCommand[] newArray(final int size) {

            return new ATCommand[size];
        }

    };

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Append the result, setting the media URI for snap, video and record
     * commands
     * 
     * @param storage
     */
    public void addResult(StorageLocation storage) {
        // A null storage is ignored and nothing is appended.
        if (null != storage) {

            /**
             * URIs of media; 3 is external storage, 2 is internal storage
             */
            if (3 == storage.storageType) {

                // Example: a command whose name matches the snap string and has storageType 3 gets
                // the external images URI as its folderName. A name matching none of the three
                // strings, or any other storage type, leaves folderName as it was, and the item is
                // still appended.
                if (name.equalsIgnoreCase(ResourceHelper
                        .getStringResource(Messages.snap))) {
                    storage.folderName = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            .toString();
                } else if (name.equalsIgnoreCase(ResourceHelper
                        .getStringResource(Messages.video))) {
                    storage.folderName = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            .toString();
                } else if (name.equalsIgnoreCase(ResourceHelper
                        .getStringResource(Messages.record))) {
                    storage.folderName = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            .toString();
                }

            } else if (2 == storage.storageType) {
                if (name.equalsIgnoreCase(ResourceHelper
                        .getStringResource(Messages.snap))) {
                    storage.folderName = MediaStore.Images.Media.INTERNAL_CONTENT_URI
                            .toString();
                } else if (name.equalsIgnoreCase(ResourceHelper
                        .getStringResource(Messages.video))) {
                    storage.folderName = MediaStore.Video.Media.INTERNAL_CONTENT_URI
                            .toString();
                } else if (name.equalsIgnoreCase(ResourceHelper
                        .getStringResource(Messages.record))) {
                    storage.folderName = MediaStore.Audio.Media.INTERNAL_CONTENT_URI
                            .toString();
                }

            }
            results.add(storage);
        }
    }

    public int getResultCount() {

        return this.results.size();
    }

    /**
     * Returns the list itself, so changes the caller makes show up in getResultCount and
     * getResultCodeStrings.
     */
    public ArrayList<StorageLocation> getResults() {
        return results;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
