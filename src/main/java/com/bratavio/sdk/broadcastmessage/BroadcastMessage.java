/*
 * Holds one broadcast message as a keyed array of slots from JsonMessage, filled either by
 * deSerialize from JSON or by loadFromCursor from a database row, and written back through
 * toContentValues. Slots are fixed by index: initFieldNames names the JSON keys, each getter casts
 * the slot it reads, and toContentValues and loadFromCursor map the same slots to the same column
 * names, so a saved message reloads into the same slots. The image bytes, status and download
 * reference sit outside the array and are persisted beside it. The schedule helpers read the
 * repetition string and the display-time object from their slots.
 */
package com.bratavio.sdk.broadcastmessage;

import com.bratavio.lib.logging.LogHelper;
import android.content.ContentValues;
import android.database.Cursor;


import java.util.Calendar;

import org.json.JSONObject;

class BroadcastMessage extends JsonMessage implements ContentValuesProvider {
    /**
     * -1 marks a status that was never set; toContentValues then leaves the column out, so the
     * table default applies.
     */
    private int status = -1;
    private byte[] imageBytes;
    /**
     * -1L plays the same role for the download reference as -1 does for status.
     */
    private long downloadRef = -1L;

    public BroadcastMessage() {
        // Twelve slots cover indexes 0 to 11, the highest index that initFieldNames writes.
        super(12);
        initFieldNames();
    }

    /**
     * size must be at least 12, because initFieldNames writes keys[11].
     */
    public BroadcastMessage(int size) {
        super(size);
        initFieldNames();
    }

    private void initFieldNames()
    {
        keys[0] = "id";
        keys[1] = "priority";
        keys[2] = "repetition";
        keys[3] = "type";
        keys[4] = "title";
        keys[5] = "description";
        keys[6] = "postTitle";
        keys[7] = "postDescription";
        keys[8] = "link";
        keys[10] = "image";
        keys[11] = "displayTime";

    }

    /**
     * The id slot holds a Long after loadFromCursor but may hold an Integer after JSON parsing, so
     * both are widened to long; any other type throws ClassCastException.
     */
    public long getId ()
    {
        if (values[0] instanceof Long) {
            return (Long) values[0];
        } else {
            return (Integer) values[0];
        }
    }

    public int getPriority()
    {
        return ((Integer)values[1]);
    }

    public String getType()
    {
        return ((String)values[3]);
    }

    public void setTitle(String title)
    {
        values[4] = title;
    }

    public String getTitle()
    {
        return ((String)values[4]);
    }

    public void setDescription(String description)
    {
        values[5] = description;
    }

    public String getDescription()
    {
        return ((String)values[5]);
    }

    public String getLink()
    {
        return ((String)values[8]);
    }

    public String getRepetition()
    {
        return ((String)values[2]);
    }

    public String getImageLink() {
        return ((String) values[10]);
    }

    public byte[] getImage() {
        return imageBytes;
    }

    public void setImage(byte[] image) {
        this.imageBytes = image;
    }

