/*
 * Holds the height in inches shared between screens, and two unit factors.
 */
package com.dratebex.bodyweight;

public class Inputs {


    public static float height = 70.8661f;


    public static float CMtoINCHES = 0.393701f;
    public static float KGtoPOUND = 2.20462f;

}
