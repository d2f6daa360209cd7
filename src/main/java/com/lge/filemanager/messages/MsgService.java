/*
 * Reporting contract for a long operation: start, progress, finish and error messages, a
 * cancellation poll, and a sleep.
 */
package com.lge.filemanager.messages;

public interface MsgService {
    public void sendStartMsg(int max, String description);

    public void sendProgressMsg(int val, String description);

    public void sendFinishMsg(int result);

    public void sendErrorMsg(int id, String description);

    public boolean sendRequestIsCanceled();

    public void sleep(int ms);
}
