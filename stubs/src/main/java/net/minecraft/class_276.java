// Stand-in for Minecraft's Framebuffer (intermediary class_276): a render target; here a Java2D image of the
// framebuffer size that the draw context paints on.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_276 {
    private BufferedImage image;
    private final float[] clearColor = {0F, 0F, 0F, 1F};

    public class_276(int width, int height, boolean useDepth, boolean getError) {
        method_1234(width, height, getError);
    }

    /** The image holding the drawn pixels (stand-in helper). */
    public BufferedImage image() {
        return image;
    }

    /** resize: a new, cleared image of the size. */
    public void method_1234(int width, int height, boolean getError) {
        if (image != null && image.getWidth() == width && image.getHeight() == height) return;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        method_1230(getError);
    }

    /** setClearColor. */
    public void method_1236(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    /** clear: fills the image with the clear colour. */
    public void method_1230(boolean getError) {
        Graphics2D g = image.createGraphics();
        g.setComposite(java.awt.AlphaComposite.Src);
        g.setColor(new Color(clearColor[0], clearColor[1], clearColor[2], clearColor[3]));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
    }

    /** beginWrite: the stand-in draws through draw contexts, so nothing is bound. */
    public void method_1235(boolean setViewport) {
    }

    /** getColorAttachment: no GPU texture exists; 0 is the "no texture" id. */
    public int method_30277() {
        return 0;
    }
}
