/*
 * Pairs a joystick button number with a display name, and converts between button numbers and byte
 * codes, where codes 0 to 33 are their own button indexes.
 */
package com.syvira.gamepademulator.core;

public class InputJoystickMember 
{
	static final int NUM_OF_BUTTONS = 34;

	int button;
	String name;
	
	public InputJoystickMember(int buttonCode, String buttonName)
	{
		button = buttonCode;
		name = buttonName;
	}
	
	public static int GetJoystickButtonIndex(byte usbcode) 
	{
		int result = -1;
		
		if (usbcode >= 0 && usbcode < NUM_OF_BUTTONS)
		{
			result = (int)usbcode;
		}
		
		return result;
	}
	
	public static byte GetUsbCode(int buttonCode) 
	{
		// Keeps only the low 8 bits: 300 becomes 44 and 255 becomes -1.
		byte result = (byte)(buttonCode & 0xFF);
		
		return result;
	}
	
}
