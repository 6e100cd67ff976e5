// Stand-in for Minecraft's SpriteContents (intermediary class_7764): one sprite's image before stitching: its id,
// frame size and the image with its mipmap levels.
package net.minecraft;

public class class_7764 {
    private final class_2960 id;
    /** width. */
    private int field_40537;
    /** height. */
    private int field_40538;
    /** image. */
    private class_1011 field_40539;
    /** mipmapLevelsImages. */
    private class_1011[] field_40540;

    public class_7764(class_2960 id, int frameWidth, int frameHeight, class_1011 image) {
        this.id = id;
        this.field_40537 = frameWidth;
        this.field_40538 = frameHeight;
        this.field_40539 = image;
        this.field_40540 = new class_1011[] {image};
    }

    /** getWidth. */
    public int method_45807() {
        return field_40537;
    }

    /** getHeight. */
    public int method_45815() {
        return field_40538;
    }

    /** getId. */
    public class_2960 method_45816() {
        return id;
    }
}
