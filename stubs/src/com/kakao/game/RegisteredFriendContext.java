/* Stand-in for the Kakao SDK's page of app-registered friends (com.kakao.game.RegisteredFriendContext). */
package com.kakao.game;

public class RegisteredFriendContext {
    final int offset;
    final int limit;

    private RegisteredFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static RegisteredFriendContext createContext(int offset, int limit) {
        return new RegisteredFriendContext(offset, limit);
    }
}
