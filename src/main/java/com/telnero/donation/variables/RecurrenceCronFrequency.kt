/*
 * Five-field cron strings: minute, hour, day of month, month and weekday.
 */
package com.telnero.donation.variables

/** Cron schedules of the recurring donations. */
enum class RecurrenceCronFrequency(val value: String) {
    EVERY_FRIDAY("0 0 * * 5"),
    EVERY_FIRST_DAY_MONTH("0 0 1 * *")
}
