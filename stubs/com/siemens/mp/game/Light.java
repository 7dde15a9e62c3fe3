/*
 * Stand-in for the Siemens phone's game API (com.siemens.mp.game), which no registry serves: the
 * phone's backlight, a device. It prints the new state.
 */
package com.siemens.mp.game;

public class Light {
	public static void setLightOn() {
		System.out.println("Light: on");
	}

	public static void setLightOff() {
		System.out.println("Light: off");
	}
}