    /**
     * Starts from the current date and time and replaces only hour and minute, so seconds and
     * milliseconds keep their current values; for example {"hour":9,"minute":30} gives today at
     * 09:30. A missing key reads as 0 through optInt.
     */
    public Calendar getDisplayTime() {
        Calendar displayTime = Calendar.getInstance();
        try {
            JSONObject jobj;
            if (values[11] instanceof JSONObject) {
                jobj = (JSONObject) values[11];
            } else {
                // After loadFromCursor the slot is a String, the text toContentValues stored
                // through toString, so it is parsed back into a JSONObject.
                jobj = new JSONObject((String) values[11]);
            }
            int displayMin = jobj.optInt("minute");
            if (LogHelper.enabled){LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "getDisplayTime min: " + displayMin);}
            int displayHour = jobj.optInt("hour");
            if (LogHelper.enabled){LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "getDisplayTime hour: " + displayHour);}
            displayTime.set(Calendar.HOUR_OF_DAY, displayHour);
            displayTime.set(Calendar.MINUTE, displayMin);
        } catch (Exception e) {
            // Any failure, such as a null slot or unparsable text, is logged and the current time
            // is returned unchanged.
            if (LogHelper.enabled){LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, "Exception getDisplayTime:  ", e);}
        }
        return displayTime;
    }

    @Override
    public void deSerialize(String jsonData) {
        super.deSerialize(jsonData);
    }

    @Override
    public ContentValues toContentValues() {
        // Null slots are skipped rather than written as null values.
        ContentValues contentValues = new ContentValues();
        if(values[0] != null){
            if (values[0] instanceof Long) {
                contentValues.put("msg_id",
                        (Long) values[0]);
            } else {
                contentValues.put("msg_id",
                        (Integer) values[0]);
            }
        }
        if(values[1] != null)
            contentValues.put("priority",
                    ((Integer)values[1]));
        if(values[2] != null)
            contentValues.put("repetation",
                    ((String)values[2]));
        if(values[3] != null)
            contentValues.put("msg_type",
                    ((String)values[3]));
        if(values[4] != null)
            contentValues.put("msg_title",
                    ((String)values[4]));
        if(values[5] != null)
            contentValues.put("msg_description",
                    ((String)values[5]));
        if(values[6] != null)
            contentValues.put("msg_title_post",
                    ((String)values[6]));
        if(values[7] != null)
            contentValues.put("msg_description_post",
                    ((String)values[7]));
        if(values[8] != null)
            contentValues.put("link",
                    ((String)values[8]));
        if(values[10] != null)
            contentValues.put("image_link",
                    ((String)values[10]));
        if(values[11] != null)
            contentValues.put("msg_display_time",
                    values[11].toString());
        if (imageBytes != null)
            contentValues.put("image",
                    imageBytes);
        if (-1 != status) {
            contentValues.put("status",
                    status);
        }
        if (-1L != downloadRef) {
            contentValues.put("download_ref", downloadRef);
        }
        return contentValues;
    }

    public void loadFromCursor(Cursor cur)
    {
        // Column names mirror those written by toContentValues; the id is always read back as a
        // Long.
        values[0] = cur.getLong (cur.getColumnIndex("msg_id"));
        values[1] = (Integer)cur.getInt(cur.getColumnIndex("priority"));
        values[2] = cur.getString (cur.getColumnIndex("repetation"));
        values[3] = cur.getString (cur.getColumnIndex("msg_type"));
        values[4] = cur.getString (cur.getColumnIndex("msg_title"));
        values[5] = cur.getString (cur.getColumnIndex("msg_description"));
        values[6] = cur.getString (cur.getColumnIndex("msg_title_post"));
        values[7] = cur.getString (cur.getColumnIndex("msg_description_post"));
        values[8] = cur.getString (cur.getColumnIndex("link"));
        values[10] = cur.getString (cur.getColumnIndex("image_link"));
        values[11] = cur.getString (cur.getColumnIndex("msg_display_time"));
        imageBytes = cur.getBlob (cur.getColumnIndex("image"));
        // A row stored without status or download_ref gets the table default of -1, so the
        // sentinels survive a round trip.
        status = cur.getInt(cur.getColumnIndex("status"));
        downloadRef = cur.getLong(cur.getColumnIndex("download_ref"));
    }

    public boolean isNoRepeat() {
        String repetition = (String) values[2];
        // No repetition means null, empty, or all seven flags set to '0'.
        return repetition == null || repetition.isEmpty() || repetition.equalsIgnoreCase("0000000");
    }

    public boolean isRepeatToday() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting one gives a string
        // index from 0 to 6, so Wednesday, which is 4, reads charAt(3).
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        today--;
        String repetition = (String) values[2];
        if (repetition != null && repetition.length() >= 7) {
            char c = repetition.charAt(today);
            // Only the digit 1 counts as repeating today.
            return Integer.valueOf("" + c) == 1;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Lists every slot as key and value, including null ones.
        for(int i = 0; i < values.length; i++){
            buffer.append(" " + keys[i] + ":  " + values[i]);
        }
        return buffer.toString();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadRef() {
        return downloadRef;
    }
}
