/*
 * Prepares, for a Maven build, the generated Android inputs that the Gradle plugin would otherwise
 * produce. main runs the steps in a fixed order, and later steps read what earlier ones wrote:
 * library resources are unpacked before aapt links them, and aapt's R.txt and resources.ap_ exist
 * before the library R classes and the test config refer to them. The static base and target paths
 * are shared by every helper and are set only by main. Unpacked AAR output, the framework
 * attribute list and the patched plugin jar are kept in target and reused on later runs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): does what Android's Gradle plugin would do.
 * Copies the sources that build (all but those in tools/not-built.txt), unpacks the AARs,
 * links app and library resources with Debian's aapt, writes the R classes and the two
 * per-app data-binding classes, patches the kotlin-android-extensions compiler plugin for the
 * unshaded compiler, and writes Robolectric's test_config.properties.
 * Usage: java tools/Prep.java <basedir> <aars-main.txt> <aars-all.txt> <kae.jar>
 */
public class Prep {
    /**
     * Both are set at the start of main; every helper resolves its paths against them, so a helper
     * called before main would hit null.
     */
    static Path base, target;
    static final String PKG = "com.prilatec.learninghub";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * a[1] and a[2] are AAR paths joined by the platform path separator, and a[3] is the plugin
     * jar; fewer than four arguments throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]).toAbsolutePath();
        target = base.resolve("target");
        copySources();
        List<String> mainAars = readList(Paths.get(a[1])), allAars = readList(Paths.get(a[2]));
        Path classes = target.resolve("aar-classes"), libRoot = target.resolve("aar-res");
        // The stamp holds the AAR list from the last completed run. When it equals the current
        // list, the earlier aar-classes and aar-res are reused as they are.
        Path stamp = target.resolve("aar-classes.stamp");
        String key = String.join(":", allAars);
        boolean fresh = !Files.exists(stamp) || !Files.readString(stamp).equals(key);
        if (fresh) {
            deleteTree(classes);
            deleteTree(libRoot);
            // Classes come from every AAR in the full list, but resources come only from the main
            // list.
            for (String aar : allAars) unpackClasses(Paths.get(aar), classes);
        }
        Set<String> fwAttrs = frameworkAttrs();
        List<Lib> libs = new ArrayList<>();
        // Even when nothing is unpacked, unpackRes still reads each library's package from its
        // manifest.
        for (String aar : mainAars) libs.add(unpackRes(Paths.get(aar), libRoot, fwAttrs, fresh));
        // The stamp is written only after unpacking succeeds, so a run that fails midway unpacks
        // everything again next time.
        Files.writeString(stamp, key);
        Path gen = target.resolve("generated-sources/r");
        // Clearing gen on each run keeps R classes of libraries dropped from the list from
        // lingering.
        deleteTree(gen);
        Files.createDirectories(gen);
        linkResources(libs, gen);
        writeDataBinding(gen);
        patchKae(Paths.get(a[3]), target.resolve("tools/kotlin-android-extensions.jar"));
        writeTestConfig();
    }

    static List<String> readList(Path p) throws IOException {
        // A missing or blank file gives an empty list; trim drops the trailing newline before the
        // split.
        String s = Files.exists(p) ? Files.readString(p).trim() : "";
        if (s.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(s.split(File.pathSeparator)));
    }

    /** Copies src/main/java to target/app-src, leaving out the files listed in tools/not-built.txt. */
    static void copySources() throws IOException {
        Set<String> skip = new HashSet<>();
        for (String line : Files.readAllLines(base.resolve("tools/not-built.txt"))) {
            // Text after '#' is ignored. Entries are paths relative to base.
            String p = line.replaceAll("#.*", "").trim();
            if (!p.isEmpty()) skip.add(p);
        }
        Path src = base.resolve("src/main/java"), out = target.resolve("app-src");
        deleteTree(out);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = base.relativize(f).toString().replace('\\', '/');
                boolean skipped = false;
                // An entry matches itself or anything below it. A slash is added first, so
                // "src/main/java/a" matches "src/main/java/a/B.kt" but not
                // "src/main/java/ab/C.kt".
                for (String k : skip) if (rel.equals(k) || rel.startsWith(k.endsWith("/") ? k : k + "/")) skipped = true;
                if (skipped) continue;
                Path d = out.resolve(src.relativize(f));
                Files.createDirectories(d.getParent());
                // No replace option is needed, because out was deleted above.
                Files.copy(f, d);
            }
        }
    }

    static void unpackClasses(Path aar, Path classes) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                // Only classes.jar and jars under libs/ supply classes.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
                        ZipEntry c;
                        while ((c = in.getNextEntry()) != null) {
                            // && binds tighter than ||: directories are skipped, and so is
                            // everything under META-INF except .kotlin_module files.
                            if (c.isDirectory() || c.getName().startsWith("META-INF/") && !c.getName().endsWith(".kotlin_module")) continue;
                            Path d = classes.resolve(c.getName());
                            Files.createDirectories(d.getParent());
                            byte[] data = in.readAllBytes();
                            // jetify: a library built on the support library's RecyclerView
                            if (c.getName().endsWith(".class")) data = rewritePool(data, x -> x.replace("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"));
                            // Files.write truncates existing files, so when two AARs hold the same
                            // class, the later AAR in the list wins.
                            Files.write(d, data);
                        }
                    }
                }
            }
        }
    }

    static class Lib {
        String pkg;
        Path dir;
    }

    static Lib unpackRes(Path aar, Path root, Set<String> fwAttrs, boolean fresh) throws IOException {
        Lib lib = new Lib();
        // The directory is named after the AAR file without ".aar", e.g. "foo-1.2.aar" becomes
        // aar-res/foo-1.2. Same-named AARs from different folders share one directory.
        lib.dir = root.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        if (fresh) {
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory() || !(n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml") || n.startsWith("assets/"))) continue;
                    Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)(-[^/]*)?/").matcher(n);
                    // Qualified folders above version 29 are skipped. For example,
                    // "res/values-night-v31/" is dropped and "res/values-v21/" is kept.
                    if (m.find() && Integer.parseInt(m.group(1)) > 29) continue;
                    Path d = lib.dir.resolve(n);
                    Files.createDirectories(d.getParent());
                    try (InputStream in = z.getInputStream(e)) {
                        Files.copy(in, d, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            normalizeRes(lib.dir.resolve("res"), fwAttrs);
        }
        Path man = lib.dir.resolve("AndroidManifest.xml");
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.exists(man) ? Files.readString(man) : "");
        // Without a manifest or a package attribute, pkg is null and linkResources writes no R
        // class for this library.
        lib.pkg = m.find() ? m.group(1) : null;
        return lib;
    }

    /** Rewrites library resources that aapt v1 (framework API 29) cannot read. */
    static void normalizeRes(Path res, Set<String> fwAttrs) throws IOException {
        // Libraries without a res folder are left as they are.
        if (!Files.isDirectory(res)) return;
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // Macros are gathered from every file first, so a reference can use a macro defined in
        // another file. A duplicate name keeps whichever definition is read last.
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern unknownAttr = Pattern.compile("\\s+android:([A-Za-z_]+)=\"[^\"]*\"");
        for (Path f : files) {
            String s = Files.readString(f), o = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            // Each "@macro/name" is replaced literally by the macro's trimmed text.
            for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey(), e.getValue());
            if (values) {
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Percent dimens become fraction items. For example, <dimen name="w">50%</dimen>
                // becomes <item type="dimen" format="fraction" name="w">50%</item>.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                s = fixStyleables(s, fwAttrs);
                StringBuffer sb = new StringBuffer();
                // Style items that name an android attribute missing from the framework set are
                // removed whole; known ones are kept verbatim.
                Matcher m = Pattern.compile("<item name=\"android:([A-Za-z_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL).matcher(s);
                while (m.find()) m.appendReplacement(sb, fwAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
                m.appendTail(sb);
                s = sb.toString();
            } else {
                // In files outside the values folders, "@id/" references become "@+id/", so aapt
                // declares the id where it is used.
                s = s.replace("\"@id/", "\"@+id/");
                StringBuffer sb = new StringBuffer();
                Matcher m = unknownAttr.matcher(s);
                while (m.find()) m.appendReplacement(sb, fwAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
                m.appendTail(sb);
                s = sb.toString();
            }
            // Files are rewritten only when something changed.
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    /**
     * Text outside declare-styleable blocks is copied as is.
     */
    static String fixStyleables(String s, Set<String> fwAttrs) {
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(s);
        while (m.find()) {
            String block = m.group();
            StringBuffer fixedBlock = new StringBuffer();
            Matcher a = Pattern.compile("<attr\\s[^>]*?name=\"android:([A-Za-z_]+)\"([^>]*?)(/>|>.*?</attr>)", Pattern.DOTALL).matcher(block);
            while (a.find()) {
                // A known attribute is cut down to a bare reference; for example, <attr
                // name="android:textSize" format="dimension"/> becomes <attr
                // name="android:textSize"/>. An unknown one is removed.
                String rep = fwAttrs.contains(a.group(1)) ? "<attr name=\"android:" + a.group(1) + "\"/>" : "";
                a.appendReplacement(fixedBlock, Matcher.quoteReplacement(rep));
            }
            a.appendTail(fixedBlock);
            m.appendReplacement(sb, Matcher.quoteReplacement(fixedBlock.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static Set<String> frameworkAttrs() throws Exception {
        Path cache = target.resolve("framework-attrs.txt");
        // The cache is never rebuilt while it exists; deleting it forces a new aapt dump.
        if (!Files.exists(cache)) {
            // The exit status is ignored here. An empty attribute set is treated as the failure
            // instead.
            String out = run(List.of("aapt", "dump", "resources", FRAMEWORK), false);
            Set<String> set = new TreeSet<>();
            Matcher m = Pattern.compile("android:attr/([A-Za-z_0-9]+)").matcher(out);
            while (m.find()) set.add(m.group(1));
            if (set.isEmpty()) {
                System.err.println(out);
                throw new IOException("failed: aapt dump");
            }
            Files.createDirectories(target);
            Files.write(cache, set);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    static void linkResources(List<Lib> libs, Path gen) throws Exception {
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path ap = target.resolve("resources.ap_"), sym = target.resolve("r-symbols");
        Files.createDirectories(sym);
        Path assets = base.resolve("src/main/assets");
        Files.createDirectories(assets.getParent());
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", ap.toString(),
                "--output-text-symbols", sym.toString()));
        // The assets are passed to aapt only when that folder exists.
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Lib l : libs) if (Files.isDirectory(l.dir.resolve("res"))) cmd.addAll(List.of("-S", l.dir.resolve("res").toString()));
        run(cmd, true);
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(sym.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            // Lines read "int type name value" or "int[] styleable name { ... }". The limit of 4
            // keeps a whole array value in p[3]. For example, "int id title 0x7f080012" maps "id
            // title" to "0x7f080012".
            values.put(p[1] + " " + p[2], p[3]);
        }
        // Seeding the set with the app package keeps a library that shares it from overwriting the
        // app's R. add returns false on repeats, so only the first library with a given package is
        // written.
        Set<String> done = new HashSet<>(Set.of(PKG));
        for (Lib l : libs) {
            if (l.pkg == null || !done.add(l.pkg) || !Files.exists(l.dir.resolve("R.txt"))) continue;
            writeLibraryR(l.pkg, Files.readAllLines(l.dir.resolve("R.txt")), values, gen);
        }
    }

    /**
     * Names and types come from the library's own R.txt, and values come from the app's linked
     * table, so the library's ids match the packaged resources.
     */
    static void writeLibraryR(String pkg, List<String> lines, Map<String, String> values, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String v = values.get(p[1] + " " + p[2]);
            // A library styleable index such as "Foo_android_text" that is missing from the table
            // is looked up again as "Foo_text".
            if (v == null && p[0].equals("int") && p[1].equals("styleable")) v = values.get("styleable " + p[2].replace("_android_", "_"));
            // Anything still unresolved, such as resources dropped by normalizeRes, gets 0 or an
            // empty array, so library code still compiles.
            if (v == null) v = p[0].equals("int[]") ? "{ }" : "0";
            // The TreeMap writes the nested classes sorted by resource type.
            types.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("        public static ").append(p[0]).append(' ').append(p[2]).append(" = ").append(v).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            sb.append("    public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("    }\n");
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    /** The two classes Android's data-binding compiler generates into every app that uses it. */
    static void writeDataBinding(Path gen) throws IOException {
        Path d = gen.resolve("androidx/databinding");
        Files.createDirectories(d);
        Files.writeString(d.resolve("DataBindingComponent.java"),
                "package androidx.databinding;\n\npublic interface DataBindingComponent {\n}\n");
        // The generated mapper registers the app package's own DataBinderMapperImpl through
        // addMapper.
        Files.writeString(d.resolve("DataBinderMapperImpl.java"),
                "package androidx.databinding;\n\npublic class DataBinderMapperImpl extends MergedDataBinderMapper {\n"
                        + "    DataBinderMapperImpl() {\n        addMapper(new " + PKG + ".DataBinderMapperImpl());\n    }\n}\n");
    }

    /**
     * The published android-extensions plugin is built for the embeddable (shaded) compiler; the
     * Maven plugin runs the unshaded one. Relocates the shaded names in every class's constant
     * pool, and turns the "no longer supported" error of AndroidComponentRegistrar into a warning.
     */
    static void patchKae(Path in, Path out) throws IOException {
        // The jar is patched only once; a changed input jar takes effect only after the output is
        // deleted.
        if (Files.exists(out)) return;
        Files.createDirectories(out.getParent());
        // Writing to a temporary file and then moving it means an interrupted run leaves no
        // partial jar that would later count as done.
        Path tmp = out.resolveSibling(out.getFileName() + ".tmp");
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(tmp))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                byte[] data = zin.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Only the Companion class has its exact "ERROR" constant replaced; other
                    // strings that contain ERROR stay untouched.
                    boolean companion = e.getName().endsWith("AndroidComponentRegistrar$Companion.class");
                    data = rewritePool(data, s -> {
                        s = s.replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                                .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
                        return companion && s.equals("ERROR") ? "WARNING" : s;
                    });
                }
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(data);
                zout.closeEntry();
            }
        }
        Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Reads the class-file header (magic, minor and major version) and walks the constant pool,
     * passing each UTF-8 constant through f. Every other entry and the rest of the file are copied
     * byte for byte. Other parts refer to the pool by index, and only string contents change, so
     * those indexes stay valid.
     */
    static byte[] rewritePool(byte[] c, java.util.function.UnaryOperator<String> f) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // The stored count is one more than the highest index, and indexes start at 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // writeUTF throws when a rewritten string exceeds 65535 encoded bytes.
                case 1: out.writeUTF(f.apply(in.readUTF())); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Long and double constants take two pool slots, hence the extra i++.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // An unknown tag stops the rewrite rather than misreading the rest of the pool.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        return bo.toByteArray();
    }

    static void writeTestConfig() throws IOException {
        Path f = target.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        // The file points at resources.ap_, which linkResources writes, so this step must come
        // after linking.
        Files.writeString(f, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=" + PKG + "\n");
    }

    static String run(List<String> cmd, boolean check) throws Exception {
        // Merging stderr into stdout lets one read drain all output before waitFor. The error
        // message names the first two words of the command, e.g. "failed: aapt package".
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0 && check) {
            System.err.println(out);
            throw new IOException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
        return out;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before the directories that hold them.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
