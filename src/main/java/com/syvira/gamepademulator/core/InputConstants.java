/*
 * Defines the numeric codes shared by the keyboard, mouse and joystick lookup tables: four
 * preference-slot indexes and, in the nested UsbCode class, one byte code per mouse button and
 * key. InputKeyMember and InputMouseMember build their tables from the UsbCode constants and
 * search them by value, so lookups match a constant's value, not its name. Mouse and key codes
 * overlap in value, so which table a code belongs to must be known from context.
 */
package com.syvira.gamepademulator.core;

public class InputConstants 
{
	// These are the index values for preference array.
	public static final int INDEX_KEYBOARD 		= 0;
	public static final int INDEX_MOUSE 		= 1;
	public static final int INDEX_JOYSTICK 		= 2;
	/**
	 * INDEX_NONE follows the three input kinds, so the indexes run 0 to 3 without gaps.
	 */
	public static final int INDEX_NONE 			= 3;
	
	/**
	 * Package-private nested class of compile-time constants, referenced as
	 * InputConstants.UsbCode.NAME with no instance even though the class is not static.
	 */
	class UsbCode
	{
		/**
		 * NONE shares the value 0 with MOUSE_LEFT.
		 */
		public static final byte NONE = 0;
		
		/**
		 * The extra mouse buttons use 30 to 35, the same values as KEY_D1 to KEY_D6.
		 */
		public static final byte MOUSE_AUX01 = 30;
		public static final byte MOUSE_AUX02 = 31;
		public static final byte MOUSE_AUX03 = 32;
		public static final byte MOUSE_AUX04 = 33;
		public static final byte MOUSE_AUX05 = 34;
		public static final byte MOUSE_AUX06 = 35;
		
		/**
		 * Mouse buttons run 0 to 6 without gaps, and 4 to 6 equal KEY_A to KEY_C.
		 */
		public static final byte MOUSE_LEFT = 0;
		public static final byte MOUSE_MIDDLE = 1;
		public static final byte MOUSE_RIGHT = 2;
		public static final byte MOUSE_BACK = 3;
		public static final byte MOUSE_FORWARD = 4;
		public static final byte MOUSE_UP = 5;
		public static final byte MOUSE_DOWN = 6;
		
		/**
		 * Letters run without gaps from 4 to 29, so the n-th letter counting from zero is KEY_A +
		 * n; for example 4 + 25 = 29 is KEY_Z.
		 */
		public static final byte KEY_A = 4;
		public static final byte KEY_B = 5;
		public static final byte KEY_C = 6;
		public static final byte KEY_D = 7;
		public static final byte KEY_E = 8;
		public static final byte KEY_F = 9;
		public static final byte KEY_G = 10;
		public static final byte KEY_H = 11;
		public static final byte KEY_I = 12;
		public static final byte KEY_J = 13;
		public static final byte KEY_K = 14;
		public static final byte KEY_L = 15;
		public static final byte KEY_M = 16;
		public static final byte KEY_N = 17;
		public static final byte KEY_O = 18;
		public static final byte KEY_P = 19;
		public static final byte KEY_Q = 20;
		public static final byte KEY_R = 21;
		public static final byte KEY_S = 22;
		public static final byte KEY_T = 23;
		public static final byte KEY_U = 24;
		public static final byte KEY_V = 25;
		public static final byte KEY_W = 26;
		public static final byte KEY_X = 27;
		public static final byte KEY_Y = 28;
		public static final byte KEY_Z = 29;
		
		/**
		 * Digits start at 1, so KEY_D0 is 39, after KEY_D9, not 30.
		 */
		public static final byte KEY_D1 = 30;
		public static final byte KEY_D2 = 31;
		public static final byte KEY_D3 = 32;
		public static final byte KEY_D4 = 33;
		public static final byte KEY_D5 = 34;
		public static final byte KEY_D6 = 35;
		public static final byte KEY_D7 = 36;
		public static final byte KEY_D8 = 37;
		public static final byte KEY_D9 = 38;
		public static final byte KEY_D0 = 39;
		
		public static final byte KEY_L_ENTER = 40;
		/**
		 * Its value 88 sits between KEY_ADD (87) and KEY_NUMPAD1 (89), not next to KEY_L_ENTER.
		 */
		public static final byte KEY_RETURN = 88; // Number pad Enter
		public static final byte KEY_ESCAPE = 41;
		public static final byte KEY_BACK = 42;
		public static final byte KEY_TAB = 43;
		public static final byte KEY_SPACE = 44;
		
