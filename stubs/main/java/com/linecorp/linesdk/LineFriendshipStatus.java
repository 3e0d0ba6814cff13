/* Stand-in for the LINE SDK's friendship status (com.linecorp.linesdk), not the real library. */
package com.linecorp.linesdk;

public class LineFriendshipStatus {
    private final boolean mFriend;

    public LineFriendshipStatus(boolean friend) {
        mFriend = friend;
    }

    public boolean isFriend() {
        return mFriend;
    }
}
