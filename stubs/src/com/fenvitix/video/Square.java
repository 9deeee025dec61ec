/*
 * Stand-in for the GL quad renderer that draws the video's OES texture into the player's frame
 * buffer. Without a GL context there are no pixels to draw, so it draws nothing.
 */
package com.fenvitix.video;

public class Square {
    public void draw(float[] stMatrix, int oesTextureId) {
    }

    public void deleteProgram() {
    }
}
