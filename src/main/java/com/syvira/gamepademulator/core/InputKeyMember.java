/*
 * Holds the keyboard key table and the lookups that move between a key's identifier string, its
 * position in KEYBOARD_KEYS and its byte code from InputConstants.UsbCode. Each lookup is a linear
 * scan of KEYBOARD_KEYS that returns the first match's position, and the methods that take a
 * position (GetUsbCode, GetKeyName) read that entry back, so positions are what the methods pass
 * between them. Display names depend on a layout id, either passed in or taken from Settings, with
 * the entry's default name used when the layout-specific string is empty. An optional filter hides
 * F1 to F12 from identifier lookups.
 */
package com.syvira.gamepademulator.core;

public class InputKeyMember 
{	
	/**
	 * Filtered identifier lookups return -1 for these strings, although F1 to F12 stay in
	 * KEYBOARD_KEYS and are found by code or by an unfiltered lookup.
	 */
	static final String[] FILTERED_KEYS = { "Key.F1", "Key.F2", 
		"Key.F3", "Key.F4", "Key.F5", "Key.F6", "Key.F7", 
		"Key.F8", "Key.F9", "Key.F10", "Key.F11", "Key.F12" };

	/**
	 * Identifier matched by GetKeyIndex(String); not unique in the table, since "Key.Oem5" appears
	 * twice.
	 */
	String mKey;
	/**
	 * Default display name, also the fallback when the layout-specific name is empty.
	 */
	String mName;
	/**
	 * Per-layout names; an empty string means that layout shows mName.
	 */
	String mUs;
	String mFrench;
	String mSpanish;
	String mJis;
	String mGerman;
	
	/**
	 * Code from InputConstants.UsbCode; values above 127 are held negative after the byte cast.
	 */
	byte mUsbcode;
	/**
	 * Every table entry passes 2 here, and no method in this class reads it.
	 */
	int mScancode;
	
	/**
	 * Name arguments come in the order US, French, Spanish, JIS, German, which is not the layout
	 * id order GetKeyName switches on.
	 */
	public InputKeyMember(String key, byte usbcode, int scancode, String name, String us, String french, String spanish, String jis, String german)
	{
		mKey = key;
		mUsbcode = usbcode;
		mScancode = scancode;
		mName = name;
		mUs = us;
		mFrench = french;
		mSpanish = spanish;
		mJis = jis;
		mGerman = german;
	}

	/**
	 * Unfiltered lookup, so F1 to F12 are found.
	 */
	public static int GetKeyIndex(String key) 
	{
		return GetKeyIndex(key, false);
	}
	
	/**
	 * Returns the position of the first entry whose mKey equals key, or -1 if none does or if
	 * filtered is true and key is one of F1 to F12. A null key matches nothing, since
	 * String.equals returns false for null, and yields -1. For example "Key.C" gives 2, and
	 * "Key.F5" with filtering gives -1.
	 */
	public static int GetKeyIndex(String key, boolean filtered)
	{
		int result = -1;
		
		if (filtered)
		{
			int cnt = 0;
			
			for (cnt = 0; cnt < FILTERED_KEYS.length; cnt++)
			{
				// Returning here skips the table scan, so a filtered key is never found.
				if (FILTERED_KEYS[cnt].equals(key))
				{
					// This key is filtered out.
					return result;
				}
			}
		}
		
		int count = 0;
		
		// Stops at the first match, so for "Key.Oem5" the entry with KEY_OEM5 at position 45 is
		// returned, and the later KEY_GERMAN_BACK_SLASH entry is reached only through
		// GetKeyIndex(byte).
		for (count = 0; count < InputKeyMember.KEYBOARD_KEYS.length; count++)
		{
			if (InputKeyMember.KEYBOARD_KEYS[count].mKey.equals(key))
			{
				result = count;
				break;
			}
		}

		return result;
	}

