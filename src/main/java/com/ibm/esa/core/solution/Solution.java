package com.ibm.esa.core.solution;

/**
 * The solution that the host runs in, set by the host.
 */
public class Solution {

	public static Boolean enableSolution;
	public static String solution_Model;
	public static String solution_Type;
	public static String solution_Serial;
	public static String solution_Manufacturer;
	public static String solution_SysmtemId;
}
