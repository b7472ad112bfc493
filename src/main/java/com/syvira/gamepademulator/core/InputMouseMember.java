/*
 * Maps mouse buttons to codes from InputConstants.UsbCode and to display names through the
 * MOUSE_BUTTONS table. GetMouseButtonIndex finds a position by code, and GetUsbCode and
 * GetMouseButtonName read a position back.
 */
package com.syvira.gamepademulator.core;

public class InputMouseMember 
{
	byte mUsbcode;
	String mName;
	
	public InputMouseMember(byte usbCode, String name)
	{
		mUsbcode = usbCode;
		mName = name;
	}
	
	/**
	 * Linear scan returning the first position whose code matches, or -1; for example MOUSE_AUX01
	 * (30) gives 7.
	 */
	public static int GetMouseButtonIndex(byte usbCode)
	{
		int result = -1;
		
		int count = 0;
		
		for (count = 0; count < InputMouseMember.MOUSE_BUTTONS.length; count++)
		{
			if (InputMouseMember.MOUSE_BUTTONS[count].mUsbcode == usbCode)
			{
				result = count;
				break;
			}
		}
		
		return result;
	}

	/**
	 * No range check here: an index outside 0 to 12 makes the array access throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String GetMouseButtonName(int index)
	{
		return MOUSE_BUTTONS[index].mName;
	}
	
	public static byte GetUsbCode(int index) 
	{
		// An out-of-range index returns 0, the same value as MOUSE_LEFT.
		byte result = 0;
		
		if (index >= 0 && index < InputMouseMember.MOUSE_BUTTONS.length)
			result = InputMouseMember.MOUSE_BUTTONS[index].mUsbcode;
		
		return result;
	}

	/**
	 * Positions 0 to 6 hold codes 0 to 6 in order, and positions 7 to 12 hold codes 30 to 35.
	 */
	public static final InputMouseMember[] MOUSE_BUTTONS = new InputMouseMember[]
	{
		new InputMouseMember(InputConstants.UsbCode.MOUSE_LEFT, "Left"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_MIDDLE, "Middle"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_RIGHT, "Right"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_BACK, "Back"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_FORWARD, "Forward"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_UP, "Roll up"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_DOWN, "Roll down"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_AUX01, "M 1"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_AUX02, "M 2"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_AUX03, "M 3"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_AUX04, "M 4"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_AUX05, "M 5"),
		new InputMouseMember(InputConstants.UsbCode.MOUSE_AUX06, "M 6")
	};
	
}
