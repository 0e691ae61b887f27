/*
 * Process-wide mutable flags and spinner positions kept in static fields; each is false or 0 until
 * some code assigns it.
 */
package com.tordatix.clubapp.my_class;

public final class MyState {
    public static boolean appOnForeground;
    public static boolean onComView;
    public static boolean onEmployeeView;
    public static boolean onEventView;
    public static boolean onProcedureView;
    public static boolean onTribeView;
    public static int empSpinnerPosition;
    public static int locationSpinnerPosition;
    public static int procedureSpinnerPosition;
}
