/*
 * Holds process-wide static state that the activities read and reset directly. This state covers
 * measurement results, navigation flags, interstitial-ad pacing counters and SharedPreferences key
 * names. Because the fields are static, every screen sees the same values, and they last only as
 * long as the process.
 */
package com.dratebex.bodyweight;

public class Counter {
    /**
     * Starts at 1, and EndSimulatedActivity sets it back to 1 on every path that leaves the result
     * screen.
     */
    public static int counterCalibration = 1;
    /**
     * Shown as the pound result when the WEIGHTUNIT preference is 0; avgValue2 is used for any
     * other unit.
     */
    public static float avgValue;
    public static float maxValue;
    public static float minValue;
    public static float avgValue2;
    public static int heightUnits;
    public static int weightUnits;

    public static boolean soundOff;

    /**
     * When true, the next EndSimulatedActivity.onResume skips the ad logic, and that method then
     * clears the flag.
     */
    public static boolean fromFrame;
    public static boolean showMeasured;
    public static boolean goBack;

    public static boolean scanOrEvaluation = true;
    public static boolean firstInit;

    /**
     * The ad logic runs only while this is above 0, and it also bounds the random skip count (3
     * gives a counter of 0, 1 or 2).
     */
    public static int ads = 3;
    /**
     * The number of further eligible resumes to pass over before an interstitial is shown.
     */
    public static int counter = 0;

    /**
     * Set after an ad is shown; the next eligible resume clears it and draws a new counter.
     */
    public static boolean adNotAgain;

    /**
     * Name of the SharedPreferences file; the constants below are keys in it, and WEIGHTUNIT 0
     * selects pounds.
     */
    public static final String PREF_INPUTS = "INPUTS";
    public static final String HEIGHT = "HEIGHT";
    public static final String HEIGHTREAL = "HEIGHTREAL";
    public static final String HEIGHTUNIT = "HEIGHTUNIT";
    public static final String WEIGHTUNIT = "WEIGHTUNIT";

    //Prozent, Abw.nach unten , Abw. nach oben

    public static double[][] weightTable = {
            {27, 10, 48},
            {28, 10, 50},
            {29, 15, 52},
            {30, 20, 55},
            {31, 20, 57},
            {32, 20, 60},
            {33, 20, 62},
            {34, 22, 65},
            {35, 25, 67},
            {36, 30, 70},
            {37, 30, 72},
            {38, 30, 75},
            {39, 30, 77},
            {40, 32, 80},
            {41, 35, 82},
            {42, 40, 85},
            {43, 40, 87},
            {44, 40, 90},
            {45, 45, 95},
            {46, 50, 100},
            {47, 50, 105},
            {48, 50, 110},
            {49, 55, 112},
            {50, 60, 115},
            {51, 60, 117},
            {52, 60, 120},
            {53, 65, 125},
            {54, 70, 130},
            {55, 70, 132},
            {56, 70, 135},
            {57, 75, 140},
            {58, 80, 145},
            {59, 80, 150},
            {60, 80, 155},
            {61, 85, 160},
            {62, 90, 165},
            {63, 95, 170},
            {64, 100, 175},
            {65, 100, 180},
            {66, 105, 185},
            {67, 107, 190},
            {68, 110, 195},
            {69, 112, 200},
            {70, 115, 210},
            {71, 120, 215},
            {72, 125, 220},
            {73, 127, 225},
            {74, 130, 230},
            {75, 135, 237},
            {76, 140, 245},
            {77, 142, 250},
            {78, 145, 255},
            {79, 147, 260},
    };
}
