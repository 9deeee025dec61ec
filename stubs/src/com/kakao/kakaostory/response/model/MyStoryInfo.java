/* Stand-in for a posted KakaoStory (com.kakao.kakaostory.response.model.MyStoryInfo). */
package com.kakao.kakaostory.response.model;

public class MyStoryInfo {
    private final String id;
    private final String content;

    public MyStoryInfo(String id, String content) {
        this.id = id;
        this.content = content;
    }

    @Override
    public String toString() {
        return "MyStoryInfo{id=" + id + ", content=" + content + "}";
    }
}