	/**
	 * Finds an entry by code and returns its position, or -1. The argument must be the byte-cast
	 * value: (byte)224, which is -32, finds L Ctrl at position 97, while 0 finds nothing.
	 * Positions and codes differ, as KEY_A (4) sits at position 0.
	 */
	public static int GetKeyIndex(byte usbcode) 
	{
		int result = -1;
		
		int count = 0;
		
		for (count = 0; count < InputKeyMember.KEYBOARD_KEYS.length; count++)
		{
			if (InputKeyMember.KEYBOARD_KEYS[count].mUsbcode == usbcode)
			{
				result = count;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Reverse of GetKeyIndex(byte): position 0 gives 4. An out-of-range position gives 0, which is
	 * UsbCode.NONE and matches no entry.
	 */
	public static byte GetUsbCode(int index) 
	{
		byte result = 0;
		
		if (index >= 0 && index < InputKeyMember.KEYBOARD_KEYS.length)
			result = InputKeyMember.KEYBOARD_KEYS[index].mUsbcode;
		
		return result;
	}

	/**
	 * Returns an empty string for an unknown identifier; the unfiltered lookup lets F1 to F12
	 * still get names.
	 */
	public static String GetKeyName(String key)
	{
		int index = GetKeyIndex(key);
		
		String result = ""; 

		if (index >= 0)
			result = GetKeyName(index);
		
		return result;
	}

	/**
	 * Uses the layout id currently held in Settings, so the same index can give a different name
	 * after that setting changes.
	 */
	public static String GetKeyName(int index)
	{
		return GetKeyName(index, Settings.GetInstance().mKeyboardId);
	}

	/**
	 * Returns an empty string for an out-of-range index. Example: index 0 ("Key.A") with layout 4
	 * gives "Q", while with layout 3 mGerman is empty and the fallback gives "A"; layout 2 or any
	 * unlisted id goes straight to mName.
	 */
	public static String GetKeyName(int index, short keyboard)
	{
		String result = "";
		
		if (index >= 0 && index < InputKeyMember.KEYBOARD_KEYS.length)
		{
			// Keyboard layout ids: 0 US, 1 JIS, 3 German, 4 French, 5 Spanish; others use the default name.
			switch (keyboard)
			{
			case 0:
				result = InputKeyMember.KEYBOARD_KEYS[index].mUs;
				break;
			case 1:
				result = InputKeyMember.KEYBOARD_KEYS[index].mJis;
				break;
			case 3:
				result = InputKeyMember.KEYBOARD_KEYS[index].mGerman;
				break;
			case 4:
				result = InputKeyMember.KEYBOARD_KEYS[index].mFrench;
				break;
			case 5:
				result = InputKeyMember.KEYBOARD_KEYS[index].mSpanish;
				break;
			default:
				result = InputKeyMember.KEYBOARD_KEYS[index].mName;
				break;
			}
			
			// Every entry leaves mUs empty, so layout 0 always ends here and shows mName, as does
			// any layout whose name for this key is blank.
			if (result.isEmpty())
			{
				result = InputKeyMember.KEYBOARD_KEYS[index].mName;
			}
		}

		return result;
	}

	/**
	 * The order sets the positions every lookup returns, so inserting or reordering entries
	 * changes the index of each later key. Entries follow UsbCode order only loosely: the Japanese
	 * keys, a second "Key.Oem5" and the number pad Enter come last. The array is filled during
	 * class initialization, after FILTERED_KEYS, and no method here writes to it.
	 */
	static final InputKeyMember[] KEYBOARD_KEYS = new InputKeyMember[]
	{
		new InputKeyMember("Key.A",InputConstants.UsbCode.KEY_A,2,"A","","Q","","",""),
		new InputKeyMember("Key.B",InputConstants.UsbCode.KEY_B,2,"B","","","","",""),
		new InputKeyMember("Key.C",InputConstants.UsbCode.KEY_C,2,"C","","","","",""),
		new InputKeyMember("Key.D",InputConstants.UsbCode.KEY_D,2,"D","","","","",""),
		new InputKeyMember("Key.E",InputConstants.UsbCode.KEY_E,2,"E","","","","",""),
		new InputKeyMember("Key.F",InputConstants.UsbCode.KEY_F,2,"F","","","","",""),
		new InputKeyMember("Key.G",InputConstants.UsbCode.KEY_G,2,"G","","","","",""),
		new InputKeyMember("Key.H",InputConstants.UsbCode.KEY_H,2,"H","","","","",""),
		new InputKeyMember("Key.I",InputConstants.UsbCode.KEY_I,2,"I","","","","",""),
		new InputKeyMember("Key.J",InputConstants.UsbCode.KEY_J,2,"J","","","","",""),
		new InputKeyMember("Key.K",InputConstants.UsbCode.KEY_K,2,"K","","","","",""),
		new InputKeyMember("Key.L",InputConstants.UsbCode.KEY_L,2,"L","","","","",""),
		new InputKeyMember("Key.M",InputConstants.UsbCode.KEY_M,2,"M","",",","","",""),
		new InputKeyMember("Key.N",InputConstants.UsbCode.KEY_N,2,"N","","","","",""),
		new InputKeyMember("Key.O",InputConstants.UsbCode.KEY_O,2,"O","","","","",""),
		new InputKeyMember("Key.P",InputConstants.UsbCode.KEY_P,2,"P","","","","",""),
		new InputKeyMember("Key.Q",InputConstants.UsbCode.KEY_Q,2,"Q","","A","","",""),
		new InputKeyMember("Key.R",InputConstants.UsbCode.KEY_R,2,"R","","","","",""),
		new InputKeyMember("Key.S",InputConstants.UsbCode.KEY_S,2,"S","","","","",""),
		new InputKeyMember("Key.T",InputConstants.UsbCode.KEY_T,2,"T","","","","",""),
		new InputKeyMember("Key.U",InputConstants.UsbCode.KEY_U,2,"U","","","","",""),
		new InputKeyMember("Key.V",InputConstants.UsbCode.KEY_V,2,"V","","","","",""),
		new InputKeyMember("Key.W",InputConstants.UsbCode.KEY_W,2,"W","","Z","","",""),
		new InputKeyMember("Key.X",InputConstants.UsbCode.KEY_X,2,"X","","","","",""),
		new InputKeyMember("Key.Y",InputConstants.UsbCode.KEY_Y,2,"Y","","","","","Z"),
		new InputKeyMember("Key.Z",InputConstants.UsbCode.KEY_Z,2,"Z","","W","","","Y"),
		new InputKeyMember("Key.D1",InputConstants.UsbCode.KEY_D1,2,"1","","","","",""),
		new InputKeyMember("Key.D2",InputConstants.UsbCode.KEY_D2,2,"2","","","","",""),
		new InputKeyMember("Key.D3",InputConstants.UsbCode.KEY_D3,2,"3","","","","",""),
		new InputKeyMember("Key.D4",InputConstants.UsbCode.KEY_D4,2,"4","","","","",""),
		new InputKeyMember("Key.D5",InputConstants.UsbCode.KEY_D5,2,"5","","","","",""),
		new InputKeyMember("Key.D6",InputConstants.UsbCode.KEY_D6,2,"6","","","","",""),
		new InputKeyMember("Key.D7",InputConstants.UsbCode.KEY_D7,2,"7","","","","",""),
		new InputKeyMember("Key.D8",InputConstants.UsbCode.KEY_D8,2,"8","","","","",""),
		new InputKeyMember("Key.D9",InputConstants.UsbCode.KEY_D9,2,"9","","","","",""),
		new InputKeyMember("Key.D0",InputConstants.UsbCode.KEY_D0,2,"0","","","","",""),
		new InputKeyMember("Key.Return",InputConstants.UsbCode.KEY_L_ENTER,2,"L Enter","","","","",""),
		new InputKeyMember("Key.Escape",InputConstants.UsbCode.KEY_ESCAPE,2,"Esc","","","","",""),
		new InputKeyMember("Key.Back",InputConstants.UsbCode.KEY_BACK,2,"Backspace","","","","",""),
		new InputKeyMember("Key.Tab",InputConstants.UsbCode.KEY_TAB,2,"Tab","","","","",""),
		new InputKeyMember("Key.Space",InputConstants.UsbCode.KEY_SPACE,2,"Space","","","","",""),
		new InputKeyMember("Key.OemMinus",InputConstants.UsbCode.KEY_OEM_MINUS,2,"L -","",")","'","","ß"),
		new InputKeyMember("Key.OemPlus",InputConstants.UsbCode.KEY_OEM_PLUS,2,"=","","","¡","^","´"),
		new InputKeyMember("Key.Oem4",InputConstants.UsbCode.KEY_OEM4,2,"[","","^","ˋ","@","Ü"),
		new InputKeyMember("Key.Oem6",InputConstants.UsbCode.KEY_OEM6,2,"]","","$","+","[","+"),
		new InputKeyMember("Key.Oem5",InputConstants.UsbCode.KEY_OEM5,2,"\\","","*","Ç","]","#"),
		new InputKeyMember("Key.Oem1",InputConstants.UsbCode.KEY_OEM1,2,";","","M","Ñ",":","Ö"),
		new InputKeyMember("Key.Oem7",InputConstants.UsbCode.KEY_OEM7,2,"'","","ù","ˊ",":","Ä"),
		new InputKeyMember("Key.Oem3",InputConstants.UsbCode.KEY_OEM3,2,"`","","n","º","半角","^"),
		new InputKeyMember("Key.OemComma",InputConstants.UsbCode.KEY_OEM_COMMA,2,",","",";","","",""),
		new InputKeyMember("Key.OemPeriod",InputConstants.UsbCode.KEY_OEM_PERIOD,2,".","",":","","",""),
		new InputKeyMember("Key.Oem2",InputConstants.UsbCode.KEY_OEM2,2,"L /","","!","-","","-"),
		new InputKeyMember("Key.Capital",InputConstants.UsbCode.KEY_CAPITAL,2,"Caps","","","","",""),
		new InputKeyMember("Key.F1",InputConstants.UsbCode.KEY_F1,2,"F1","","","","",""),
		new InputKeyMember("Key.F2",InputConstants.UsbCode.KEY_F2,2,"F2","","","","",""),
		new InputKeyMember("Key.F3",InputConstants.UsbCode.KEY_F3,2,"F3","","","","",""),
		new InputKeyMember("Key.F4",InputConstants.UsbCode.KEY_F4,2,"F4","","","","",""),
		new InputKeyMember("Key.F5",InputConstants.UsbCode.KEY_F5,2,"F5","","","","",""),
		new InputKeyMember("Key.F6",InputConstants.UsbCode.KEY_F6,2,"F6","","","","",""),
		new InputKeyMember("Key.F7",InputConstants.UsbCode.KEY_F7,2,"F7","","","","",""),
		new InputKeyMember("Key.F8",InputConstants.UsbCode.KEY_F8,2,"F8","","","","",""),
		new InputKeyMember("Key.F9",InputConstants.UsbCode.KEY_F9,2,"F9","","","","",""),
		new InputKeyMember("Key.F10",InputConstants.UsbCode.KEY_F10,2,"F10","","","","",""),
		new InputKeyMember("Key.F11",InputConstants.UsbCode.KEY_F11,2,"F11","","","","",""),
		new InputKeyMember("Key.F12",InputConstants.UsbCode.KEY_F12,2,"F12","","","","",""),
		new InputKeyMember("Key.Snapshot",InputConstants.UsbCode.KEY_SNAPSHOT,2,"Print Screen","","","","",""),
		new InputKeyMember("Key.Scroll",InputConstants.UsbCode.KEY_SCROLL,2,"Scroll","","","","",""),
		new InputKeyMember("Key.Pause",InputConstants.UsbCode.KEY_PAUSE,2,"Pause","","","","",""),
		new InputKeyMember("Key.Insert",InputConstants.UsbCode.KEY_INSERT,2,"Ins","","","","",""),
		new InputKeyMember("Key.Home",InputConstants.UsbCode.KEY_HOME,2,"Home","","","","",""),
		new InputKeyMember("Key.PageUp",InputConstants.UsbCode.KEY_PAGEUP,2,"Page Up","","","","",""),
		new InputKeyMember("Key.Delete",InputConstants.UsbCode.KEY_DELETE,2,"Del","","","","",""),
		new InputKeyMember("Key.End",InputConstants.UsbCode.KEY_END,2,"End","","","","",""),
		new InputKeyMember("Key.PageDown",InputConstants.UsbCode.KEY_PAGEDOWN,2,"Page Down","","","","",""),
		new InputKeyMember("Key.Right",InputConstants.UsbCode.KEY_RIGHT,2,"→","","","","",""),
		new InputKeyMember("Key.Left",InputConstants.UsbCode.KEY_LEFT,2,"←","","","","",""),
		new InputKeyMember("Key.Down",InputConstants.UsbCode.KEY_DOWN,2,"↓","","","","",""),
		new InputKeyMember("Key.Up",InputConstants.UsbCode.KEY_UP,2,"↑","","","","",""),
		new InputKeyMember("Key.NumLock",InputConstants.UsbCode.KEY_NUMLOCK,2,"Num Lock","","","","",""),
		new InputKeyMember("Key.Divide",InputConstants.UsbCode.KEY_DIVIDE,2,"R /","","","","",""),
		new InputKeyMember("Key.Multiply",InputConstants.UsbCode.KEY_MULTIPLY,2,"R *","","","","",""),
		new InputKeyMember("Key.Subtract",InputConstants.UsbCode.KEY_SUBTRACT,2,"R -","","","","",""),
		new InputKeyMember("Key.Add",InputConstants.UsbCode.KEY_ADD,2,"R +","","","","",""),
		new InputKeyMember("Key.NumPad1",InputConstants.UsbCode.KEY_NUMPAD1,2,"NumPad-1","","","","",""),
		new InputKeyMember("Key.NumPad2",InputConstants.UsbCode.KEY_NUMPAD2,2,"NumPad-2","","","","",""),
		new InputKeyMember("Key.NumPad3",InputConstants.UsbCode.KEY_NUMPAD3,2,"NumPad-3","","","","",""),
		new InputKeyMember("Key.NumPad4",InputConstants.UsbCode.KEY_NUMPAD4,2,"NumPad-4","","","","",""),
		new InputKeyMember("Key.NumPad5",InputConstants.UsbCode.KEY_NUMPAD5,2,"NumPad-5","","","","",""),
		new InputKeyMember("Key.NumPad6",InputConstants.UsbCode.KEY_NUMPAD6,2,"NumPad-6","","","","",""),
		new InputKeyMember("Key.NumPad7",InputConstants.UsbCode.KEY_NUMPAD7,2,"NumPad-7","","","","",""),
		new InputKeyMember("Key.NumPad8",InputConstants.UsbCode.KEY_NUMPAD8,2,"NumPad-8","","","","",""),
		new InputKeyMember("Key.NumPad9",InputConstants.UsbCode.KEY_NUMPAD9,2,"NumPad-9","","","","",""),
		new InputKeyMember("Key.NumPad0",InputConstants.UsbCode.KEY_NUMPAD0,2,"NumPad-0","","","","",""),
		new InputKeyMember("Key.Decimal",InputConstants.UsbCode.KEY_DECIMAL,2,"Decimal","","","","",""),
		new InputKeyMember("Key.Oem102",InputConstants.UsbCode.KEY_OEM102,2,"<","","","","\\",""),
		new InputKeyMember("Key.AbntC1",InputConstants.UsbCode.KEY_JP_OEM102,2,"\\","","","","\\",""),
		new InputKeyMember("Key.Apps",InputConstants.UsbCode.KEY_APPS,2,"Apps","","","","",""),
	
		new InputKeyMember("Key.LeftCtrl",InputConstants.UsbCode.KEY_L_CTRL,2,"L Ctrl","","","","",""),
		new InputKeyMember("Key.LeftShift",InputConstants.UsbCode.KEY_L_SHIFT,2,"L Shift","","","","",""),
		new InputKeyMember("Key.LeftAlt",InputConstants.UsbCode.KEY_L_ALT,2,"L Alt","","","","",""),
		new InputKeyMember("Key.LWin",InputConstants.UsbCode.KEY_L_WIN,2,"L Win","","","","",""),
		new InputKeyMember("Key.RightCtrl",InputConstants.UsbCode.KEY_R_CTRL,2,"R Ctrl","","","","",""),
		new InputKeyMember("Key.RightShift",InputConstants.UsbCode.KEY_R_SHIFT,2,"R Shift","","","","",""),
		new InputKeyMember("Key.RightAlt",InputConstants.UsbCode.KEY_R_ALT,2,"R Alt","","","","",""),
		new InputKeyMember("Key.RWin",InputConstants.UsbCode.KEY_R_WIN,2,"R Win","","","","",""),

// Additional Japanese keys
		new InputKeyMember("Key.ImeConvert", InputConstants.UsbCode.KEY_JP_CONVERT, 2,"変換","","","","変換","" ),
		new InputKeyMember("Key.ImeNonConvert", InputConstants.UsbCode.KEY_JP_NONCONVERT, 2,"無変換","","","","無変換","" ),
		new InputKeyMember("Key.OemCopy", InputConstants.UsbCode.KEY_JP_HIRAGANA, 2,"カタカナ","","","","カタカナ","" ),
		new InputKeyMember("Key.Oem5",InputConstants.UsbCode.KEY_GERMAN_BACK_SLASH,2,"\\","","*","Ç","]","#"),
		new InputKeyMember("Key._JPYen", InputConstants.UsbCode.KEY_JP_YEN, 2, "¥", "", "", "", "¥", ""),
						
		new InputKeyMember("Key._Enter",InputConstants.UsbCode.KEY_RETURN,2,"R Enter","","","","","")						
	};
}
