/*
 * Holds one action taken on a detected threat, filled from constructor arguments and read through
 * getters. getStatusText turns the action code held in kind into display text. It picks among nine
 * status strings that are resolved from ScanStatusIds once, when the class loads. getTitle and
 * getItemId override DataItem to expose the threat name and the threat code.
 */
package com.bratavio.platform.scan.threat.status.model;

import com.bratavio.java.data.DataItem;
import com.bratavio.platform.scan.threat.status.ScanStatusIds;

public class ScanEvent extends DataItem
{
    private static final String noneText;

    private static final String skippedText;

    private static final String deletedText;

    private static final String repairedText;

    private static final String deleteFailedText;

    private static final String repairFailedText;

    private static final String quarantinedText;

    private static final String appRemovedText;

    private static final String appSkippedText;

    /**
     * Because every status text is resolved here, getStatusText only picks a cached string; the
     * resource lookup happens once per class load, not on each call.
     */
    static
    {
        noneText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_NONE);
        skippedText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_SKIPPED);
        deletedText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_DELETED);
        repairedText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_REPAIRED);
        deleteFailedText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_DELETE_FAILED);
        repairFailedText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_REPAIR_FAILED);
        quarantinedText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_QUARANTINED);
        appRemovedText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_APP_REMOVED);
        appSkippedText = ScanStatusIds
                .resolveText(ScanStatusIds.STATUS_APP_SKIPPED);
    }

    private int threatId;

    private String threatName;

    private boolean enabled;

    private String summary;

    private String details;

    /**
     * Action code that getStatusText maps to a label; it is stored as given, with no range check.
     */
    private int kind;

    private String payload;

    private String hint;

    private int rank;

    /**
     * id becomes the row id, code the item id, timeFrom the database time and timeTo the timestamp;
     * severityLabel and severityHint the summary and details, and type the kind. historyFrom and
     * historyTo become the payload and hint, and partId the rank.
     */
    public ScanEvent(int id, int code, String label, boolean enabled, String severityLabel, String severityHint, int type, String description, long timeFrom, long timeTo, String historyFrom, String historyTo, int partId)
    {
        // The row id and both times fill fields inherited from DataItem; the other values fill
        // this class's own fields.
        this.id = id;
        this.milliseconds = timeFrom;
        this.timestamp = timeTo;
        this.threatId = code;
        this.threatName = label;
        this.enabled = enabled;
        this.summary = severityLabel;
        this.details = severityHint;
        this.kind = type;
        this.payload = historyFrom;
        this.hint = historyTo;
        this.rank = partId;
    }

    @Override
    public String getTitle()
    {
        return threatName;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getDetails()
    {
        return details;
    }

    // Maps the action code to its display text
    public String getStatusText()
    {
        String severityText = null;

        // Eight codes have their own text: 1 repaired, 2 deleted, 4 skipped, 100 quarantined, 101
        // app removed, 102 app skipped, 103 repair failed and 104 delete failed. Any other value,
        // such as 0 or 3, falls to the default and returns the none text.
        switch (kind)
        {
        case 2:
            severityText = deletedText;
            break;

        case 1:
            severityText = repairedText;
            break;

        case 104:
            severityText = deleteFailedText;
            break;

        case 103:
            severityText = repairFailedText;
            break;

        case 100:
            severityText = quarantinedText;
            break;

        case 101:
            severityText = appRemovedText;
            break;

        case 102:
            severityText = appSkippedText;
            break;

        case 4:
            severityText = skippedText;
            break;

        default:
            severityText = noneText;
        }

        return severityText;
    }

    public int getKind()
    {
        return kind;
    }

    @Override
    public int getItemId()
    {
        return threatId;
    }

    public String getPayload()
    {
        return payload;
    }

    public String getHint()
    {
        return hint;
    }

    public int getRank()
    {
        return rank;
    }
}
