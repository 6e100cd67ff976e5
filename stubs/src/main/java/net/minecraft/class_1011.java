// Stand-in for Minecraft's NativeImage (intermediary class_1011): an RGBA image in memory (a Java2D image). Pixel
// colours go in and out as the game's ABGR ints; it reads and writes PNG. The stand-in's screenshots are these.
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
    private final class_1012 format;
    private BufferedImage image;

    public class_1011(int width, int height, boolean useStb) {
        this(class_1012.field_4997, width, height, useStb);
    }

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** Stand-in helper: an image holding a copy of the given pixels. */
    class_1011(BufferedImage source) {
        this.format = class_1012.field_4997;
        this.image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        this.image.getGraphics().drawImage(source, 0, 0, null);
    }

    /** read(InputStream): a PNG. */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("Could not load image: not a PNG");
        return new class_1011(read);
    }

    /** getWidth. */
    public int method_4307() {
        return image.getWidth();
    }

    /** getHeight. */
    public int method_4323() {
        return image.getHeight();
    }

    /** getFormat. */
    public class_1012 method_4318() {
        return format;
    }

    /** getColor(x, y): ABGR. */
    public int method_4315(int x, int y) {
        return swapRedBlue(image.getRGB(x, y));
    }

    /** setColor(x, y, abgr). */
    public void method_4305(int x, int y, int color) {
        image.setRGB(x, y, swapRedBlue(color));
    }

    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | (color >> 16 & 0xFF) | (color & 0xFF) << 16;
    }

    /** loadFromTextureImage(level, removeAlpha): there are no GPU textures to read, so the pixels stay. */
    public void method_4327(int level, boolean removeAlpha) {
    }

    /** mirrorVertically. */
    public void method_4319() {
        AffineTransform flip = AffineTransform.getScaleInstance(1, -1);
        flip.translate(0, -image.getHeight());
        image = new AffineTransformOp(flip, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(image, null);
    }

    /** getBytes: the image as PNG. */
    public byte[] method_24036() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** writeTo(Path): the image as a PNG file. */
    public void method_4314(Path path) throws IOException {
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        ImageIO.write(image, "png", path.toFile());
    }

    @Override
    public void close() {
    }

    /** NativeImage.Format. */
    public enum class_1012 {
        /** RGBA. */
        field_4997
    }
}
