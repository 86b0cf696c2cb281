/*
 * Rewrites, in place, every .class file under the directory given as the first argument whose raw
 * bytes contain "android/support/". contains is a quick filter, so other files are neither parsed
 * nor written. rewrite copies each chosen file while passing every UTF-8 constant through map. The
 * printed count is the number of files written.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * Points library classes built against the old support library at their AndroidX names, as
 * Gradle's Jetifier does (SmartRefreshLayout io.github.scwang90 2.1.0 is such a library).
 * Only the constant pool's UTF-8 entries are rewritten; the rest of each class file is kept.
 * Usage: java build/Jetify.java DIR   (rewrites DIR/**.class in place)
 */
public class Jetify {
    // longest prefixes first
    static final String[][] MAP = {
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/view/animation/FastOutSlowInInterpolator", "androidx/interpolator/view/animation/FastOutSlowInInterpolator"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        int changed = 0;
        for (Path p : files) {
            byte[] in = Files.readAllBytes(p);
            // Class files store names in modified UTF-8, which encodes this ASCII prefix byte for
            // byte, so a plain byte search finds it without parsing.
            if (!contains(in, "android/support/".getBytes("UTF-8"))) continue;
            Files.write(p, rewrite(in));
            changed++;
        }
        System.out.println("jetify: " + changed + " classes");
    }

    static String map(String s) {
        if (!s.contains("android/support/")) return s;
        // Each pair replaces every occurrence, so a descriptor naming several classes is fully
        // mapped. Table order decides the result: "android/support/v4/view/ViewPager" meets its
        // own entry before the "android/support/v4/view/" prefix could turn it into
        // "androidx/core/view/ViewPager".
        for (String[] m : MAP) s = s.replace(m[0], m[1]);
        // This throws before Files.write, so the current file stays unchanged, but files already
        // written earlier in the loop keep their new names.
        if (s.contains("android/support/")) throw new IllegalStateException("no AndroidX name for: " + s);
        return s;
    }

    static byte[] rewrite(byte[] in) throws IOException {
        DataInputStream r = new DataInputStream(new ByteArrayInputStream(in));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(in.length + 256);
        DataOutputStream w = new DataOutputStream(bytes);
        w.writeInt(r.readInt());       // magic
        w.writeInt(r.readInt());       // minor, major
        int count = r.readUnsignedShort();
        w.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = r.readUnsignedByte();
            w.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the class file's two-byte length and modified UTF-8, so
                // a mapped name of a different length gets a correct new length prefix.
                case 1: w.writeUTF(map(r.readUTF())); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    w.writeInt(r.readInt()); break;
                // Long and Double constants take eight bytes and two pool slots, so the index
                // skips one.
                case 5: case 6: w.writeLong(r.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: w.writeShort(r.readUnsignedShort()); break;
                case 15: w.writeByte(r.readUnsignedByte()); w.writeShort(r.readUnsignedShort()); break;
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // The rest of the file refers to constants only by slot index, and the count and order of
        // slots are unchanged, so it is copied byte for byte.
        r.transferTo(w);
        w.flush();
        return bytes.toByteArray();
    }

    static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
