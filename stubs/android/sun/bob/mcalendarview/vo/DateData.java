/*
 * Stand-in for the mCalendarView library's DateData, which no registry here serves. The app uses
 * it only as a list's type argument, so it has no members.
 */
package sun.bob.mcalendarview.vo;

public class DateData {
}
