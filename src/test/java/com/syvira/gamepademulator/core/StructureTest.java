/*
 * Round-trips profiles, groups, headers and buttons through their byte structures and checks that
 * the parsed objects match what was written. Each test builds its data from the default PS4
 * profile through defaultProfile and writes it with GetUpdatedStructure or GetStructureBytes. It
 * then parses the bytes back, and most tests parse a cloned copy so the reader and the writer
 * never share one array.
 */
package com.syvira.gamepademulator.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The byte structure rules that the device and file jobs rest on. */
public class StructureTest {

    /**
     * Renames the default PS4 profile and sets its hotkey, so tests can tell the profiles apart
     * after a round trip.
     */
    private static Profile defaultProfile(String name, byte hotkey) {
        Profile profile = new Profile().GetDefaultPs4Profile();
        profile.mName = name;
        profile.mHotkey = hotkey;
        return profile;
    }

    @Test
    public void profileAndGroupSurviveTheirByteStructure() {
        Group group = new Group();
        group.AddProfile(defaultProfile("First", (byte) 1), (byte) 1);
        group.AddProfile(defaultProfile("Second", (byte) 2), (byte) 2);
        byte[] bytes = group.GetUpdatedStructure().clone();

        Group read = new Group();
        read.ParseStructure(bytes, 0);

        assertEquals(2, read.mProfileAmount);
        assertEquals("Second", read.mProfiles[1].mName);
        assertEquals(Profile.CONSOLE_PS4, read.mProfiles[0].mConsoleType);
        assertEquals(1, read.mProfiles[0].mHotkey);
        assertEquals(2, read.mProfiles[1].mHotkey);
    }

    @Test
    public void groupComparesToTellsAChangedGroup() {
        Group group = new Group();
        group.ResetToDefault();
        byte[] bytes = group.GetUpdatedStructure().clone();
        Group one = new Group();
        one.ParseStructure(bytes.clone(), 0);
        Group other = new Group();
        other.ParseStructure(bytes.clone(), 0);
        // The two groups parse separate clones of the same bytes, so they start equal, and
        // ComparesTo reports true for them until one profile name is changed.
        assertTrue(other.ComparesTo(one, true));

        other.mProfiles[0].mName = "Changed";
        assertFalse(other.ComparesTo(one, true));
    }

    @Test
    public void verifyStructureRefusesBadBytes() {
        // Each pair is a byte offset and the value written there; the untouched bytes must give
        // false from VerifyStructure, and every single change must make it return true.
        int[][] bad = {{2, 0xFF}, {3, 0}, {3, 9}, {40, 2}, {66, 2}, {98, 2}};
        byte[] good = defaultProfile("Good", (byte) 1).GetUpdatedStructure().clone();
        Profile profile = new Profile();
        profile.ParseStructure(good.clone());
        assertFalse(profile.VerifyStructure());
        for (int[] change : bad) {
            byte[] bytes = good.clone();
            bytes[change[0]] = (byte) change[1];
            profile.ParseStructure(bytes);
            assertTrue("byte " + change[0], profile.VerifyStructure());
        }
    }

    @Test
    public void profileHeaderVersionReadsBackAsWritten() {
        ProfileHeader header = new ProfileHeader();
        header.version = 5;
        ProfileHeader read = new ProfileHeader(header.GetStructureBytes(), 0);
        assertEquals(5, read.version);
    }

    @Test
    public void aNoInputButtonWritesBackAsSixFfBytes() {
        byte[] none = new byte[ControllerButton.SIZE_OF_STRUCTURE];
        Arrays.fill(none, (byte) 0xFF);
        byte[] bytes = defaultProfile("None", (byte) 1).GetUpdatedStructure().clone();
        // Index 9 selects the tenth button entry, and the whole entry is overwritten with 0xFF
        // before parsing.
        int slot = 100 + 9 * ControllerButton.SIZE_OF_STRUCTURE;   // the buttons list starts at byte 100
        System.arraycopy(none, 0, bytes, slot, none.length);
        Profile profile = new Profile();
        profile.ParseStructure(bytes);
        byte[] written = profile.GetUpdatedStructure();
        // Only that one entry is compared, so the test allows the other bytes to differ after
        // writing.
        assertArrayEquals(none, Arrays.copyOfRange(written, slot, slot + none.length));
    }

    @Test
    public void aProfileExportsWithACoverLargerThanItsFirstBuffer() {
        // A cover of one million bytes; the export must come out longer than the cover alone.
        byte[] cover = new byte[1000000];
        byte[] export = FileHandle.getInstance().ExportProfileStream(defaultProfile("Large", (byte) 1), cover);
        assertTrue(export.length > cover.length);
    }
}
