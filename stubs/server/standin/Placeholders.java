/*
 * Stand-in for the shop's web services and file server, for local runs and tests.
 * Placeholders: plain images (one solid shape, drawn headless with java.awt/ImageIO) and minimal
 * one-page PDFs, both made at run time.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import javax.imageio.ImageIO;

final class Placeholders {

    static final int CIRCLE = 0, SQUARE = 1, TRIANGLE = 2, DIAMOND = 3;

    private Placeholders() {}

    /** format is "jpg" or "gif"; squeeze (0..1] narrows the shape, used for the 360 frames. */
    static byte[] image(String format, int w, int h, String colour, int shape, double squeeze) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(parse(colour));
        int side = Math.min(w, h) * 3 / 5;
        int sw = Math.max(4, (int) Math.round(side * squeeze));
        int x = (w - sw) / 2, y = (h - side) / 2;
        switch (shape) {
            case SQUARE:
                g.fillRect(x, y, sw, side);
                break;
            case TRIANGLE:
                g.fillPolygon(new int[]{x, x + sw / 2, x + sw}, new int[]{y + side, y, y + side}, 3);
                break;
            case DIAMOND:
                g.fillPolygon(new int[]{x + sw / 2, x + sw, x + sw / 2, x}, new int[]{y, y + side / 2, y + side, y + side / 2}, 4);
                break;
            default:
                g.fillOval(x, y, sw, side);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(img, format, out)) throw new IOException("no ImageIO writer for " + format);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Color parse(String colour) {
        try {
            return Color.decode(colour == null || colour.isEmpty() ? "#888888" : colour);
        } catch (NumberFormatException e) {
            return Color.GRAY;
        }
    }

    /** A one-page A4 PDF in Helvetica (WinAnsi) with a title and some lines; xref offsets exact. */
    static byte[] pdf(String title, List<String> lines) {
        Charset cs = Charset.forName("windows-1252");
        StringBuilder text = new StringBuilder("BT /F1 20 Tf 60 770 Td (").append(esc(title)).append(") Tj ET\n");
        int y = 730;
        for (String l : lines) {
            text.append("BT /F1 12 Tf 60 ").append(y).append(" Td (").append(esc(l)).append(") Tj ET\n");
            y -= 18;
        }
        byte[] content = text.toString().getBytes(cs);
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            null,
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long[] offsets = new long[objs.length];
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n", cs);
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n", cs);
            if (objs[i] == null) {
                write(out, "<< /Length " + content.length + " >>\nstream\n", cs);
                out.write(content, 0, content.length);
                write(out, "endstream\n", cs);
            } else {
                write(out, objs[i] + "\n", cs);
            }
            write(out, "endobj\n", cs);
        }
        long xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (long off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString(), cs);
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static void write(ByteArrayOutputStream out, String s, Charset cs) {
        byte[] b = s.getBytes(cs);
        out.write(b, 0, b.length);
    }
}
