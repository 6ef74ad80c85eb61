/*
 * Immutable copy of one screen row: the screen id, an int here although download_url stores it as
 * text, and the schedule id, which is 0 when the row set none.
 */
package com.voolsy.screen.model.db;

/**
 * A stored screen and the schedule it plays.
 */
public class ScreenModel {
    private final int account_device_screens_id;
    private final int schedule_id;

    public ScreenModel(int account_device_screens_id, int schedule_id) {
        this.account_device_screens_id = account_device_screens_id;
        this.schedule_id = schedule_id;
    }

    public int getAccount_device_screens_id() {
        return account_device_screens_id;
    }

    public int getSchedule_id() {
        return schedule_id;
    }
}
