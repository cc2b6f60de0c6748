package com.bratavio.sdk.securedelete;

/**
 * State of one delete operation: its phase and the status of each delete task in it.
 */
public class DeleteProgress {

    /** Phases of the operation; a task's stage uses IN_PROGRESS and COMPLETE the same way. */
    public static final int IDLE = 1;
    public static final int IN_PROGRESS = 2;
    public static final int COMPLETE = 3;

    /** Phase: IDLE, IN_PROGRESS, COMPLETE (stopped) or 4 (every task has run). */
    public int status = IDLE;

    /** True until a task fails or the operation is stopped. */
    public boolean success = true;

    /** Set when SIM data was wiped, which takes effect after a reboot. */
    public boolean rebootRequired;

    public Status contacts = new Status(0, 0);
    public Status calendar = new Status(0, 0);
    public Status messages = new Status(0, 0);
    public Status sdCard = new Status(0, 0);
    public Status simData = new Status(0, 0);
    public Status personalData = new Status(0, 0);

    /**
     * Status of one delete task. stage: 0 not started, IN_PROGRESS, 3 canceled, 4 done.
     * status: 0 pending, DeleteConstant.SUCCESS, DeleteConstant.FAILED, 4 nothing to delete.
     */
    public static class Status {
        public int stage;
        public int status;
        public float percent;

        public Status(int stage, int status) {
            this.stage = stage;
            this.status = status;
        }

        @Override
        public String toString() {
            return "[stage " + stage + ", status " + status + ", " + percent + "%]";
        }
    }
}
