/* Stand-in for the Kakao SDK's answer to an image upload (com.kakao.game GameAPI.requestGameImageUpload). */
package com.kakao.game;

public class ImageUploadResponse {
    private final String imageUrl;

    ImageUploadResponse(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
