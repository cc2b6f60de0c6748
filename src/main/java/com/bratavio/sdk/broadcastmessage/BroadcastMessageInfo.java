package com.bratavio.sdk.broadcastmessage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a broadcast message job hands to the app in the "BroadcastInfo" extra. The type is the
 * message category ("News", "Alert", "Upgrade", "Download", "Update License"); the action is the
 * link of the message (the url); the priority is the message type that chooses between a
 * notification (1) and a dialog; the preferred network is the scheduler mode of the download.
 */
public class BroadcastMessageInfo implements Parcelable {
    private int id;
    private byte[] image;
    private int priority;
    private String title;
    private String description;
    private String action;
    private String type;
    private int result;
    private int prefNetwork;
    private long downloadRef;
    private String fileName;
    private int preOperation;
    private int downloadStatus;

    public BroadcastMessageInfo() {
    }

    protected BroadcastMessageInfo(Parcel in) {
        id = in.readInt();
        image = in.createByteArray();
        priority = in.readInt();
        title = in.readString();
        description = in.readString();
        action = in.readString();
        type = in.readString();
        result = in.readInt();
        prefNetwork = in.readInt();
        downloadRef = in.readLong();
        fileName = in.readString();
        preOperation = in.readInt();
        downloadStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByteArray(image);
        dest.writeInt(priority);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(action);
        dest.writeString(type);
        dest.writeInt(result);
        dest.writeInt(prefNetwork);
        dest.writeLong(downloadRef);
        dest.writeString(fileName);
        dest.writeInt(preOperation);
        dest.writeInt(downloadStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BroadcastMessageInfo> CREATOR = new Creator<BroadcastMessageInfo>() {
        @Override
        public BroadcastMessageInfo createFromParcel(Parcel in) {
            return new BroadcastMessageInfo(in);
        }

        @Override
        public BroadcastMessageInfo[] newArray(int size) {
            return new BroadcastMessageInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The priority: 1 is shown as a notification. */
    public int getMessageType() {
        return priority;
    }

    public int getIconType() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return description;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return type;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setPrefNetwork(int prefNetwork) {
        this.prefNetwork = prefNetwork;
    }

    public int getNetworkType() {
        return prefNetwork;
    }

    public int getSchedulerMode() {
        return prefNetwork;
    }

    public void setDownloadRef(long downloadRef) {
        this.downloadRef = downloadRef;
    }

    public long getDownloadId() {
        return downloadRef;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPreOperation() {
        return preOperation;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
}