		public static final byte KEY_OEM_MINUS = 45;
		public static final byte KEY_OEM_PLUS = 46;
		public static final byte KEY_OEM4 = 47;// {
		public static final byte KEY_OEM6 = 48;// }
		public static final byte KEY_OEM5 = 49;// '\' back slash
		/**
		 * A separate code from KEY_OEM5 just above; InputKeyMember gives both the same identifier
		 * string and names.
		 */
		public static final byte KEY_GERMAN_BACK_SLASH = 50;
		public static final byte KEY_OEM1 = 51;// ;
		public static final byte KEY_OEM7 = 52;// Single quote
		public static final byte KEY_OEM3 = 53;
		public static final byte KEY_OEM_COMMA = 54;
		public static final byte KEY_OEM_PERIOD = 55;
		public static final byte KEY_OEM2 = 56; // / and ?
		
		public static final byte KEY_CAPITAL = 57;
		
		public static final byte KEY_F1 = 58;
		public static final byte KEY_F2 = 59;
		public static final byte KEY_F3 = 60;
		public static final byte KEY_F4 = 61;
		public static final byte KEY_F5 = 62;
		public static final byte KEY_F6 = 63;
		public static final byte KEY_F7 = 64;
		public static final byte KEY_F8 = 65;
		public static final byte KEY_F9 = 66;
		public static final byte KEY_F10 = 67;
		public static final byte KEY_F11 = 68;
		public static final byte KEY_F12 = 69;
		/**
		 * F13 to F15 do not follow KEY_F12 (69); these values fit in a byte, so the casts change
		 * nothing.
		 */
		public static final byte KEY_F13 = (byte)104;
		public static final byte KEY_F14 = (byte)105;
		public static final byte KEY_F15 = (byte)106;
		
		public static final byte KEY_SNAPSHOT = 70;
		public static final byte KEY_SCROLL = 71;
		public static final byte KEY_PAUSE = 72;
	
		public static final byte KEY_INSERT = 73;
		public static final byte KEY_HOME = 74;
		public static final byte KEY_PAGEUP = 75;
		public static final byte KEY_DELETE = 76;
		public static final byte KEY_END = 77;
		public static final byte KEY_PAGEDOWN = 78;
		
		public static final byte KEY_RIGHT = 79;
		public static final byte KEY_LEFT = 80;
		public static final byte KEY_DOWN = 81;
		public static final byte KEY_UP = 82;
		
		public static final byte KEY_NUMLOCK = 83;
		public static final byte KEY_DIVIDE = 84;
		public static final byte KEY_MULTIPLY = 85;
		public static final byte KEY_SUBTRACT = 86;
		public static final byte KEY_ADD = 87;
		
		public static final byte KEY_NUMPAD1 = 89;
		public static final byte KEY_NUMPAD2 = 90;
		public static final byte KEY_NUMPAD3 = 91;
		public static final byte KEY_NUMPAD4 = 92;
		public static final byte KEY_NUMPAD5 = 93;
		public static final byte KEY_NUMPAD6 = 94;
		public static final byte KEY_NUMPAD7 = 95;
		public static final byte KEY_NUMPAD8 = 96;
		public static final byte KEY_NUMPAD9 = 97;
		public static final byte KEY_NUMPAD0 = 98;
		public static final byte KEY_DECIMAL = 99;
		public static final byte KEY_OEM102 = 100;
		/**
		 * Values above 127 wrap when cast to byte, 135 becoming 135 - 256 = -121; KEY_JP_OEM102
		 * and KEY_ABNTC1 hold the same value, so a lookup by code cannot tell them apart.
		 */
		public static final byte KEY_JP_OEM102 = (byte)135;
		public static final byte KEY_ABNTC1 = (byte)135;
		public static final byte KEY_APPS = 101;
		
		// Additional Japanese keys
		
		public static final byte KEY_JP_NONCONVERT = (byte)139;
		/**
		 * These Japanese key codes, 136 to 139 (0x88 is 136), are stored as -120 to -117 after the
		 * byte cast, so any check such as usbcode >= 0 rejects them.
		 */
		public static final byte KEY_JP_CONVERT = (byte)138;
		public static final byte KEY_JP_HIRAGANA = (byte)0x88;
		public static final byte KEY_JP_YEN = (byte)137;

		// Modifier keys
		public static final byte KEY_L_CTRL = (byte)224;
		/**
		 * Like KEY_L_CTRL above, the modifiers cover 224 to 231 and wrap to -32 to -25; a byte
		 * holding one of them never equals the int literal, since (byte)224 == 224 is false.
		 */
		public static final byte KEY_L_SHIFT = (byte)225;
		public static final byte KEY_L_ALT = (byte)226;
		public static final byte KEY_L_WIN = (byte)227;
		
		public static final byte KEY_R_CTRL = (byte)228;
		public static final byte KEY_R_SHIFT = (byte)229;
		public static final byte KEY_R_ALT = (byte)230;		
		public static final byte KEY_R_WIN = (byte)231;
		
	}
	
}
