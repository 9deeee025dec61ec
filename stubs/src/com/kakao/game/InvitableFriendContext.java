/* Stand-in for the Kakao SDK's page of friends to invite (com.kakao.game.InvitableFriendContext). */
package com.kakao.game;

public class InvitableFriendContext {
    final int offset;
    final int limit;

    private InvitableFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static InvitableFriendContext createContext(int offset, int limit) {
        return new InvitableFriendContext(offset, limit);
    }
}
