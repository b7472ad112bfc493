/*
 * Keeps application-wide state in one shared instance: the groups, the covers and the group and
 * profile currently being edited. setCurrent copies a profile out of the selected group into
 * mEditingProfile by serializing and reparsing it, and saveEditingProfile copies it back the same
 * way. Edits therefore reach the group only when setCurrent is followed by saveEditingProfile.
 * Covers link to profiles by GUID, or by a nonzero picture id when the profile's GUID is empty.
 * The trial flag caps how many groups can be created.
 */
package com.syvira.gamepademulator.core;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class Manager
{
    /**
     * Created during class initialization, so every getInstance call returns this same object.
     */
    private static Manager ourInstance = new Manager();

    public static Manager getInstance()
    {
        return ourInstance;
    }

    public ArrayList<Group> mListGroup;
    public ArrayList<Cover> mListCover;

    public Group mEditingGroup;
    /**
     * A working copy that is never replaced, only overwritten through ParseStructure;
     * mEditingGroup instead points at the live group in mListGroup.
     */
    public Profile mEditingProfile;

    public int mCurrentGroupIndex;
    /**
     * Real profile index taken from the group's box-to-profile map, or -1 when the selected box
     * maps to nothing; mCurrentProfileBoxIndex is the box that was chosen.
     */
    public int mCurrentProfileIndex;
    public int mCurrentProfileBoxIndex;

    public short mStructureVersion;

    public Profile mDownloadedProfile;
    public byte[] mDownloadedImageData;
    public int mUploadGroupIndex;
    public int mUploadProfileIndex;
    public boolean mIsBrandNew;
    /**
     * Starts true, so only 3 groups are allowed until it is cleared.
     */
    public boolean mIsTrial;

    private Manager()
    {
        mListGroup = new ArrayList<>();
        mListCover = new ArrayList<>();
        mEditingProfile = new Profile();
        mCurrentGroupIndex = 0;
        mCurrentProfileIndex = -1;
        mCurrentProfileBoxIndex = -1;
        mDownloadedProfile = null;
        mDownloadedImageData = null;
        mUploadGroupIndex = -1;
        mUploadProfileIndex = -1;
        mIsBrandNew = false;
        mIsTrial = true;
    }

    /**
     * Returns null only for an index at or past the list size; the index must not be negative, or
     * get throws.
     */
    public Group GetGroup(final int index)
    {
        if (mListGroup.size() > index)
            return mListGroup.get(index);
        else
            return null;
    }

    /**
     * The group in use is the first in the list, and null when the list is empty.
     */
    public Group GetInUseGroup()
    {
        return GetGroup(0);
    }

    /**
     * Returns the new group's index, or -1 at the limit, e.g. a trial user who already has 3
     * groups gets -1.
     */
    public int CreateGroup()
    {
        final int max_groups = getMaxGroupNum();
        int group_index = -1;

        if (mListGroup.size() < max_groups)
        {
            Group group = new Group();
            mListGroup.add(group);
            group_index = mListGroup.size() - 1;
        }

        return group_index;
    }

    /**
     * Later groups shift down by one after a removal, and the stored current-group index is not
     * adjusted.
     */
    public int DeleteGroup(final int group_index)
    {
        if (group_index < mListGroup.size())
            mListGroup.remove(group_index);
        else
            return -1;
        return group_index;
    }

    public int DuplicateGroup(final int group_index)
    {
        final int max_groups = getMaxGroupNum();
        int group_index_dest = -1;
        Group group_source = GetGroup(group_index);

        if (mListGroup.size() < max_groups && group_source != null)
        {
            Group group_dest = new Group();
            // The copy is built by serializing the source and parsing the bytes into a new Group,
            // and it is appended at the end of the list.
            group_dest.ParseStructure(group_source.GetUpdatedStructure(), 0);
            mListGroup.add(group_dest);
            group_index_dest = mListGroup.size() - 1;
        }

        return group_index_dest;
    }

    public void ResetGroupList()
    {
        // Clear all
        mListGroup.clear();

        // Add a default one to device
        Group group = new Group();
        group.ResetToDefault();
        mListGroup.add(group);

        // Update version
        mStructureVersion = 5;
    }

    /**
     * Returns a flat index of group * 8 + profile, e.g. group 2, profile 3 gives 19, or -1 when
     * nothing matches. An empty GUID makes the search match on picture id; any other GUID matches
     * on the profile's cover GUID.
     */
    public int FindCoverProfile(byte pictureId, UUID coverGuid)
    {
        int group_index = -1;
        for (int indexGroup = 0; (indexGroup < mListGroup.size()); indexGroup ++)
        {
            Group group = GetGroup(indexGroup);
            for (int indexProfile = 0; (indexProfile < group.mProfileAmount); indexProfile++)
            {
                Profile profile = group.mProfiles[indexProfile];
                if (coverGuid.equals(Cover.EMPTY_UUID))
                {
                    if (pictureId == profile.mPictureId)
                    {
                        group_index = indexGroup * 8 + indexProfile;
                        return group_index;
                    }
                }
                else
                {
                    if (profile.mCoverGuid.equals(coverGuid))
                    {
                        group_index = indexGroup * 8 + indexProfile;
                        return group_index;
                    }
                }
            }
        }
        return group_index;
    }

    /**
     * Gives coverGuid to every profile in every group that has no cover GUID yet and the same
     * picture id.
     */
    public void GroupsCoverGuid(byte pictureId, UUID coverGuid)
    {
        for (int indexGroup = 0; (indexGroup < mListGroup.size()); indexGroup ++)
        {
            Group group = GetGroup(indexGroup);
            for (int indexProfile = 0; (indexProfile < group.mProfileAmount); indexProfile++)
            {
                Profile profile = group.mProfiles[indexProfile];
                if (profile.mCoverGuid.equals(Cover.EMPTY_UUID))
                {
                    if (pictureId == profile.mPictureId)
                        profile.mCoverGuid = coverGuid;
                }
            }
        }
    }

    /**
     * A picture id of 0 means no picture, so such a profile is left unchanged; otherwise the first
     * cover with that picture id supplies the GUID.
     */
    public void ProfileCoverGuid(Profile targetProfile)
    {
        if(targetProfile.mPictureId != 0 && targetProfile.mCoverGuid.equals(Cover.EMPTY_UUID))
        {
            for(Cover cover: mListCover)
            {
                if(cover.mPictureId == targetProfile.mPictureId)
                {
                    targetProfile.mCoverGuid = cover.mGuid;
                    break;
                }
            }
        }
    }

    /**
     * Looks the cover up with picture id 0, so only a GUID match can give an image. An oversized
     * image is scaled to exactly 150 by 200 without keeping its aspect ratio: 300 by 300 becomes
     * 150 by 200.
     */
    public Bitmap ProfileImageSource(Profile profile)
    {
        Bitmap image = null;

        if (profile != null)
        {
            Cover cover = Manager.getInstance().GetCover(0, profile.mCoverGuid);
            if (cover != null)
                image = cover.getImage();
        }

        int maxWidth = 150;
        int maxHeight = 200;
        if (image != null && (image.getWidth() > maxWidth || image.getHeight() > maxHeight))
            image = Bitmap.createScaledBitmap(image, maxWidth, maxHeight, false);

        return image;
	}

    /**
     * Quality 100; a null image gives an empty array.
     */
    public static byte[] CreateJpgFromBitmapSource(Bitmap image)
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        if (image != null)
            image.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        return byteStream.toByteArray();
    }

    public static byte[] CreatePngFromBitmapSource(Bitmap image)
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        if (image != null)
            image.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return byteStream.toByteArray();
    }

    /**
     * With an empty GUID and a nonzero picture id, the cover gets a new random GUID and is added
     * only if some profile uses that picture, and those profiles are then linked to it. With a
     * real GUID, the cover is added only if some profile already refers to it. In both cases the
     * image data is saved even when the cover is not added; an empty GUID with picture id 0 does
     * nothing.
     */
    public void SetCover(byte pictureId, UUID coverGuid, byte[] data)
    {
        if (coverGuid.equals(Cover.EMPTY_UUID))
        {
            if (pictureId != 0)
            {
                Cover cover = new Cover();
                cover.mPictureId = pictureId;
                int coverIndex = FindCoverProfile(pictureId, coverGuid);
                if (coverIndex >= 0)
                {
                    cover.mGuid = UUID.randomUUID();
                    mListCover.add(cover);
                    GroupsCoverGuid(pictureId, cover.mGuid);
                }
                if (data != null)
                    cover.saveImageFile(data);
            }
        }
        else
        {
            Cover cover = new Cover();
            cover.mGuid = coverGuid;
            cover.mPictureId = pictureId;
            int coverIndex = FindCoverProfile(pictureId, coverGuid);
            if(coverIndex >= 0)
            {
                mListCover.add(cover);
            }
            if(data != null)
                cover.saveImageFile(data);
        }
    }

    /**
     * Always appends, with no check for an existing cover with the same GUID.
     */
    public void AddCover(UUID guid, byte[] data)
    {
        Cover cover = new Cover();
        cover.mGuid = guid;
        cover.mPictureId = 0;
        mListCover.add(cover);
        if(data != null)
            cover.saveImageFile(data);
    }

    /**
     * Throws for an index outside the cover list.
     */
    public Cover GetCover(int index)
    {
        return mListCover.get(index);
    }

    /**
     * Returns the first match by picture id when the GUID is empty, otherwise the first match by
     * GUID; an empty GUID with picture id 0 gives null.
     */
    public Cover GetCover(int pictureId, UUID coverGuid)
    {
        Cover selectedCover = null;

        if (coverGuid.equals(Cover.EMPTY_UUID))
        {
            if(pictureId != 0)
            {
                for (int index = 0; index < mListCover.size(); index++)
                {
                    Cover cover = mListCover.get(index);
                    if (cover.mPictureId == pictureId)
                    {
                        selectedCover = mListCover.get(index);
                        break;
                    }
                }
            }
        }
        else
        {
            for(int index = 0; index < mListCover.size(); index++)
            {
                Cover cover =  mListCover.get(index);
                if (cover.mGuid.equals(coverGuid))
                {
                    selectedCover = mListCover.get(index);
                    break;
                }
            }
        }

        return selectedCover;
    }

    /**
     * Names are the cover GUID strings in list order.
     */
    public String[] getCoverNameArray()
    {
        int count = mListCover.size();
        String[] nameArray = new String[count];
        for(int index = 0; index < count; index++)
        {
            Cover cover = mListCover.get(index);
            nameArray[index] = cover.mGuid.toString();
        }
        return nameArray;
    }

    /**
     * Calls setCurrent for boxes 0 to 7 in turn, so the final state is box 7, and the editing
     * profile comes from box 7's profile when that box is mapped.
     */
    public void setCurrentGroup(int group_index)
    {
        mCurrentGroupIndex = group_index;
        for (int index = 0; index < 8; index++)
        {
            setCurrent(mCurrentGroupIndex, index);
        }
    }

    public void setCurrent(int group_index, int profile_box_index)
    {
        mCurrentGroupIndex = group_index;
        mCurrentProfileBoxIndex = profile_box_index;

        int real_profile_index = -1;

        if (group_index >= 0 && group_index < mListGroup.size())
        {
            mEditingGroup = mListGroup.get(mCurrentGroupIndex);
            int[] maps = mEditingGroup.getProfilesMapArray();
            // A box outside 0..7 leaves the real index at -1.
            if (profile_box_index >= 0 && profile_box_index < 8)
                real_profile_index = maps[profile_box_index];
        }
        else
            mEditingGroup = null;

        mCurrentProfileIndex = real_profile_index;
        // When no profile is selected, mEditingProfile keeps whatever it held before.
        if (mCurrentProfileIndex >= 0 && mCurrentProfileIndex < 8)
        {
            Profile profile_source = mEditingGroup.mProfiles[mCurrentProfileIndex];
            mEditingProfile.ParseStructure(profile_source.GetUpdatedStructure());
        }
    }

    /**
     * Writes back into the same slot that setCurrent loaded, so setCurrent must run first.
     */
    public void saveEditingProfile()
    {
        if (mCurrentProfileIndex >= 0 && mCurrentProfileIndex < 8 && mEditingGroup != null)
        {
            Profile profile_dest = mEditingGroup.mProfiles[mCurrentProfileIndex];
            if (profile_dest != null)
                profile_dest.ParseStructure(mEditingProfile.GetUpdatedStructure());
        }
    }

    /**
     * Maps PS3 to 2, PS4 to 3, Xbox 360 to 4 and Xbox One to 5; any other console gives -1.
     */
    public int GetGameType(final byte console_index)
    {
        int game_type = -1;
        switch (console_index)
        {
            case Profile.CONSOLE_PS3:
                game_type = 2;
                break;
            case Profile.CONSOLE_XBOX360:
                game_type = 4;
                break;
            case Profile.CONSOLE_XBOXONE:
                game_type = 5;
                break;
            case Profile.CONSOLE_PS4:
                game_type = 3;
                break;
            default:
                break;
        }
        return game_type;
    }

    public boolean isNotTrial()
    {
        return !mIsTrial;
    }

    /**
     * 3 groups in trial mode, 32 otherwise.
     */
    public int getMaxGroupNum()
    {
        if (mIsTrial)
            return 3;
        else
            return 32;
    }
}
